package net.talleto.arabeske.exporter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;

import javax.swing.filechooser.FileFilter;

import net.talleto.arabeske.Arabeske;
import net.talleto.arabeske.BezierSegment;
import net.talleto.arabeske.Polygon;
import net.talleto.arabeske.Segment;
import net.talleto.arabeske.i18n.I18n;
import net.talleto.arabeske.paint.PollockPattern;
import net.talleto.arabeske.util.ErrorReporter;
import net.talleto.arabeske.util.TextFileWriter;
import net.talleto.arabeske.util.WaitDialog;

public class PostScriptExporter implements Exporter, Runnable {

	private double offsetX, offsetY;
	private double printWidth, printHeight;
	private double scale;

	/**
	 * The file to write to.
	 */
	private java.io.File file = null;

	/**
	 * The size of the margin around all printed lines.
	 */
	private double margin;

	/**
	 * The file filter for this exporter.
	 */
	private FileFilter fileFilter = null;

	/**
	 * Constructor.
	 */
	public PostScriptExporter() {
		// default file is the current application file
		file = Arabeske.getCurrentFile();

		// create the file filter to be used with save-file dialogs
		fileFilter = new EpsFileFilter(this);

	}

	/**
	 * Get the name of the format supported by this exporter.
	 * 
	 * @return the name of the format.
	 */
	@Override
	public String getFormatName() {
		return "PostScript";
	}

	/**
	 * Return whether a current export is "configured" and possible.
	 * 
	 * @return true if export is possible now.
	 */
	@Override
	public boolean canExport() {
		// Export is refused while the view is drawing, redrawing or editing, and when the current
		// mode has nothing to print.
		if (Arabeske.view.getMode().isDrawing())
			return false;
		if (Arabeske.view.getMode().isRedrawing())
			return false;
		if (Arabeske.view.getMode().isEditing())
			return false;
		if (Arabeske.view.getMode().isFillMode() && Arabeske.fillRegions.size() == 0)
			return false;
		// In line mode, filled regions alone are enough to export even when the current line has
		// no segments.
		if (Arabeske.view.getMode().isLineMode() && Arabeske.currentLine.getSegmentCount() == 0
				&& Arabeske.fillRegions.size() == 0)
			return false;

		// everything is fine --- we can proceed with export
		return true;
	}

	/**
	 * Get a filter that can be used with a JFileChooser.
	 * 
	 * @return a FileFilter object
	 */
	@Override
	public FileFilter getFileFilter() {
		return fileFilter;
	}

	/**
	 * Return a title to use in the save-file dialog.
	 * 
	 * @return the title string
	 */
	@Override
	public String getTitle() {
		return I18n.loadBundle().getString("Export-EPS-File-Title");
	}

	/**
	 * Get the currently-defined file for this output.
	 * 
	 * @return a File object indicating the file to write.
	 */
	@Override
	public File getFile() {
		return file;
	}

	/**
	 * Set the file to write to at export-time.
	 * 
	 * @param file
	 *            the file parameter for this setting.
	 */
	@Override
	public void setFile(File file) {
		// The extension test looks for ".eps" or ".ps" anywhere in the full path, so a directory
		// named with ".ps" also suppresses appending.
		if (Arabeske.view.shouldAppendExtension()) // ensure the file name has
													// a PostScript extension
		{
			String fn = file.getAbsolutePath();
			if (fn.indexOf(".eps") == -1 && fn.indexOf(".ps") == -1) {
				fn = fn + ".eps";
				file = new File(fn);
			}
		}
		this.file = file;
	}

	/**
	 * Convert an x coordinate to PS scale.
	 * 
	 * @param x
	 *            the x coordinate used internally.
	 * @return the x coordinate in terms of the current PS system.
	 */
	private String toPsX(double x) {
		// offset by our margin and offset
		x += offsetX;
		// The order matters: shift by the half-area offset first, then scale to points, then add
		// the margin in points, which must not be scaled.
		x *= scale;
		x += margin;

		// Produces Java's default double text, which PostScript reads as a number, including the
		// exponent form.
		return x + "";
	}

	/**
	 * Convert a y coordinate to PS scale.
	 * 
	 * @param y
	 *            the y coordinate used internally.
	 * @return the y coordinate in terms of the current PS system.
	 */
	private String toPsY(double y) {
		// offset by our margin and offset
		y += offsetY;
		y *= scale;
		y += margin;

		return y + "";
	}

