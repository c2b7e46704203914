/*
 * Writes the current drawing to an Encapsulated PostScript file on a background thread.
 * promptAndStartExport records the canvas zoom, shows the wait dialog and starts a worker whose
 * run calls writeEps and then clears the dialog. writeEps first sets the page geometry fields that
 * formatX, formatY and imageCommand read, so those helpers only give sensible results after that
 * point. It then writes a header with a greyscale preview, a clip rectangle, each non-empty
 * polygon filled with a colour or a tiled texture, and in final mode the stroked cuts.
 */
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
import net.talleto.arabeske.Bezier;
import net.talleto.arabeske.Polygon;
import net.talleto.arabeske.Segment;
import net.talleto.arabeske.i18n.I18n;
import net.talleto.arabeske.paint.Texture;
import net.talleto.arabeske.util.DataFileWriter;
import net.talleto.arabeske.util.ExceptionHandler;
import net.talleto.arabeske.util.PatternFileFilter;
import net.talleto.arabeske.util.WaitDialog;

/**
 * <p> For the Conversion from Polygons to EPS Image.</p>
 * 
 * @see net.talleto.arabeske.Polygon
 * @see net.talleto.arabeske.Segment
 */
public class EpsExporter implements FileExporter, Runnable {
  /**
   * Destination file; starts as the working directory and is replaced through setOutputFile.
   */
  private File file = null;
  /**
   * The regex accepts ".ps", ".eps", ".psf" and ".epsf".
   */
  private FileFilter fileFilter = null;

  /** Creates a new instance of EpsExporter. */
  public EpsExporter() {
    file = Arabeske.getWorkingDir();
    fileFilter = new PatternFileFilter("\\.e?psf?",
            "Encapsulated PS (*.ps;*.eps;*.epsf)");
  }

  /**
   * Returns the name of the format this exporter provides. This String is not
   * localized.
   */
  public String formatName() {
    return "PostScript";
  }

  /**
   * Returns true, if enough data to export the drawing is available. Returns
   * false, if nothing is selected for export, or if the selected layers have
   * no polygons and/or cuts available.
   */
  public boolean canExport() {
    // Full-rendered mode is never exportable, interlace mode needs polygons, and final mode needs
    // either polygons or scene cuts; any other mode is always exportable.
    if (Arabeske.settings.getModeState().isRenderedFull()) {
      return false;
    }
    if (Arabeske.settings.getModeState().isInterlace() && Arabeske.polygons.size() == 0) {
      return false;
    }
    if (Arabeske.settings.getModeState().isFinal() &&
            Arabeske.scene.size() == 0 &&
            Arabeske.polygons.size() == 0) {
      return false;
    }
    return true;
  }

  /**
   * Returns a FileFilter with information about filetype, description and
   * file-extension of destination file.
   */
  public FileFilter getFileFilter() {
    return this.fileFilter;
  }

  /** Returns the Export-Dialogs title. */
  public String getDialogTitle() {
    return I18n.loadBundle().getString("Export-EPS-File-Title");
  }

  /** Returns a File-Object of this Exporters chosen Destination-File. */
  public File getOutputFile() {
    return this.file;
  }

  /** Sets a File-Object as this Exporters chosen Destination-File. */
  public void setOutputFile(File file) {
    if (Arabeske.preferences.isAutoExtension()) {
      String filename = file.getAbsolutePath();
      // The whole absolute path is searched, so ".eps" or ".ps" anywhere in it, even in a folder
      // name, stops the extension from being added; "/tmp/art" becomes "/tmp/art.eps".
      if (filename.indexOf(".eps") == -1 && filename.indexOf(".ps") == -1) {
        filename += ".eps";
        file = new File(filename);
      }
    }
    this.file = file;
  }

  /**
   * Page geometry in PostScript points, set at the start of writeEps and shared by formatX,
   * formatY and imageCommand.
   */
  private double viewScale;
  private double margin;
  private double usableWidth, usableHeight;
  private double centerX;
  private double centerY;
  private double scale;

  /**
   * Maps a drawing x centred on the origin to page points: adding centerX moves the left view edge
   * to 0, scale converts to points and margin offsets it, so x = -centerX lands exactly on margin.
   */
  private String formatX(double x) {
    return ""+(margin + (centerX + x) * scale);
  }

  /**
   * The same mapping for y, without flipping the axis.
   */
  private String formatY(double y) {
    return ""+(margin + (centerY + y) * scale);
  }

  private Thread worker;

