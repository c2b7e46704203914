/*
 * Renders the sample document once in final mode on the event thread and waits for the drawing
 * thread to end. It then exports the rendering as PNG, EPS and POV-Ray files into the working
 * directory and checks their sizes, headers and content. Private export steps and fields are
 * reached by reflection, so a test can skip the prompt dialogue or join the exporter's worker
 * thread. Tests that change the document, the window size or the mode restore them and render
 * again in a finally block, because later tests rely on the rendered sample.
 */
package net.talleto.arabeske.exporter;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import net.talleto.arabeske.Arabeske;
import net.talleto.arabeske.DocumentTest;
import net.talleto.arabeske.canvas.CanvasPanel;
import net.talleto.arabeske.paint.Texture;
import net.talleto.arabeske.util.SExpression;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/** PNG, EPS and POV-Ray export of the sample document in final mode (needs a display). */
public class ExporterTest {

    private static Object call(Object target, String method) throws Exception {
        // getDeclaredMethod only sees methods declared on the target's own class; setAccessible
        // lets a private export step run without its prompt.
        Method m = target.getClass().getDeclaredMethod(method);
        m.setAccessible(true);
        return m.invoke(target);
    }

    private static void set(Object target, String field, Object value) throws Exception {
        // Writes a declared field directly, used to set the size options that the prompt would
        // otherwise ask for.
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }

    private static File file(String name) {
        return new File(Arabeske.getWorkingDir(), name);
    }

    /**
     * Counts distinct ARGB values on a grid of every third pixel in each direction; more than one
     * means the image is not a flat fill.
     */
    private static int colours(BufferedImage image) {
        Set<Integer> seen = new HashSet<Integer>();
        for (int x = 0; x < image.getWidth(); x += 3) {
            for (int y = 0; y < image.getHeight(); y += 3) {
                seen.add(image.getRGB(x, y));
            }
        }
        return seen.size();
    }

    /** Whether a pass of the view runs, seen from the event thread, which starts the passes. */
    private static boolean drawing() throws Exception {
        // A one-element array lets the lambda hand its result back to this method.
        boolean[] alive = {false};
        // Searches the live threads by name from the event thread, after any redraw queued there
        // has had its turn to start a pass.
        SwingUtilities.invokeAndWait(() -> {
            for (Thread t : Thread.getAllStackTraces().keySet())
                if (t.isAlive() && "Drawing Thread".equals(t.getName())) alive[0] = true;
        });
        return alive[0];
    }