	/**
	 * The thread that writes the file.
	 */
	private Thread thread;

	/**
	 * This method is called immediately before the file contents are written.
	 * 
	 * @return true if the attempt to write was started sucessfully.
	 */
	@Override
	public boolean export() {
		// might take a while
		WaitDialog.setWaiting(true);

		// called on the main swing-thread to trigger the file write
		thread = new Thread(this, "eps export");
		// Writing runs off the calling thread; the return value only reports that the thread
		// started, not that the file was written.
		thread.start();
		return true;
	}

	/**
	 * Used for actual file write.
	 */
	@Override
	public void run() {
		// Only the thread created by export performs the write, so a direct call to run does
		// nothing.
		if (Thread.currentThread() != thread)
			return;

		// Any failure is reported through the dialog, and the wait dialog is cleared on both
		// paths.
		try {
			writeEps();
		} catch (Exception ex) {
			// print something
			new ErrorReporter().report(
					I18n.loadBundle().getString("Export-EPS-ErrorTitle"), ex);
		}

		// done!
		WaitDialog.setWaiting(false);
	}

	/**
	 * Convert the current image to the eps format and write it to the
	 * configured file.
	 * 
	 * @return true if successful.
	 * @throws java.io.FileNotFoundException
	 * @throws java.io.IOException
	 */
	private boolean writeEps() throws FileNotFoundException, IOException {
		// for default PS units! 1/72 inch; 5 mm
		margin = 14.173228346456694;
		/** The height of the paper for printing (A4, in points). */
		final double PS_HEIGHT_POINTS_A4 = 841.8897637795276;

		// the side with the greatest ratio is scaled down to a maximum of
		// A4 side length
		printHeight = PS_HEIGHT_POINTS_A4 - 2 * margin;
		// Page width in mm is 210 or the A4 height scaled by the area's aspect ratio, whichever is
		// smaller, then converted to points (/25.4*72) minus both margins. A square area gives
		// min(210, 297) = 210 mm, 595.3 pt, 566.9 pt printable.
		printWidth = Math.min(210.0,
				297.0 / Arabeske.view.area.getHeight() * Arabeske.view.area.getWidth())
				/ 25.4 * 72.0 - 2 * margin;

		// where the center goes
		offsetX = Arabeske.view.area.getWidth() / 2;
		// Area coordinates are centred on zero; adding half the size makes them run from 0 to the
		// full width or height before scaling.
		offsetY = Arabeske.view.area.getHeight() / 2;

		// One scale factor is used for both axes, so the aspect ratio is kept; the printed height
		// follows as printWidth * areaHeight / areaWidth, not printHeight.
		scale = printWidth / Arabeske.view.area.getWidth();

		StringBuffer buf = new StringBuffer();
		// EPS header
		buf.append("%!PS-Adobe-3.0 EPSF-3.0\n");
		// force integer values
		buf.append("%%BoundingBox: " + ((int) Math.ceil(margin)) + " "
				+ ((int) Math.ceil(margin)) + " "
				+ ((int) Math.floor(margin + printWidth)) + " "
				+ ((int) Math.floor(margin + printWidth * Arabeske.view.area.getHeight()
						/ Arabeske.view.area.getWidth())) + "\n");
		buf.append("%%HiResBoundingBox: " + (margin) + " " + (margin) + " "
				+ (margin + printWidth) + " "
				+ (margin + printWidth * Arabeske.view.area.getHeight() / Arabeske.view.area.getWidth())
				+ "\n");
		buf.append("%%Pages: 0\n");
		// maybe add the document title from arabeske file name
		buf.append("%%Title: " + file.getName() + "\n");
		buf.append("%%Creator: " + "Arabeske" + " " + Arabeske.version + "\n");
		buf.append("%%CreationDate: " + DateFormat.getDateInstance().format(new Date()) + "\n");
		buf.append("%%EndComments\n");

		// add the preview graphic
		buf.append(buildPreview());

		// end header
		buf.append("%%EndProlog\n");

		// add the page-setup for clip rect etc
		buf.append("%%Page: \"one\" 1\n");
		// a gsave
		buf.append("\ngsave newpath " + margin + " " + (margin) + " moveto\n");
		// create the clipping area--> rectangle form
		buf.append("" + margin
				+ " "
				+ ((margin + printWidth * Arabeske.view.area.getHeight() / Arabeske.view.area.getWidth())) + " "
				+ "lineto\n");
		buf.append("" + ((margin + printWidth)) + " "
				+ ((margin + printWidth * Arabeske.view.area.getHeight() / Arabeske.view.area.getWidth())) + " "
				+ "lineto\n");
		buf.append("" + ((margin + printWidth)) + " " + (margin)
				+ " lineto closepath clip\n\n");

		// write out the buffer
		TextFileWriter fw = TextFileWriter.open(file);
		fw.writeString(buf);

		// remember the values of the various patterns
		boolean bitmapUsed[] = new boolean[256];

		// walk the list of polygons and create the appropriate output
		for (Iterator it = Arabeske.polygons.iterator(); it
				.hasNext();) {
			Polygon p = (Polygon) it.next();

			// if there are no segments, then we are nothing
			if (p.segments.size() == 0)
				continue;

			buf = new StringBuffer();
			buf.append("% Depth " + p.order + "\n");
			buf.append("% Inside: (" + toPsX(p.includeX) + ", "
					+ toPsY(p.includeY) + ")\n");

			// write out the bitmap-proc if there is one
			if (p.texture.getBitmap() != null
					&& !bitmapUsed[p.texture.getEffectiveIndex()]) {
				bitmapUsed[p.texture.getEffectiveIndex()] = true;
				buf.append(imageToPs(p.texture));
			}

			// set the fill color
			buf.append(colorToPs(p.fillColor));

			// The path starts at the first segment's start point; each segment then draws a lineto
			// to its own start, which connects gaps between segments.
			Segment s = (Segment) p.segments.elementAt(0);

			buf.append("newpath ");
			buf.append(toPsX(s.x));
			buf.append(' ');
			buf.append(toPsY(s.startY));
			buf.append(" moveto\n");
			for (int i = 0; i < p.segments.size(); i++) {
				Object o = p.segments.elementAt(i);
				if (o instanceof BezierSegment) {
					final BezierSegment bs = (BezierSegment) o;

					buf.append(toPsX(bs.x));
					buf.append(' ');
					buf.append(toPsY(bs.startY));
					buf.append(" lineto\n");

					buf.append(toPsX(bs.control1X));
					buf.append(' ');
					buf.append(toPsY(bs.control1Y));
					buf.append(' ');
					buf.append(toPsX(bs.control2X));
					buf.append(' ');
					buf.append(toPsY(bs.control2Y));
					buf.append(' ');
					buf.append(toPsX(bs.endX));
					buf.append(' ');
					buf.append(toPsY(bs.endY));
					buf.append(" curveto\n");
				} else // Segment
				if (o instanceof Segment) {
					final Segment ss = (Segment) o;

					buf.append(toPsX(ss.x));
					buf.append(' ');
					buf.append(toPsY(ss.startY));
					buf.append(" lineto\n");

					buf.append(toPsX(ss.endX));
					buf.append(' ');
					buf.append(toPsY(ss.endY));
					buf.append(" lineto\n");
				}
			}

			// Textured polygons are closed and filled by the PollockProc procedure, which clips to
			// the path and tiles the bitmap.
			if (p.texture.getBitmap() == null) {
				// close and fill the current path
				buf.append("closepath fill\n");
			} else {
				buf.append("PollockProc" + p.texture.getEffectiveIndex()
						+ "\n");
			}

			// write the current polygon data to file
			fw.writeString(buf);
		}

		// draw the current line
		if (Arabeske.view.getMode().isLineMode()) {
			// line width converted to PS units
			buf = new StringBuffer(toPsX(0) + " " + toPsX(Arabeske.view.lineWidth)
					+ " sub setlinewidth\n");

			// round line caps
			buf.append("1 setlinecap\n");
			// line color
			buf.append(colorToPs(Arabeske.view.getColor(1)));

			fw.writeString(buf);

			// draw the segments of the current line
			for (int i = 0; i < Arabeske.currentLine.getSegmentCount(); i++) {
				final Segment ss = Arabeske.currentLine.getSegment(i);

				if (ss instanceof BezierSegment) {
					final BezierSegment bs = (BezierSegment) ss;

					// skip segments lying clearly (beyond a 10% border)
					// outside the drawing area
					if (bs.getBounds().x > Arabeske.view.area.getWidth() / 2 * 1.1
							|| bs.getBounds().y > Arabeske.view.area.getHeight() / 2 * 1.1
							|| bs.getBounds().x + bs.getBounds().width < -Arabeske.view.area.getWidth() / 2
									* 1.1
							|| bs.getBounds().y + bs.getBounds().height < -Arabeske.view.area.getHeight() / 2
									* 1.1)
						continue;

					buf = new StringBuffer("newpath ");

					buf.append(toPsX(bs.x));
					buf.append(' ');
					buf.append(toPsY(bs.startY));
					buf.append(" moveto\n");

					buf.append(toPsX(bs.control1X));
					buf.append(' ');
					buf.append(toPsY(bs.control1Y));
					buf.append(' ');
					buf.append(toPsX(bs.control2X));
					buf.append(' ');
					buf.append(toPsY(bs.control2Y));
					buf.append(' ');
					buf.append(toPsX(bs.endX));
					buf.append(' ');
					buf.append(toPsY(bs.endY));
					buf.append(" curveto stroke\n");
				} else // rLine
				if (ss instanceof Segment) {
					final Segment rl = (Segment) ss;

					// skip segments lying clearly (beyond a 10% border)
					// outside the drawing area
					if (rl.getBounds().x > Arabeske.view.area.getWidth() / 2 * 1.1
							|| rl.getBounds().y > Arabeske.view.area.getHeight() / 2 * 1.1
							|| rl.getBounds().x + rl.getBounds().width < -Arabeske.view.area.getWidth() / 2
									* 1.1
							|| rl.getBounds().y + rl.getBounds().height < -Arabeske.view.area.getHeight() / 2
									* 1.1)
						continue;

					buf = new StringBuffer("newpath ");

					buf.append(toPsX(rl.x));
					buf.append(' ');
					buf.append(toPsY(rl.startY));
					buf.append(" moveto\n");

					buf.append(toPsX(rl.endX));
					buf.append(' ');
					buf.append(toPsY(rl.endY));
					buf.append(" lineto stroke\n");
				}

				fw.writeString(buf);
			}
		}

		// and a grestore to revert the clip-path to the default again
		fw.writeString("\ngrestore\n\n%%EOF\n");

		fw.close();
		return true;
	}