  /** Starts the actual exportation process. */
  public boolean promptAndStartExport() {
    // The zoom is read on the calling thread before the worker starts, and writeEps uses only this
    // copy.
    viewScale = Arabeske.canvas.getZoom();
    WaitDialog.setWaiting(true);
    worker = new Thread(this, "eps export");
    worker.start();
    // Always true; failures are reported later by the worker through ExceptionHandler.
    return true;
  }

  public void run() {
    // Only the thread created by promptAndStartExport exports; other calls to run() return at once.
    if (Thread.currentThread() != worker) {
      return;
    }
    try {
      writeEps();
    } catch (Exception e) {
      (new ExceptionHandler()).handle(I18n.loadBundle().getString(
              "Export-EPS-ErrorTitle"),
              e);
    }
    // Because the catch handles every Exception, the wait dialog is cleared after both success and
    // a reported failure.
    WaitDialog.setWaiting(false);
  }

  private boolean writeEps() throws FileNotFoundException, IOException {
    // Half a centimetre in points, about 14.17.
    margin = 0.5 * 72.0 / 2.54;
    // A4 height of 297 mm in points (about 841.89) minus both margins, about 813.54.
    usableHeight = 297.0 / 25.4 * 72.0 - 2.0 * margin;

    // Width in millimetres that keeps the view's aspect at 297 mm height, capped at the 210 mm A4
    // width, then converted to points minus margins; a 400 by 300 view gives 396 mm, capped to
    // 210, so about 566.93 pt.
    usableWidth = (Math.min(210.0, 297.0 /
            Arabeske.settings.symmetryGroup.viewHeight(viewScale) *
            Arabeske.settings.symmetryGroup.viewWidth(viewScale)) /
            25.4) *
            72.0 -
            2.0 * margin;

    centerX = Arabeske.settings.symmetryGroup.viewWidth(viewScale) / 2.0;
    centerY = Arabeske.settings.symmetryGroup.viewHeight(viewScale) / 2.0;

    // Points per drawing unit, chosen so the full view width fills usableWidth; the page height
    // follows from the same factor as usableWidth times viewHeight over viewWidth.
    scale = usableWidth / Arabeske.settings.symmetryGroup.viewWidth(viewScale);

    StringBuffer sb = new StringBuffer();
    sb.append("%!PS-Adobe-3.0 EPSF-3.0\n");
    // The integer box is rounded inwards, ceil for the lower-left corner and floor for the
    // upper-right one, so it never exceeds the exact HiRes box below.
    sb.append("%%BoundingBox: " + (int) Math.ceil(margin) + " " +
            (int) Math.ceil(margin) +
            " " + (int) Math.floor(usableWidth + margin) + " " +
            (int) Math.floor(usableWidth *
            Arabeske.settings.symmetryGroup.viewHeight(viewScale) /
            Arabeske.settings.symmetryGroup.viewWidth(viewScale) +
            margin) +
            "\n");
    sb.append("%%HiResBoundingBox: " + margin + " " + margin + " " +
            (usableWidth + margin) +
            " " + (usableWidth * Arabeske.settings.symmetryGroup.viewHeight(viewScale) /
            Arabeske.settings.symmetryGroup.viewWidth(viewScale) +
            margin) +
            "\n");
    sb.append("%%Pages: 0\n");
    sb.append("%%Title: " + file.getName() + "\n");
    sb.append("%%Creator: Arabeske " + Arabeske.getAppVersion() + "\n");
    sb.append("%%CreationDate: " +
            DateFormat.getDateInstance().format(new Date()) +
            "\n");
    sb.append("%%EndComments\n");
    // The EPSI preview sits between the header comments and the end of the prolog.
    sb.append(createPreview());
    sb.append("%%EndProlog\n");
    sb.append("%%Page: \"one\" 1\n");
    // Clips all later drawing to the rectangle of the scaled view; this gsave is matched by the
    // grestore written just before %%EOF.
    sb.append("\ngsave newpath " + margin + " " + margin + " moveto\n");
    sb.append("" + margin + " " + (usableWidth *
            Arabeske.settings.symmetryGroup.viewHeight(viewScale) /
            Arabeske.settings.symmetryGroup.viewWidth(viewScale) +
            margin) +
            " lineto\n");
    sb.append("" + (usableWidth + margin) + " " + (usableWidth *
            Arabeske.settings.symmetryGroup.viewHeight(viewScale) /
            Arabeske.settings.symmetryGroup.viewWidth(viewScale) +
            margin) +
            " lineto\n");
    sb.append("" + (usableWidth + margin) + " " + margin +
            " lineto closepath clip\n\n");

    DataFileWriter dfw = DataFileWriter.open(file);

    dfw.writeStringBuffer(sb);

    // Indexed by the texture's effective kind, so kinds must lie in 0..255; each texture is
    // defined once, before the first polygon that uses it, and later polygons only call its
    // procedure.
    boolean[] printedImages = new boolean[256];

    // Ausgabe der Polygone.
    Iterator myPolygons = Arabeske.shapeTree.iterator();
    while (myPolygons.hasNext()) {
      Polygon polygon = (Polygon) myPolygons.next();
      // Empty polygons are skipped because the path starts at the first segment's start point.
      if (polygon.segments.size() == 0) {
        continue;
      }

      sb = new StringBuffer();
      sb.append("% Depth " + polygon.zOrder + "\n");
      sb.append("% Inside: (" + formatX(polygon.includeX) + ", " +
              formatY(polygon.includeY) +
              ")\n");

      // The texture definition has to precede the PollockProc call that fills this polygon.
      if (polygon.fillPattern.getImage() != null &&
              !printedImages[polygon.fillPattern.getEffectiveKind()]) {
        printedImages[polygon.fillPattern.getEffectiveKind()] = true;
        sb.append(imageCommand(polygon.fillPattern));
      }
      // The colour is set for textured polygons too; colorimage takes its colours from the image
      // data instead.
      sb.append(rgbCommand(polygon.fillColor));

      Segment segment = (Segment) polygon.segments.elementAt(0);
      sb.append("newpath ");
      sb.append(formatX(segment.startX));
      sb.append(' ');
      sb.append(formatY(segment.startY));
      sb.append(" moveto\n");

      // Each element first draws a line to its own start point, which has zero length when it
      // continues the previous element and otherwise joins the gap with a straight line.
      for (int j = 0; j < polygon.segments.size(); j++) {
        Object element = polygon.segments.elementAt(j);
        if (element instanceof Bezier) {
          Bezier bezier = (Bezier) element;
          sb.append(formatX(bezier.startX));
          sb.append(' ');
          sb.append(formatY(bezier.startY));
          sb.append(" lineto\n");
          sb.append(formatX(bezier.ctrl1X));
          sb.append(' ');
          sb.append(formatY(bezier.ctrl1Y));
          sb.append(' ');
          sb.append(formatX(bezier.ctrl2X));
          sb.append(' ');
          sb.append(formatY(bezier.ctrl2Y));
          sb.append(' ');
          sb.append(formatX(bezier.endX));
          sb.append(' ');
          sb.append(formatY(bezier.endY));
          sb.append(" curveto\n");
        } else if (element instanceof Segment) {
          Segment segme = (Segment) element;
          sb.append(formatX(segme.startX));
          sb.append(' ');
          sb.append(formatY(segme.startY));
          sb.append(" lineto\n");
          sb.append(formatX(segme.endX));
          sb.append(' ');
          sb.append(formatY(segme.endY));
          sb.append(" lineto\n");
        }
      }
      // Plain polygons are filled with the current colour; textured ones call the procedure, which
      // closes the path itself, clips to it and tiles the image.
      if (polygon.fillPattern.getImage() == null) {
        sb.append("closepath fill\n");
      } else {
        sb.append("PollockProc" + polygon.fillPattern.getEffectiveKind() + "\n");
      }
      dfw.writeStringBuffer(sb);
    }

    // Ausgabe der Schnittkanten (Cuts)
    if (Arabeske.settings.getModeState().isFinal()) {
      // The difference of two mapped x positions is thickness times scale, because margin and
      // centre cancel. In PostScript, "a b sub" yields a minus b.
      sb = new StringBuffer(formatX(0.0) + " " + formatX(Arabeske.settings.thickness) +
              " sub setlinewidth\n");
      // Round caps so the ends of cut strokes are rounded.
      sb.append("1 setlinecap\n");
      // Cuts are stroked in the colour at index 1 of the settings.
      sb.append(rgbCommand(Arabeske.settings.getColor(1)));
      dfw.writeStringBuffer(sb);

      for (int i = 0; i < Arabeske.scene.size(); i++) {
        Segment segment = Arabeske.scene.getElement(i);
        // Curves are tested first and written with curveto; straight segments become a moveto and
        // lineto pair.
        if (segment instanceof Bezier) {
          Bezier bezier = (Bezier) segment;

          // skip cuts lying completely outside the page
          if (bezier.bounds().x > Arabeske.settings.symmetryGroup.viewWidth(viewScale) / 2.0 * 1.1 ||
                  bezier.bounds().y > Arabeske.settings.symmetryGroup.viewHeight(viewScale) / 2.0 * 1.1 ||
                  bezier.bounds().x+bezier.bounds().width < -Arabeske.settings.symmetryGroup.viewWidth(viewScale)/2.0*1.1 ||
                  bezier.bounds().y+bezier.bounds().height < -Arabeske.settings.symmetryGroup.viewHeight(viewScale)/2.0*1.1) {
            continue;
          }
          sb = new StringBuffer("newpath ");
          sb.append(formatX(bezier.startX));
          sb.append(' ');
          sb.append(formatY(bezier.startY));
          sb.append(" moveto\n");
          sb.append(formatX(bezier.ctrl1X));
          sb.append(' ');
          sb.append(formatY(bezier.ctrl1Y));
          sb.append(' ');
          sb.append(formatX(bezier.ctrl2X));
          sb.append(' ');
          sb.append(formatY(bezier.ctrl2Y));
          sb.append(' ');
          sb.append(formatX(bezier.endX));
          sb.append(' ');
          sb.append(formatY(bezier.endY));
          sb.append(" curveto stroke\n");
        } else if (segment instanceof Segment) {
          Segment segme = (Segment) segment;

          // The same off-page test allows 10 percent slack: with a view width of 400, anything
          // whose bounds start right of x = 220 is skipped, while elements inside the slack are
          // written and then removed by the clip.
          if (segme.bounds().x > Arabeske.settings.symmetryGroup.viewWidth(viewScale) / 2.0 * 1.1 ||
                  segme.bounds().y > Arabeske.settings.symmetryGroup.viewHeight(viewScale) / 2.0 * 1.1 ||
                  segme.bounds().x+segme.bounds().width < -Arabeske.settings.symmetryGroup.viewWidth(viewScale)/2.0*1.1 ||
                  segme.bounds().y+segme.bounds().height < -Arabeske.settings.symmetryGroup.viewHeight(viewScale)/2.0*1.1) {
            continue;
          }
          sb = new StringBuffer("newpath ");
          sb.append(formatX(segme.startX));
          sb.append(' ');
          sb.append(formatY(segme.startY));
          sb.append(" moveto\n");
          sb.append(formatX(segme.endX));
          sb.append(' ');
          sb.append(formatY(segme.endY));
          sb.append(" lineto stroke\n");
        }
        dfw.writeStringBuffer(sb);
      }
    }

    // Restores the state saved before the clip rectangle and ends the document.
    dfw.writeString("\ngrestore\n\n%%EOF\n");

    dfw.close();
    return true;
  }

