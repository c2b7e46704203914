/*
 * Exercises textures through the running program: each test reloads the sample document on the
 * event thread, clears the undo history, and then reads or edits the texture found in
 * Arabeske.linkList. Documents are built by string replacement on the sample's texture block, and
 * image writes a one-colour PNG for Bitmap-Path. Results are checked through serialize, the
 * texture's getters, the undo labels and the panel's controls. The tool tests call the texture's
 * mouse handlers directly, and the panel test uses its fields and combo boxes.
 */
package net.talleto.arabeske.paint;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import net.talleto.arabeske.Arabeske;
import net.talleto.arabeske.DocumentTest;
import net.talleto.arabeske.SegmentSet;
import net.talleto.arabeske.Segment;
import net.talleto.arabeske.canvas.Canvas;
import net.talleto.arabeske.util.SExpression;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The texture tool, its panel and its file block, through the running program (needs a display). */
public class TextureTest {

    /**
     * Writes a size by size image in one colour to bitmap.png in the working directory; every call
     * overwrites the same file, which the reload test relies on.
     */
    private static File image(int size, int rgb) throws Exception {
        BufferedImage im = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                im.setRGB(x, y, rgb);
            }
        }
        File file = new File(Arabeske.getWorkingDir(), "bitmap.png");
        ImageIO.write(im, "png", file);
        return file;
    }

    private static Texture onlyTexture() {
        // Returns the first Texture in the link list, or null when there is none.
        for (int i = 0; i < Arabeske.linkList.size(); i++) {
            if (Arabeske.linkList.elementAt(i) instanceof Texture) {
                return (Texture) Arabeske.linkList.elementAt(i);
            }
        }
        return null;
    }

    private static JComboBox comboHolding(TexturePanel panel, String item) {
        // Finds the panel's combo box by one item it lists, since the symmetry and type boxes are
        // told apart only by their items.
        return DocumentTest.find(panel, JComboBox.class, box -> {
            for (int i = 0; i < box.getItemCount(); i++)
                if (box.getItemAt(i).equals(item)) return true;
            return false;
        });
    }

    @BeforeClass
    public static void start() throws Exception {
        DocumentTest.startProgram();
    }

    /** Loads doc on the event thread, as the File menu's New does. */
    private static void load(String doc) throws Exception {
        SwingUtilities.invokeAndWait(() -> assertTrue(Arabeske.loadFile(doc)));
    }

    @Before
    public void loadSample() throws Exception {
        // Each test starts from the sample with an empty undo history, so the undo label lists
        // hold only that test's steps.
        load(DocumentTest.SAMPLE);
        Arabeske.undoManager.clear();
    }

    @Test
    public void textureBlockSurvivesSaveAndLoad() throws Exception {
        String path = image(2, 0xff0000).getAbsolutePath();
        // Replaces the degeneration with No-Sym and adds a hex-encoded bitmap path and a Disabled
        // entry after it.
        String doc = DocumentTest.SAMPLE.replace("        (Degeneration Standard)\n",
            "        (Degeneration No-Sym)\n        (Bitmap-Path " + SExpression.toHex(path) + ")\n"
            + "        (Disabled)\n");
        load(doc);
        Texture texture = onlyTexture();
        // The sample's X 250 and Y -500 are thousandths, read as 0.25 and -0.5.
        assertEquals(0.25, texture.getOriginX(), 1e-9);
        assertEquals(-0.5, texture.getOriginY(), 1e-9);
        assertEquals(0xff8000, texture.getColour().getRGB() & 0xffffff);
        // No-Sym reads as degeneration 1.
        assertEquals(1, texture.getDegeneration());
        assertFalse(texture.isEnabled());
        assertTrue(texture.hasBitmap());
        assertEquals(path, texture.getBitmap().getPath());
        assertNotNull(texture.getBitmap().getImage());

        String saved = Arabeske.serialize();
        // The saved block puts Disabled first, then the coordinates in thousandths, colour, index,
        // type, degeneration and bitmap path, in that order.
        assertTrue(saved, saved.contains("    (Texture\n        (Disabled)\n        (X 250)\n        (Y -500)\n"
            + "        (Colour ff8000)\n        (Index 3)\n        (Type Standard)\n"
            + "        (Degeneration No-Sym)\n        (Bitmap-Path " + SExpression.toHex(path) + ")\n    )\n"));
        load(saved);
        // Loading the saved text and saving again gives the same text.
        assertEquals(saved, Arabeske.serialize());
    }

    @Test
    public void originIsSavedAsLoaded() throws Exception {
        // 1001 thousandths is 1.001, and it is saved back as 1001.
        load(DocumentTest.SAMPLE.replace("(X 250)", "(X 1001)"));
        assertTrue(Arabeske.serialize().contains("        (X 1001)\n        (Y -500)\n"));
    }

    @Test
    public void entryBeforeTheEndMarkerIsRead() throws Exception {
        // The "()" entry ends the block; the degeneration just before it must still be read, as 1.
        load(DocumentTest.SAMPLE.replace("        (Degeneration Standard)\n",
            "        (Degeneration No-Sym)\n        ()\n"));
        assertEquals(1, onlyTexture().getDegeneration());
    }

    @Test
    public void reloadImagesRereadsTheBitmap() throws Exception {
        String path = image(2, 0xff0000).getAbsolutePath();
        load(DocumentTest.SAMPLE.replace("        (Degeneration Standard)\n",
            "        (Degeneration Standard)\n        (Bitmap-Path " + SExpression.toHex(path) + ")\n"));
        Texture texture = onlyTexture();
        assertEquals(2, texture.getImage().getWidth(null));
        // the final view keeps the drop's tree and paint: a reload must drop them too
        SwingUtilities.invokeAndWait(() -> Arabeske.settings.getModeState().setMode('F'));
        try {
            Arabeske.canvas.pressKey();
            texture.updateTree(null);
            // The paint's first pixel has the first image's colour.
            assertEquals(0xff0000, texture.createPaint(new Rectangle(4, 4)).getImage().getRGB(0, 0) & 0xffffff);
            // Overwrites bitmap.png, the path the document names, with a 3 by 3 image in another
            // colour.
            image(3, 0x0000ff);
            // File > Reload images runs on the event thread
            SwingUtilities.invokeAndWait(Arabeske.settings::reloadImages);
            Arabeske.canvas.pressKey();
            // After the reload, both the image width and the paint's colour come from the new
            // file, so neither the old image nor the old paint was kept.
            assertEquals(3, texture.getImage().getWidth(null));
            texture.updateTree(null);
            assertEquals(0x0000ff, texture.createPaint(new Rectangle(4, 4)).getImage().getRGB(0, 0) & 0xffffff);
        } finally {
            // Resets the mode in finally so later tests start in 'b' even when an assertion fails.
            SwingUtilities.invokeAndWait(() -> Arabeske.settings.getModeState().setMode('b'));
        }
    }

    @Test
    public void toolPlacesAndDragsADrop() {
        Texture old = onlyTexture();
        TexturePalette palette = old.getOwner();
        // addTextureFor adds a new texture to the palette and to the link list and switches the
        // canvas mode.
        TexturePalette.addTextureFor(palette);
        assertEquals(50, Arabeske.canvas.mode);
        Texture texture = (Texture) palette.textures.lastElement();
        assertNotSame(old, texture);
        assertTrue(Arabeske.linkList.contains(texture));

        // hovering moves the new drop along, pressing places it and starts the drag
        assertTrue(texture.mouseMoved(0.5, 0.5));
        assertEquals(1001, texture.mousePressed(0.5, 0.5));
        assertEquals(52, Arabeske.canvas.mode);
        assertTrue(texture.mouseDragged(0.75, 0.5));
        assertTrue(texture.mouseReleased(0.75, 0.5));
        assertEquals(51, Arabeske.canvas.mode);
        // The release position becomes the origin; 0.75 and 0.5 are saved as 750 and 500.
        assertEquals(0.75, texture.getOriginX(), 1e-9);
        assertEquals(0.5, texture.getOriginY(), 1e-9);
        assertEquals(4, texture.getEffectiveKind());
        assertTrue(Arabeske.serialize().contains("        (X 750)\n        (Y 500)\n"));

        // a press near the placed drop grabs it again; the whole drag is one undo step
        assertEquals(1001, texture.mousePressed(0.76, 0.5));
        assertTrue(texture.mouseDragged(0.25, 0.25));
        assertTrue(texture.mouseReleased(0.25, 0.25));
        // Placing the drop and the later drag leave one "Move texture" step each, not one per
        // mouse event.
        assertEquals(Arrays.asList("Move texture", "Move texture"), Arabeske.undoManager.getUndoLabels());
        // Undo puts the drop back where the drag started.
        Arabeske.undoManager.undo();
        assertEquals(0.75, texture.getOriginX(), 1e-9);
        assertEquals(0.5, texture.getOriginY(), 1e-9);
        // a press away from the drop lets it go
        assertEquals(1003, texture.mousePressed(-1.0, -1.0));
        texture.remove();
    }

    @Test
    public void unplacedTextureIsDroppedWhenTheToolIsReleased() throws Exception {
        TexturePalette palette = onlyTexture().getOwner();
        // The first click on the palette button starts the tool, which adds a texture; a second
        // click without placing it removes it from both lists.
        SwingUtilities.invokeAndWait(() -> TexturePalette.getButton(palette).doClick());
        Texture texture = (Texture) palette.textures.lastElement();
        assertTrue(Arabeske.linkList.contains(texture));
        // released again without a move over the canvas
        SwingUtilities.invokeAndWait(() -> TexturePalette.getButton(palette).doClick());
        assertFalse(Arabeske.linkList.contains(texture));
        assertFalse(palette.textures.contains(texture));
    }

    @Test
    public void dropWithoutTextureGetsAnOutline() throws Exception {
        // Four segments close a 0.4 by 0.4 square around the origin, and the drop at (0.05, 0.05)
        // lies inside it.
        SegmentSet square = new SegmentSet();
        square.add(new Segment(0, -0.2, -0.2, 0.2, -0.2));
        square.add(new Segment(0, 0.2, -0.2, 0.2, 0.2));
        square.add(new Segment(0, 0.2, 0.2, -0.2, 0.2));
        square.add(new Segment(0, -0.2, 0.2, -0.2, -0.2));
        Painter painter = new Painter();
        painter.addPoint(new Drop(0, 0.05, 0.05));
        // Canvas is instantiated as an anonymous subclass that overrides nothing.
        Canvas canvas = new Canvas() {};
        square.texture(canvas, painter);
        painter.applyTextures(square, canvas);
        Vector outlines = new Vector();
        painter.copyTexturesTo(outlines);
        // With no texture assigned, the drop still yields one outline entry to copy out.
        assertEquals(1, outlines.size());
    }

    @Test
    public void panelEditsAreUndoable() {
        Texture texture = onlyTexture();
        TexturePanel panel = (TexturePanel) texture.getPanel();

        OriginXField x = DocumentTest.find(panel, OriginXField.class, k -> true);
        // The field shows the origin in thousandths, so 0.25 reads as 250.
        assertEquals("250", x.getText());
        x.setText("300");
        x.applyText();
        assertEquals(0.3, texture.getOriginX(), 1e-9);
        Arabeske.undoManager.undo();
        assertEquals(0.25, texture.getOriginX(), 1e-9);
        // Undo also sets the field's text back to 250.
        assertEquals("250", x.getText());
        // after the undo the same value applies again
        x.setText("300");
        x.applyText();
        assertEquals(0.3, texture.getOriginX(), 1e-9);

        JComboBox symmetry = comboHolding(panel, "No Symmetry");
        symmetry.setSelectedItem("Translations Only");
        // "Translations Only" maps to degeneration 2, whereas No-Sym reads as 1 and Standard as 0.
        assertEquals(2, texture.getDegeneration());
        JComboBox type = comboHolding(panel, "Standard");
        type.setSelectedItem("Background");
        // Background gives kind 0 and effective kind 0; the undo below brings back kind -1 for
        // Standard.
        assertEquals(0, texture.getKind());
        assertEquals(0, texture.getEffectiveKind());
        // Only one "Move texture" is listed: the first origin edit was undone, and the second
        // replaced it.
        assertEquals(Arrays.asList("Move texture", "Change texture symmetry", "Change texture type"),
            Arabeske.undoManager.getUndoLabels());

        Arabeske.undoManager.undo();
        assertEquals(-1, texture.getKind());
        // Undo also restores the combo box selections.
        assertEquals("Standard", type.getSelectedItem());
        Arabeske.undoManager.undo();
        assertEquals(0, texture.getDegeneration());
        assertEquals("Standard", symmetry.getSelectedItem());
    }
}