	/**
	 * Build up a string that describes PS color-setting using a setrgbcolor
	 * command.
	 * 
	 * @param c
	 *            the color (may have transparency).
	 * @return the built string.
	 */
	private static StringBuffer colorToPs(Color c) {
		StringBuffer buf = new StringBuffer("");

		// ignore the transparency, since PS does not support alpha channel info
		buf.append(c.getRed() / 256d);
		buf.append(" ");
		buf.append(c.getGreen() / 256d);
		buf.append(" ");
		buf.append(c.getBlue() / 256d);
		buf.append(" setrgbcolor\n");
		return buf;
	}

	/**
	 * Build up a string buffer that describes the preview bitmap for the EPS
	 * file
	 * 
	 * @return the built string
	 */
	private StringBuffer buildPreview() {
		Image img = Arabeske.canvas.image;
		int h = 100;
		// The preview is 100 rows high with width following the canvas aspect ratio; an 800x400
		// canvas gives 200x100.
		int w = (h * Arabeske.canvas.bounds.width) / Arabeske.canvas.bounds.height;

		// make the width even
		if (w % 2 == 1)
			w++;

		// Preview header: width, height, 4 bits per pixel, and the number of data lines, one per
		// row.
		StringBuffer buf = new StringBuffer("%%BeginPreview " + w + " " + h
				+ " 4 " + h + "\n");

		// create a BufferedImage from the data to be exported
		BufferedImage bimg = new BufferedImage(w, h,
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = bimg.createGraphics();

		// create the transformation to scale the image down
		AffineTransform moveTo0 = AffineTransform.getTranslateInstance(
				-Arabeske.canvas.bounds.x, Arabeske.canvas.bounds.y);
		AffineTransform scaleTrafo = AffineTransform.getScaleInstance(1d
				/ ((double) Arabeske.canvas.bounds.width / w), 1d
				/ ((double) Arabeske.canvas.bounds.height / h));
		scaleTrafo.concatenate(moveTo0);
		// enable antialiasing!
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2.drawImage(img, scaleTrafo, null);

		// walk the image and create the preview data
		for (int y = 0; y < h; y++) {

			buf.append("%");
			for (int x = 0; x < w; x++) {
				int color = bimg.getRGB(x, y);

				// Inverted so that white becomes 0, as the preview data stores darkness, not
				// brightness.
				color = ~color;
				// Sums the high nibble of each of blue, green and red; dividing by 3 gives one
				// 0-15 gray digit.
				color = ((color >> 4) & 0xF)
						+ ((color >> 12) & 0xF)
						+ ((color >> 20) & 0xF);

				buf.append(Integer.toHexString(color / 3));
			}

			buf.append("\n");
		}

		buf.append("%%EndPreview\n");
		return buf;
	}

	/**
	 * Convert the given pattern to a postscript procedure.
	 * 
	 * @param p
	 *            the pattern to process.
	 * @return a string buffer that contains the ps data.
	 */
	private StringBuffer imageToPs(PollockPattern p) {
		int endH = p.getBitmap().getHeight(null) , endW = p.getBitmap()
				.getWidth(null) ;
		// Tile counts across the printable area, truncated; a bitmap larger than the area still
		// gets one tile.
		int nBitmapsH = (int) (printHeight / endH) , nBitmapsW = (int) (printWidth / endW);

		// always show one instance if we clip
		if (nBitmapsH == 0)
			nBitmapsH = 1;
		if (nBitmapsW == 0)
			nBitmapsW = 1;

		// create the image byte date as hex strings
		int z = 0;
		StringBuffer tmpBuff = new StringBuffer("[");
		BufferedImage bimg = new BufferedImage(endW, endH,
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = bimg.createGraphics();
		g2.drawImage(p.getBitmap(), null, null);

		for (int y = 0; y < endH; y++) {
			tmpBuff.append("<");
			for (int x = 0; x < endW; x++) {
				int rgb = bimg.getRGB(x, y);
				// Each channel is written as exactly two hex digits; the padding keeps values
				// below 16 from losing their leading zero.
				int r = (rgb & 0X00FF0000) >> 16, g = (rgb & 0X0000FF00) >> 8, b = (rgb & 0X000000FF) >> 0;

				if (r < 16)
					tmpBuff.append('0');
				tmpBuff.append(java.lang.Integer.toHexString(r));
				if (g < 16)
					tmpBuff.append('0');
				tmpBuff.append(java.lang.Integer.toHexString(g));
				if (b < 16)
					tmpBuff.append('0');
				tmpBuff.append(java.lang.Integer.toHexString(b));
				z++;

				// A line break after every 16 pixels keeps the hex lines short; PostScript ignores
				// whitespace inside hex strings.
				if ((z % 16) == 0)
					tmpBuff.append("\n");
			}
			tmpBuff.append(">");
		}
		tmpBuff.append("]\n");

		// now create the appropriate bitmap repetition code
		tmpBuff.append("/Pollock" + p.getEffectiveIndex() + " exch def \n");
		tmpBuff.append("/PollockProc" + p.getEffectiveIndex()
				+ " {\n closepath gsave clip\n");
		// move to bottom of active drawing area
		tmpBuff.append(margin + " " + margin + " translate\n");

		// scale to repeat count
		tmpBuff.append((printWidth / nBitmapsW) + " " + (printHeight / nBitmapsH)
				+ " scale\n");
		// repeat vertically (y)
		tmpBuff.append("0 1 " + nBitmapsH + "{ gsave ");
		// repeat horizontally (x)
		tmpBuff.append("0 1 " + nBitmapsW + "{ ");

		tmpBuff.append(endW + " " + endH + " 8\n");
		// The image matrix maps the bitmap into the unit square with rows flipped, since image
		// data starts at the top row.
		tmpBuff.append("[" + endW + " 0 0 ");
		tmpBuff.append((-endH) + " 0 ");
		tmpBuff.append(endH + "]\n");

		// read the image data part by part from the pattern array
		tmpBuff.append("/nparts 0 def { Pollock" + p.getEffectiveIndex()
				+ " nparts get /nparts nparts 1 add def}\n");

		tmpBuff.append(" false 3 colorimage 1 0 translate} for\n");

		tmpBuff.append("grestore 0 1 translate} for\n");
		tmpBuff.append("grestore\n} def\n");

		return tmpBuff;
	}
}