  /**
   * Channels are divided by 256, so 128 becomes 0.5 and 255 becomes 0.99609375 rather than 1.0.
   */
  private static StringBuffer rgbCommand(Color color) {
    StringBuffer retVal = new StringBuffer("");
    retVal.append(color.getRed() / 256.0);
    retVal.append(" ");
    retVal.append(color.getGreen() / 256.0);
    retVal.append(" ");
    retVal.append(color.getBlue() / 256.0);
    retVal.append(" setrgbcolor\n");
    return retVal;
  }

  /**
   * Builds the EPSI preview: a thumbnail 100 pixels high whose width follows the draw area's
   * aspect, at 4 bits per pixel.
   */
  private StringBuffer createPreview() {
    Image image = Arabeske.canvas.getImage();
    int h = 100;
    int w = h * Arabeske.canvas.drawArea.width / Arabeske.canvas.drawArea.height;
    // With one hex digit per pixel, an even width makes each row a whole number of bytes; a 640 by
    // 480 draw area gives 133, raised to 134.
    if (w % 2 == 1) {
      w++;
    }
    // Width, height, bit depth and line count; the line count equals h because each pixel row is
    // written on one comment line.
    StringBuffer sb = new StringBuffer("%%BeginPreview " + w + " " +
            h + " 4 " + h +
            "\n");
    java.awt.image.BufferedImage thumb = new java.awt.image.BufferedImage(w,
            h,
            java.awt.image.BufferedImage.TYPE_INT_RGB);
    java.awt.Graphics2D g2D = thumb.createGraphics();
    java.awt.geom.AffineTransform tran =
            java.awt.geom.AffineTransform.getTranslateInstance(-Arabeske.canvas.drawArea.
            x,
            -Arabeske.canvas.drawArea.y);
    java.awt.geom.AffineTransform scal =
            java.awt.geom.AffineTransform.getScaleInstance(1.0 /
            ((double)
            Arabeske.canvas.drawArea.width / w),
            1.0 / ((double) Arabeske.canvas.drawArea.height / h));
    // After concatenation the translation applies first, moving the draw area's corner to 0,0, and
    // the scale then shrinks it to w by h.
    scal.concatenate(tran);
    g2D.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING,
            java.awt.RenderingHints.
            VALUE_ANTIALIAS_ON);
    g2D.drawImage(image, scal, null);

