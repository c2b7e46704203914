/*
 * Tests the background image of the running program, which DocumentTest.startProgram starts once
 * per JVM. A 200 by 100 PNG is written once to a temporary folder and is the image every test
 * loads. Before each test, a document without a background is loaded. loadDocument then reads a
 * document whose corners are (100, 50) and (200, 0), and the tests change it through the model,
 * the panel fields, the gamma slider, mouse presses on the canvas and the tool button with its
 * file chooser. Undo and redo go through the program's shared undo manager.
 */
package net.talleto.arabeske;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;

import net.talleto.arabeske.i18n.I18n;
import net.talleto.arabeske.util.ImageModel;
import net.talleto.arabeske.util.SExpression;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The background image: loading, corners by field and by mouse, gamma, undo, save and read back. */
public class BackgroundImageTest {

    /**
     * Written once per class. Its absolute path is what every document here names as the image.
     */
    private static File png;

    @BeforeClass
    public static void start() throws Exception {
        DocumentTest.startProgram();
        png = new File(Files.createTempDirectory("bg").toFile(), "bg.png");
        ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", png);
    }

    @Before
    public void clean() {
        // The document has no Background-Image block, so loading it must drop any model a previous
        // test left in BackgroundImageTool.model.
        assertTrue(Arabeske.loadFile("(Arabeske (Configuration (Symmetry p4) (Thickness 20) (Engrave 40)))"));
        assertNull(BackgroundImageTool.model);
    }

    private static BackgroundImage loadDocument() {
        // The path goes in hex through SExpression.toHex, the same form the saved text is checked
        // for below.
        assertTrue(Arabeske.loadFile("(Arabeske (Version 2.1.0) (Configuration (Symmetry p4) (Thickness 20) (Engrave 40))"
            + " (Background-Image (Path " + SExpression.toHex(png.getAbsolutePath()) + ") (Gamma 1.0)"
            + " (C1-x 100) (C1-y 50) (C2-x 200) (C2-y 0)))"));
        BackgroundImage bg = BackgroundImageTool.model;
        assertNotNull(bg);
        return bg;
    }

    @Test
    public void pathAndCornersAreSavedAndReadBack() {
        BackgroundImage bg = loadDocument();
        assertNotNull(bg.getImageHolder().getImage());
        assertEquals(png.getAbsolutePath(), bg.getImageHolder().getPath());
        assertEquals(100, bg.getCorner1X());
        assertEquals(50, bg.getCorner1Y());
        assertEquals(200, bg.getCorner2X());
        // C2-y was loaded as 0. Setting it to 25 before saving means a 25 after the reload can
        // only have come from the saved text.
        bg.setCorner2Y(25);
        String saved = Arabeske.serialize();
        assertTrue(saved, saved.contains("(Path " + SExpression.toHex(png.getAbsolutePath()) + ")"));
        assertTrue(Arabeske.loadFile(saved));
        // The reload builds a new model, so the value checked next does not come from the old
        // object.
        assertNotSame(bg, BackgroundImageTool.model);
        assertEquals(25, BackgroundImageTool.model.getCorner2Y());
        // A second save of the reloaded document equals the first, so the round trip is stable.
        assertEquals(saved, Arabeske.serialize());
    }

    @Test
    public void lastEntryBeforeAnEmptyCellIsRead() {
        // An empty cell "()" ends the block right after C2-y, and that last entry must still be
        // applied.
        assertTrue(Arabeske.loadFile("(Arabeske (Version 2.1.0) (Configuration (Symmetry p4) (Thickness 20) (Engrave 40))"
            + " (Background-Image (Path " + SExpression.toHex(png.getAbsolutePath()) + ") (Gamma 1.0)"
            + " (C1-x 100) (C1-y 50) (C2-x 200) (C2-y 25) ()))"));
        assertEquals(25, BackgroundImageTool.model.getCorner2Y());
    }

