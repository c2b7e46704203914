/*
 * Writes the document as a PNG file. promptAndStartExport asks for the output size: either the
 * canvas draw area or a custom size whose two spinners keep the symmetry group's aspect ratio. On
 * OK it starts a background thread that runs exportImage and then clears the wait state.
 * exportImage either crops the current canvas image or re-renders the document at the custom size.
 * It then encodes the result as an indexed PNG with a palette of texture colours or as a
 * full-colour PNG. The size choice is held in fields that the dialog sets and the thread reads, so
 * the prompt must come before run.
 */
package net.talleto.arabeske.exporter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelGrabber;
import java.awt.image.WritableRaster;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.filechooser.FileFilter;

import net.talleto.arabeske.Arabeske;
import net.talleto.arabeske.Segment;
import net.talleto.arabeske.canvas.Canvas;
import net.talleto.arabeske.i18n.I18n;
import net.talleto.arabeske.paint.Texture;
import net.talleto.arabeske.util.ExceptionHandler;
import net.talleto.arabeske.util.PatternFileFilter;
import net.talleto.arabeske.util.WaitDialog;

public class PngExporter
    implements FileExporter,
               Runnable
  {

  private File outputFile = null;
  private FileFilter fileFilter = null;

  /**
   * Copied from the dialog's radio button; true means crop the canvas image, and false means
   * render at customWidth by customHeight.
   */
  private boolean defaultSize = true;
  /**
   * Overwritten with the draw area size each time the dialog opens.
   */
  private int customWidth = 100;
  private int customHeight = 100;

  private DimensionSpinner widthSpinner;
  private DimensionSpinner heightSpinner;
  private JRadioButton customSizeButton;

  /**
   * Only the thread stored here may perform the export in run.
   */
  private Thread exportThread;

  public PngExporter () {
    outputFile = Arabeske.getWorkingDir ();
    fileFilter = new PatternFileFilter ("\\.png","PNG (*.png)");
    }

  public String formatName () {
    return "PNG";
    }

  public boolean canExport () {
    return true;
    }

  public FileFilter getFileFilter () {
    return fileFilter;
    }

  public String getDialogTitle () {
    return I18n.loadBundle ().getString ("Export-PNG-File-Title");
    }

  public File getOutputFile () {
    return outputFile;
    }

  public void setOutputFile (File f) {
    // The extension is added only when ".png" appears nowhere in the path, so "out" becomes
    // "out.png" and "a.png.bak" stays unchanged.
    if (Arabeske.preferences.isAutoExtension ()) {
      String s = f.getAbsolutePath ();
      if (s.indexOf (".png") == -1) {
        s += ".png";
        f = new File (s);
        }
      }
    outputFile = f;
    }

  public boolean promptAndStartExport () {
    JPanel mainPanel = new JPanel ();
    mainPanel.setLayout (new BoxLayout (mainPanel,BoxLayout.Y_AXIS));
    
    JPanel top = new JPanel ();
    top.add (new JLabel (I18n.loadBundle ().getString ("Export-PNG-Size-Select"),JLabel.CENTER));
    mainPanel.add (top);

    ButtonGroup bg = new ButtonGroup ();
    JPanel button = new JPanel ();
    JRadioButton defaultButton = new JRadioButton (I18n.loadBundle ().getString ("Export-PNG-Size-Default"));
    button.add (defaultButton);
    bg.add (defaultButton);
    Rectangle r = Arabeske.canvas.drawArea;
    button.add (new JLabel ("" + r.width + " x " + r.height));
    // The custom size starts as the size the spinners show, so OK without an edit writes it.
    customWidth = r.width;
    customHeight = r.height;
    mainPanel.add (button);

    JPanel dimensionPanel = new JPanel ();
    customSizeButton = new JRadioButton (I18n.loadBundle ().getString ("Export-PNG-Size-Custom"));
    bg.add (customSizeButton);
    dimensionPanel.add (customSizeButton);
    // getIntValue reports the shared custom field, so whatever applyInt stores is what the field
    // shows and what the export uses.
    widthSpinner = new DimensionSpinner (this,Arabeske.canvas.drawArea.width) {
      public int getIntValue () {
        return customWidth;
        }
      public void applyInt (int l) {
        // Keeps the view's aspect ratio: if viewWidth(1.0) is 2.0 and viewHeight(1.0) is 1.0, a
        // width of 400 gives a height of 200, truncated toward zero by the cast.
        int h = (int)(l / Arabeske.settings.symmetryGroup.viewWidth (1.0) * Arabeske.settings.symmetryGroup.viewHeight (1.0));
        customWidth = l;
        setIntValue (l);
        customHeight = h;
        heightSpinner.setIntValue (h);
        // Editing either dimension switches the choice to the custom size.
        customSizeButton.setSelected (true);
        }
      };
    dimensionPanel.add (widthSpinner);
    dimensionPanel.add (new JLabel (" x "));
    heightSpinner = new DimensionSpinner (this,Arabeske.canvas.drawArea.height) {
      public int getIntValue () {
        return customHeight;
        }
      public void applyInt (int l) {
        // This is the inverse of the width rule: with the same 2.0 by 1.0 view, a height of 200
        // gives a width of 400.
        int w = (int)(l * Arabeske.settings.symmetryGroup.viewWidth (1.0) / Arabeske.settings.symmetryGroup.viewHeight (1.0));
        customHeight = l;
        setIntValue (l);
        customWidth = w;
        widthSpinner.setIntValue (w);
        customSizeButton.setSelected (true);
        }
      };
    dimensionPanel.add (heightSpinner);
    mainPanel.add (dimensionPanel);

    // Default size is preselected, so the export uses the draw area unless a spinner is edited or
    // Custom is picked.
    defaultButton.setSelected (true);

    int r2 = JOptionPane.showOptionDialog (null,mainPanel,I18n.loadBundle ().getString ("Export-PNG-Size-DialogTitle"),JOptionPane.OK_CANCEL_OPTION,JOptionPane.PLAIN_MESSAGE,null,null,null);
    if (r2 != JOptionPane.OK_OPTION)
      return false;

    // The wait state is set here on the calling thread and is cleared by run after the export,
    // including after a reported failure.
    WaitDialog.setWaiting (true);

    // Read now, while the dialog's buttons are current, because the export thread uses it later.
    defaultSize = defaultButton.isSelected ();
    exportThread = new Thread (this,"png export");
    exportThread.start ();
    
    return true;
    }

  public void run () {
    // Any other thread that calls run returns at once without exporting.
    if (Thread.currentThread () != exportThread) return;
    try {
      exportImage ();
      }
    catch (Exception e) {
      (new ExceptionHandler ()).handle (I18n.loadBundle ().getString ("Export-PNG-ErrorTitle"),e);
      }
    // This runs whether exportImage returned or threw, because the catch handles every Exception.
    WaitDialog.setWaiting (false);
    }

    private static void updateTextures () {
      for (int i = 0;i < Arabeske.textures.size ();i++)
        ((Texture)Arabeske.textures.elementAt (i)).update ();
      }

    private boolean exportImage ()
        throws Exception {
      Component dummyForLoadingImage = new Label ();
      boolean res = true;

      Image im;

      // A copy of the draw area, so the custom branch can reset origin and size without changing
      // the canvas.
      Rectangle r = new Rectangle (Arabeske.canvas.drawArea);

      com.keypoint.PngEncoder encoder = null;

      if (defaultSize) {
        // Cuts the draw area out of the full canvas image; the resulting image is produced
        // asynchronously and loaded by the tracker below.
        CropImageFilter cropFilter = new CropImageFilter (r.x,r.y,r.width,r.height);
        im = dummyForLoadingImage.createImage (new FilteredImageSource (Arabeske.canvas.getImage ().getSource (),cropFilter));
        }
      else {
        im = new BufferedImage (customWidth,customHeight,BufferedImage.TYPE_INT_RGB);
        r.x = 0;
        r.y = 0;
        r.width = customWidth;
        r.height = customHeight;
        // Builds a separate canvas that paints straight into the new image, using the current
        // mode, mode state and zoom; the listener is cleared before painting.
        Canvas c = Canvas.create (((BufferedImage)im).createGraphics (),r,Arabeske.canvas.mode,Arabeske.settings.getModeState (),Arabeske.canvas.getZoom ());
        c.setListener (null);
        // Texture paints are cached for the bounds they are first built for; dropping them before
        // and after this render gives the export and the view paints of their own bounds.
        updateTextures ();
        c.paint ();
        updateTextures ();
        }

      int ct = 0;
      // Palette slots 0 to 2 always hold fixed colours, and a texture whose effective kind is 0, 1
      // or 2 overwrites that slot.
      Color colors[] = new Color[256];
      colors[0] = Color.black;
      colors[1] = Color.lightGray;
      colors[2] = Segment.WHITE;
      // ct becomes 1, selecting indexed output, only in render modes 'f' or 'i' with antialiasing
      // off and a non-empty Arabeske.textures.
      if (Arabeske.settings.getMode () == 'f' || Arabeske.settings.getMode () == 'i') {
        if (! Arabeske.preferences.getAntiAliasHint ().equals (RenderingHints.VALUE_ANTIALIAS_ON)) {
          for (int i = 0;i < Arabeske.textures.size ();i++) {
            if (i == 0)
              ct = 1;
            Texture t = (Texture)Arabeske.textures.elementAt (i);
            colors[t.getEffectiveKind ()] = t.getColour ();
            }
          }
        else {
          ct = 0;
          }
        }

      // Waits until the image has been fully produced so that the pixel grab reads complete data;
      // an exception during the wait is only printed.
      MediaTracker tracker = new MediaTracker (dummyForLoadingImage);
      tracker.addImage (im,0);
      try {
        tracker.waitForID (0);
        if (tracker.isErrorAny ()) {
          }
        }
      catch (Exception e) {System.out.println (e);}

      byte imageBytes [] = null;
      
      if (ct != 0) {

        // Slots that have no colour become black entries, so the model always has 256 entries.
        byte r2[] = new byte[256];
        byte g2[] = new byte[256];
        byte b2[] = new byte[256];
        for (int i = 0;i < 256;i++) {
          if (colors[i] == null) {
            r2[i] = b2[i] = g2[i] = 0;
            }
          else {
            r2[i] = (byte)colors[i].getRed ();
            g2[i] = (byte)colors[i].getGreen ();
            b2[i] = (byte)colors[i].getBlue ();
            }
          }

        IndexColorModel colorModel = new IndexColorModel (8,256,r2,g2,b2);
        BufferedImage indexed = new BufferedImage (r.width,r.height,BufferedImage.TYPE_BYTE_INDEXED,colorModel);
        WritableRaster rs = indexed.getRaster ();
        int data[] = new int[1];

        // The pixels are row-major with scan width r.width, so pixel (x, y) sits at x + y *
        // r.width.
        int pixels[] = new int[(r.width)*(r.height)];
        PixelGrabber grabber = new PixelGrabber (im,0,0,r.width,r.height,pixels,0,r.width);
        try {
          grabber.grabPixels ();
          }
        catch (Exception ex) {}

        // map every pixel to the nearest palette colour
        for (int x = 0;x < r.width;x++) {
          for (int y = 0;y < r.height;y++) {
            int rgb = pixels [x+y*r.width];
            int red = ((rgb>>16) & 255);
            int g = ((rgb>>8) & 255);
            int b = (rgb & 255);
            int bestIndex = -1;
            // The largest possible sum of channel differences is 765, so the first palette colour
            // always beats 1000; slots 0 to 2 are never null, so bestIndex is never left at -1.
            // For example, pixel (10,20,30) is 60 away from black.
            int bestDiff = 1000;
            for (int i2 = 0;i2 < 256;i2++) {
              if (colors[i2] == null) continue;
              int diff = Math.abs (red - colors[i2].getRed ()) +
                         Math.abs (g - colors[i2].getGreen ()) +
                         Math.abs (b - colors[i2].getBlue ());
              if (diff < bestDiff) {
                bestDiff = diff;
                bestIndex = i2;
                }
              }
            data[0] = bestIndex;
            rs.setPixel (x,y,data);
            }
          }
        // The indexed encoder writes the 8-bit palette image built above.
        encoder = new com.keypoint.PngEncoderB (indexed);
        encoder.setCompressionLevel (java.util.zip.Deflater.BEST_COMPRESSION);
        // false leaves out the alpha channel.
        imageBytes = encoder.pngEncode (false);
        }
      else {
        // In the full-colour path the image is encoded directly, with the same compression
        // setting.
        encoder = new com.keypoint.PngEncoder (im);
        encoder.setCompressionLevel (java.util.zip.Deflater.BEST_COMPRESSION);
        imageBytes = encoder.pngEncode (false);
        }

      // An existing file at the path is replaced. An exception while opening the file propagates
      // to run, which reports it; a failed write only makes the result false, and the stream is
      // closed either way.
      FileOutputStream os = new FileOutputStream (outputFile.getPath ());
      BufferedOutputStream bos = new BufferedOutputStream (os);
      DataOutputStream dout = new DataOutputStream (bos);
      try {
        dout.write (imageBytes,0,imageBytes.length);
        }
      catch (IOException exc) {
        res = false;
        }
      dout.close ();
      return res;
    }

  }