    // 4-bit grey value of the inverted thumbnail, one hex digit per pixel
    for (int ww = 0; ww < h; ww++) {
      sb.append("%");
      for (int hh = 0; hh < w; hh++) {
        // Inverting makes a white background come out as 0; the digit is the mean of the top
        // nibbles of the three channels, so white gives 0, black gives f and 0x808080 gives 7.
        int col = ~thumb.getRGB(hh, ww);
        sb.append(Integer.toHexString((((col & 0xF00000) >> 20) +
                ((col & 0xF0) >> 4) +
                ((col & 0xF000) >> 12)) /
                3));
      }
      sb.append("\n");
    }

    sb.append("%%EndPreview\n");
    return sb;
  }

  /**
   * Emits the texture as an array of hex strings named Pollock plus its kind, one string per image
   * row, and a procedure PollockProc plus its kind that clips to the current path and tiles the
   * image over the usable page area.
   */
  private StringBuffer imageCommand(Texture texture) {
    int h = texture.getImage().getHeight(null);
    int str = texture.getImage().getWidth(null);
    // Number of whole tiles that fit, at least 1; a texture 64 high on about 813.54 points gives
    // 12 rows, and each tile is then stretched so nw by nh tiles span the area.
    int nh = (int) (usableHeight / h);
    if (nh == 0) {
      nh = 1;
    }
    int nw = (int) (usableWidth / str);
    if (nw == 0) {
      nw = 1;
    }
    StringBuffer sb = new StringBuffer("[");

    int counter = 0;
    BufferedImage texim = new BufferedImage(str, h,
            BufferedImage.TYPE_INT_RGB);
    // Drawing into a TYPE_INT_RGB image makes getRGB return plain RGB values whatever the
    // texture's own image type.
    texim.createGraphics().drawImage(texture.getImage(), null, null);
    // x walks image rows and y walks columns.
    for (int x = 0; x < h; x++) {
      sb.append("<");
      for (int y = 0; y < str; y++) {
        int color = texim.getRGB(y, x);
        int red = (color & 0xFF0000) >> 16;
        int green = (color & 0xFF00) >> 8;
        int blue = (color & 0xFF) >> 0;
        // Each channel is padded to two hex digits, so 10 is written as 0a.
        if (red < 16) {
          sb.append('0');
        }
        sb.append(Integer.toHexString(red));
        if (green < 16) {
          sb.append('0');
        }
        sb.append(Integer.toHexString(green));
        if (blue < 16) {
          sb.append('0');
        }
        sb.append(Integer.toHexString(blue));
        counter++;
        // Line breaks every 16 pixels keep lines short; PostScript ignores whitespace inside hex
        // strings.
        if (counter % 16 == 0) {
          sb.append("\n");
        }
      }
      sb.append(">");
    }
    sb.append("]\n");
    // The array is already on the stack before the name, so exch puts them in the order def
    // expects.
    sb.append("/Pollock" + texture.getEffectiveKind() + " exch def \n");
    sb.append("/PollockProc" + texture.getEffectiveKind() + " {\n closepath gsave clip\n");
    sb.append(margin + " " + margin + " translate\n");
    sb.append(usableWidth / nw + " " + usableHeight / nh + " scale\n");
    // Both for loops run from 0 to the count inclusive, so nh + 1 rows of nw + 1 tiles are drawn
    // and the clip cuts off what extends past the path; each tile moves one unit right, and
    // gsave/grestore resets x before moving up a row.
    sb.append("0 1 " + nh + "{ gsave ");
    sb.append("0 1 " + nw + "{ ");
    sb.append(str + " " + h + " 8\n");
    // The matrix maps image row 0 to the top of the unit square, so the texture is not drawn
    // upside down.
    sb.append("[" + str + " 0 0 ");
    sb.append((-h) + " 0 ");
    sb.append(h + "]\n");
    // The data procedure returns the next row string on each call, with nparts reset to 0 at the
    // start of every tile.
    sb.append("/nparts 0 def { Pollock" + texture.getEffectiveKind() +
            " nparts get /nparts nparts 1 add def}\n");
    sb.append(" false 3 colorimage 1 0 translate} for\n");
    sb.append("grestore 0 1 translate} for\n");
    sb.append("grestore\n} def\n");

    return sb;
  }
}