    @Test
    public void panelShowsTheLockOfItsImage() {
        // Built with false, the panel's enabled box starts unchecked. setEnabled(true) on the
        // model must check it.
        BackgroundImage bg = new BackgroundImage(30001, false);
        assertFalse(BgImagePanel.getEnabledBox((BgImagePanel) bg.getPanel()).isSelected());
        bg.setEnabled(true);
        assertTrue(BgImagePanel.getEnabledBox((BgImagePanel) bg.getPanel()).isSelected());
    }

    @Test
    public void missingImageFileLoadsNothing() {
        ImageModel holder = new ImageModel();
        // A missing file makes loadImage return false and leaves no image. The same holder then
        // loads the real file, whose width is 200.
        assertFalse(holder.loadImage(new File(png.getParentFile(), "gone.png").getAbsolutePath()));
        assertNull(holder.getImage());
        assertTrue(holder.loadImage(png.getAbsolutePath()));
        assertEquals(200, holder.getImage().getWidth(null));
    }

    @Test
    public void typedCornersMoveTheImageAndUndo() {
        BackgroundImage bg = loadDocument();
        BgImagePanel panel = (BgImagePanel) bg.getPanel();
        // Each field gets the corner's current value and then applies a new one, negative values
        // included. That gives four undo steps: the first undo reverts the last change (C2-y back
        // to 0), and three more restore corner 1 and C2-x. The redo reapplies only the first
        // change.
        new Corner1XField(panel, 100).applyInt(120);
        new Corner1YField(panel, 50).applyInt(-7);
        new Corner2XField(panel, 200).applyInt(300);
        new Corner2YField(panel, 0).applyInt(40);
        assertEquals(120, bg.getCorner1X());
        assertEquals(-7, bg.getCorner1Y());
        assertEquals(300, bg.getCorner2X());
        assertEquals(40, bg.getCorner2Y());
        Arabeske.undoManager.undo();
        assertEquals(0, bg.getCorner2Y());
        Arabeske.undoManager.undo();
        Arabeske.undoManager.undo();
        Arabeske.undoManager.undo();
        assertEquals(100, bg.getCorner1X());
        assertEquals(50, bg.getCorner1Y());
        assertEquals(200, bg.getCorner2X());
        Arabeske.undoManager.redo();
        assertEquals(120, bg.getCorner1X());
    }

    @Test
    public void gammaSliderChangesGammaAndUndoes() {
        BackgroundImage bg = loadDocument();
        BgImagePanel panel = (BgImagePanel) bg.getPanel();
        // Slider value 100 gives gamma 3.0. The undo is checked with a tolerance of 0.03 rather
        // than exactly 1.0.
        BgImagePanel.getGammaSlider(panel).setValue(100);
        assertEquals(3.0, bg.getGamma(), 1e-9);
        Arabeske.undoManager.undo();
        assertEquals(1.0, bg.getGamma(), 0.03);
    }