    /** Draws the document in final mode; the pass fills Arabeske.polygons and Arabeske.shapeTree. */
    private static void renderFinal() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Arabeske.settings.setMode('f');
            Arabeske.canvas.redraw();
        });
        // the render is done when its pass has ended, which it does once the picture is shown
        for (int i = 0; i < 1200 && drawing(); i++) {
            // Waits up to 1200 × 100 ms, two minutes, for the pass to end; the assertion after the
            // loop catches a pass that is still running.
            Thread.sleep(100);
        }
        assertFalse(drawing());
        // A non-empty shape tree shows that the final pass produced shapes for the exporters to
        // write.
        assertTrue(Arabeske.shapeTree.iterator().hasNext());
    }

    /** Loads doc on the event thread, as the File menu's New does. */
    private static void load(String doc) throws Exception {
        SwingUtilities.invokeAndWait(() -> assertTrue(Arabeske.loadFile(doc)));
    }

    @BeforeClass
    public static void renderSample() throws Exception {
        DocumentTest.startProgram();
        load(DocumentTest.SAMPLE);
        // With auto extension on, setOutputFile appends the format's suffix, as the tests expect:
        // "custom" becomes "custom.png".
        Arabeske.preferences.setAutoExtension(true);
        renderFinal();
    }

    @Test
    public void pngAtCustomSizeIsADecodableImageOfThePattern() throws Exception {
        PngExporter png = new PngExporter();
        png.setOutputFile(file("custom"));
        assertEquals(file("custom.png"), png.getOutputFile());
        set(png, "defaultSize", false);
        set(png, "customWidth", 160);
        set(png, "customHeight", 120);
        // Calling exportImage directly skips the size prompt; with defaultSize false and the
        // custom fields set, the image is 160 by 120.
        call(png, "exportImage");
        BufferedImage image = ImageIO.read(png.getOutputFile());
        assertEquals(160, image.getWidth());
        assertEquals(120, image.getHeight());
        assertTrue(colours(image) > 1);
    }

    @Test
    public void pngAtCustomSizeLeftAsShownHasTheShownSize() throws Exception {
        PngExporter png = new PngExporter();
        png.setOutputFile(file("shown.png"));
        // the File menu's Export asks on the event thread
        SwingUtilities.invokeLater(png::promptAndStartExport);
        // Waits for the prompt's option pane; choosing Custom and confirming with OK without
        // editing the sizes must give the view's own size.
        JOptionPane shown = DocumentTest.awaitShown(JOptionPane.class, p -> true);
        SwingUtilities.invokeAndWait(() -> {
            DocumentTest.find(shown, JRadioButton.class, b -> b.getText().equals("Custom")).setSelected(true);
            shown.setValue(JOptionPane.OK_OPTION);
        });
        // the closed dialogue returns to promptAndStartExport, which starts the export before the next event
        SwingUtilities.invokeAndWait(() -> { });
        Field thread = PngExporter.class.getDeclaredField("exportThread");
        thread.setAccessible(true);
        ((Thread) thread.get(png)).join(60000);
        BufferedImage image = ImageIO.read(png.getOutputFile());
        // Leaving the custom size untouched keeps the shown size, the canvas draw area.
        assertEquals(Arabeske.canvas.drawArea.width, image.getWidth());
        assertEquals(Arabeske.canvas.drawArea.height, image.getHeight());
    }

    @Test
    public void bitmapFillCoversACustomSizePngAndStaysRightOnTheView() throws Exception {
        // A 2 by 2 image in which every pixel is 0x0000ff.
        BufferedImage blue = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
        blue.setRGB(0, 0, 2, 2, new int[] {0xff, 0xff, 0xff, 0xff}, 0, 2);
        ImageIO.write(blue, "png", file("blue.png"));
        // Inserts a hex-encoded Bitmap-Path entry after the Degeneration line of the sample's
        // texture block, so the texture fills with that bitmap.
        load(DocumentTest.SAMPLE.replace("        (Degeneration Standard)\n",
            "        (Degeneration Standard)\n        (Bitmap-Path " + SExpression.toHex(file("blue.png").getPath()) + ")\n"));
        try {
            renderFinal();
            PngExporter png = new PngExporter();
            png.setOutputFile(file("bitmap.png"));
            set(png, "defaultSize", false);
            call(png, "exportImage");
            BufferedImage image = ImageIO.read(png.getOutputFile());
            // Counts rows whose leftmost pixel is the bitmap's colour; any such row shows that the
            // fill reaches the left edge of the export.
            int left = 0;
            for (int y = 0; y < image.getHeight(); y++)
                if ((image.getRGB(0, y) & 0xffffff) == 0xff) left++;
            assertTrue(left > 0);
            // the view's next pass builds its paint for the view's bounds again
            Field thread = CanvasPanel.class.getDeclaredField("drawThread");
            thread.setAccessible(true);
            SwingUtilities.invokeAndWait(Arabeske.canvas::redraw);
            ((Thread) thread.get(Arabeske.canvas)).join(60000);
            Texture texture = (Texture) Arabeske.textures.elementAt(0);
            // Paint built for the view's draw area is drawArea.x plus its width wide, so it spans
            // from the canvas origin to the view's right edge rather than the export's size.
            assertEquals(Arabeske.canvas.drawArea.x + Arabeske.canvas.drawArea.width,
                texture.createPaint(Arabeske.canvas.drawArea).getImage().getWidth());
        } finally {
            // Reloads the plain sample and renders again so the remaining tests see the usual
            // document.
            load(DocumentTest.SAMPLE);
            renderFinal();
        }
    }

    @Test
    public void pngAtDefaultSizeCopiesTheView() throws Exception {
        PngExporter png = new PngExporter();
        png.setOutputFile(file("view.png"));
        assertEquals(file("view.png"), png.getOutputFile());
        call(png, "exportImage");
        BufferedImage image = ImageIO.read(png.getOutputFile());
        assertEquals(Arabeske.canvas.drawArea.width, image.getWidth());
        assertEquals(Arabeske.canvas.drawArea.height, image.getHeight());
        assertTrue(colours(image) > 1);
    }

    @Test
    public void epsHasHeaderPreviewAndDrawing() throws Exception {
        EpsExporter eps = new EpsExporter();
        // canExport is true here because the sample is rendered in final mode; the blueprint test
        // shows it false there.
        assertTrue(eps.canExport());
        eps.setOutputFile(file("pattern"));
        assertEquals(file("pattern.eps"), eps.getOutputFile());
        // promptAndStartExport returns true and starts the worker thread, which is joined by
        // reflection before the file is read.
        assertTrue(eps.promptAndStartExport());
        Field worker = EpsExporter.class.getDeclaredField("worker");
        worker.setAccessible(true);
        ((Thread) worker.get(eps)).join(60000);

        // ISO-8859-1 maps each byte to one char, so the text can be searched whatever bytes the
        // preview holds.
        String text = new String(Files.readAllBytes(eps.getOutputFile().toPath()), "ISO-8859-1");
        assertTrue(text.startsWith("%!PS-Adobe-3.0 EPSF-3.0\n%%BoundingBox: "));
        assertTrue(text.contains("%%BeginPreview "));
        assertTrue(text.contains("%%EndPreview\n%%EndProlog\n"));
        assertTrue(text.contains("setlinewidth\n"));
        assertTrue(text.contains(" lineto stroke\n"));
        // Checks one fill colour line exactly as the exporter formats its numbers.
        assertTrue(text.contains("0.99609375 0.5 0.0 setrgbcolor\nnewpath "));
        assertTrue(text.contains("closepath fill\n"));
        assertTrue(text.endsWith("grestore\n\n%%EOF\n"));

        // The Ghostscript part runs only where /usr/bin/gs exists; otherwise the test ends as
        // skipped, not failed.
        Assume.assumeTrue(new File("/usr/bin/gs").canExecute());
        File rendered = file("pattern-gs.png");
        // Ghostscript renders the EPS cropped to its bounding box at 40 dpi into a 24-bit PNG.
        Process gs = new ProcessBuilder("gs", "-q", "-dSAFER", "-dBATCH", "-dNOPAUSE", "-dEPSCrop",
            "-sDEVICE=png16m", "-r40", "-sOutputFile=" + rendered, eps.getOutputFile().toString())
            .redirectErrorStream(true).start();
        // Reading all output before waitFor keeps the process from blocking on a full pipe; the
        // output becomes the failure message if the exit code is not 0.
        String output = new String(gs.getInputStream().readAllBytes());
        assertEquals(output, 0, gs.waitFor());
        assertTrue(colours(ImageIO.read(rendered)) > 1);
    }

    @Test
    public void epsPreviewOfATallViewShowsThePattern() throws Exception {
        java.awt.Window frame = SwingUtilities.getWindowAncestor(Arabeske.canvas);
        java.awt.Dimension size = frame.getSize();
        try {
            // A 500 by 900 window makes the draw area start below the canvas top, which the next
            // assertion confirms.
            SwingUtilities.invokeAndWait(() -> frame.setSize(500, 900));
            renderFinal();
            assertTrue(Arabeske.canvas.drawArea.y > 0);
            EpsExporter eps = new EpsExporter();
            eps.setOutputFile(file("tall.eps"));
            assertTrue(eps.promptAndStartExport());
            Field worker = EpsExporter.class.getDeclaredField("worker");
            worker.setAccessible(true);
            ((Thread) worker.get(eps)).join(60000);
            String text = new String(Files.readAllBytes(eps.getOutputFile().toPath()), "ISO-8859-1");
            // the preview's top row is the top of the pattern, not blank (inverted black reads f)
            String top = text.substring(text.indexOf("%%BeginPreview"));
            // Takes the first line after %%BeginPreview that starts with %, which is the preview's
            // top row of hex data, and drops the leading "%".
            top = top.substring(top.indexOf("\n%") + 2, top.indexOf("\n", top.indexOf("\n%") + 1));
            // The row is the failure message, so a blank row shows in the report.
            assertFalse(top, top.matches("f+"));
        } finally {
            // Restores the window size and renders again so later tests see the original draw
            // area.
            SwingUtilities.invokeAndWait(() -> frame.setSize(size));
            renderFinal();
        }
    }

    @Test
    public void povScenesHoldThePolygons() throws Exception {
        POVExporter pov = new POVExporter();
        assertTrue(pov.canExport());
        pov.setOutputFile(file("scene"));
        assertEquals(file("scene.pov"), pov.getOutputFile());
        // writeSweepScene writes a complete scene with an orthographic camera and prism objects.
        call(pov, "writeSweepScene");
        String basic = new String(Files.readAllBytes(pov.getOutputFile().toPath()), "ISO-8859-1");
        assertTrue(basic.contains("camera{\northographic\n"));
        assertTrue(basic.contains("prism{\n"));

        // A name that already ends in .inc keeps that suffix instead of gaining .pov.
        pov.setOutputFile(file("scene.inc"));
        assertEquals(file("scene.inc"), pov.getOutputFile());
        // writePolygonScene writes the include form, which declares AraThickness from the settings
        // and calls AraUserPolygon.
        call(pov, "writePolygonScene");
        String expert = new String(Files.readAllBytes(pov.getOutputFile().toPath()), "ISO-8859-1");
        assertTrue(expert.contains("#local AraThickness = " + Arabeske.settings.thickness + ";\n"));
        assertTrue(expert.contains("AraUserPolygon(vertices, 3)\n"));
    }

    @Test
    public void nothingIsExportedInBlueprintMode() throws Exception {
        // In blueprint mode the EPS and POV-Ray exporters refuse, while PNG can still copy the
        // view.
        SwingUtilities.invokeAndWait(() -> Arabeske.settings.setMode('b'));
        try {
            assertFalse(new EpsExporter().canExport());
            assertFalse(new POVExporter().canExport());
            assertTrue(new PngExporter().canExport());
        } finally {
            // Rendering in final mode again restores the mode for the other tests.
            renderFinal();
        }
    }
}