    @Test
    public void cornerHandleIsPickedByDistanceAndDragUndoes() throws Exception {
        BackgroundImage bg = loadDocument();
        Arabeske.settings.setSelectedCp(bg);
        // In mode 0 a press returns 1002 and, in mode 40, 1001. A press near the origin then sets
        // mode 41, the release puts it back to 40, and a press at the base length along the base
        // angle sets 42.
        Arabeske.canvas.mode = 0;
        assertEquals(1002, bg.mousePressed(0, 0));
        Arabeske.canvas.mode = 40;
        assertEquals(1001, bg.mousePressed(0.01, 0.01));
        assertEquals(41, Arabeske.canvas.mode);
        bg.mouseReleased(0.01, 0.01);
        assertEquals(40, Arabeske.canvas.mode);
        double far = Arabeske.settings.symmetryGroup.getBaseLength();
        double angle = Arabeske.settings.symmetryGroup.getBaseAngle();
        assertEquals(1001, bg.mousePressed(far * Math.cos(angle), far * Math.sin(angle)));
        assertEquals(42, Arabeske.canvas.mode);

        // the drop point is mapped back into image pixels through the transform the last paint built
        Arabeske.canvas.mode = 40;
        int x0 = bg.getCorner1X(), y0 = bg.getCorner1Y();
        // The release maps the drop point through the transform the last paint built, so the loop
        // repaints and waits before each try, for up to 100 tries. A try that leaves corner 1
        // where it was is undone, so the undo stack holds only the drag that moved it.
        for (int i = 0; i < 100 && bg.getCorner1X() == x0; i++) {
            Arabeske.canvas.redraw();
            Thread.sleep(100);
            bg.mousePressed(0.0, 0.0);
            bg.mouseReleased(far * Math.cos(angle) / 2, far * Math.sin(angle) / 2);
            if (bg.getCorner1X() == x0) {
                Arabeske.undoManager.undo();
            }
        }
        // corner 1 dropped half way to corner 2's marker lands half way between the corners
        assertEquals(150, bg.getCorner1X(), 1);
        assertEquals(25, bg.getCorner1Y(), 2);
        // One undo restores both coordinates, so the drag is a single undo step.
        Arabeske.undoManager.undo();
        assertEquals(x0, bg.getCorner1X());
        assertEquals(y0, bg.getCorner1Y());
    }

    @Test
    public void backgroundButtonLoadsChosenImage() throws Exception {
        String label = I18n.loadBundle().getString("BgImage-FactoryButton");
        AbstractButton button = DocumentTest.find(Arabeske.settings, AbstractButton.class, b -> label.equals(b.getText()));
        // the tool button is off while a background exists; the next refresh turns it on again
        Arabeske.settings.refresh();
        assertTrue(button.isEnabled());
        // doClick shows a modal chooser and blocks inside invokeAndWait. This second thread waits
        // for the chooser to show and approves the PNG through invokeLater, which runs inside the
        // dialog's own event loop.
        Thread chooser = new Thread() {
            public void run() {
                JFileChooser fc;
                try { fc = DocumentTest.awaitShown(JFileChooser.class, f -> true); } catch (InterruptedException e) { return; }
                if (fc != null) javax.swing.SwingUtilities.invokeLater(() -> {
                    fc.setSelectedFile(png);
                    fc.approveSelection();
                });
            }
        };
        chooser.start();
        javax.swing.SwingUtilities.invokeAndWait(() -> button.doClick());
        chooser.join();
        BackgroundImage bg = BackgroundImageTool.model;
        assertNotNull(bg);
        assertTrue(Arabeske.linkList.contains(bg));
        // A background made by the button starts at (100, 50) and (200, 0), the same corners
        // loadDocument writes.
        assertEquals(100, bg.getCorner1X());
        assertEquals(50, bg.getCorner1Y());
        assertEquals(200, bg.getCorner2X());
        assertEquals(0, bg.getCorner2Y());
    }

    @Test
    public void cancelledImageChoiceAddsNoBackground() throws Exception {
        String label = I18n.loadBundle().getString("BgImage-FactoryButton");
        AbstractButton button = DocumentTest.find(Arabeske.settings, AbstractButton.class, b -> label.equals(b.getText()));
        Arabeske.settings.refresh();
        Thread chooser = new Thread() {
            public void run() {
                JFileChooser fc;
                try { fc = DocumentTest.awaitShown(JFileChooser.class, f -> true); } catch (InterruptedException e) { return; }
                // Cancelling the chooser must add no model and leave no Background-Image block in
                // the saved text.
                if (fc != null) javax.swing.SwingUtilities.invokeLater(fc::cancelSelection);
            }
        };
        chooser.start();
        javax.swing.SwingUtilities.invokeAndWait(() -> button.doClick());
        chooser.join();
        assertNull(BackgroundImageTool.model);
        assertFalse(Arabeske.serialize().contains("Background-Image"));
    }
}
