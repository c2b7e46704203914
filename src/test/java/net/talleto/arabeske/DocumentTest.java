package net.talleto.arabeske;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Robot;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.function.Predicate;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import net.talleto.arabeske.i18n.I18n;

import net.talleto.arabeske.util.TextFileReader;

import org.junit.BeforeClass;
import org.junit.Test;

/** Save/load of .ara documents through the running program (needs a display). */
public class DocumentTest {

    /** A p4 document with two nodes, a polar and a rectangular link and a texture. */
    public static final String SAMPLE =
        "(Arabeske\n"
        + "    (Version 2.1.0)\n"
        + "    (Configuration\n"
        + "        (Symmetry p4)\n"
        + "        (Thickness 20)\n"
        + "        (Engrave 40)\n"
        + "    )\n"
        + "    (Node\n"
        + "        (Index 1)\n"
        + "        (Primary)\n"
        + "        (Radius 500)\n"
        + "    )\n"
        + "    (Node\n"
        + "        (Index 2)\n"
        + "        (Secondary)\n"
        + "        (Radius 300)\n"
        + "    )\n"
        + "    (Polar-link\n"
        + "        (Start-node 1)\n"
        + "        (Start-angle 45.0)\n"
        + "        (End-node 2)\n"
        + "        (End-angle 135.0)\n"
        + "        (Target self)\n"
        + "        (Bezier-U0 0)\n"
        + "        (Bezier-V0 0)\n"
        + "        (Bezier-U1 0)\n"
        + "        (Bezier-V1 0)\n"
        + "        (Bezier-disabled)\n"
        + "    )\n"
        + "    (Rectangular-link\n"
        + "        (X-start -500)\n"
        + "        (Y-start 0)\n"
        + "        (X-end 500)\n"
        + "        (Y-end 250)\n"
        + "        (Bezier-X0 0)\n"
        + "        (Bezier-Y0 0)\n"
        + "        (Bezier-X1 0)\n"
        + "        (Bezier-Y1 0)\n"
        + "        (Bezier-disabled)\n"
        + "    )\n"
        + "    (Texture\n"
        + "        (X 250)\n"
        + "        (Y -500)\n"
        + "        (Colour ff8000)\n"
        + "        (Index 3)\n"
        + "        (Type Standard)\n"
        + "        (Degeneration Standard)\n"
        + "    )\n"
        + ")\n";

    /** Starts the program once per test JVM, with its preferences file in a temporary folder. */
    public static void startProgram() throws Exception {
        // A non-null settings means the program already runs in this JVM.
        if (Arabeske.settings != null) {
            return;
        }
        // the pointer rests off the program's windows: windows opening and closing over it would send
        // the canvas mouse events, whose Shift release restarts a pass at random moments
        new Robot().mouseMove(0, 0);
        // Set before main, so the preferences file lands in the temporary folder.
        System.setProperty("user.dir", Files.createTempDirectory("arabeske").toString());
        Arabeske.main(new String[0]);
    }

    /**
     * Leaves no tool active and nothing selected for the next test, then loads doc (or, for null,
     * refreshes the settings panel).
     */
    public static void idle(final String doc) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // The cast selects the Adjustable overload of setSelectedCp for the null.
            Arabeske.settings.setSelectedCp((Adjustable) null);
            Arabeske.settings.setSelectedSymbol(null);
            Arabeske.canvas.mode = 0;
            // Run on the event thread, so the load does not race the program's own events.
            if (doc != null) Arabeske.loadFile(doc); else Arabeske.settings.refresh();
        });
    }

    /** The first component under c, depth first, of the given type that passes the test. */
    public static <T> T find(Container c, Class<T> type, Predicate<T> test) {
        for (Component k : c.getComponents()) {
            // A component is checked before its children, so the outermost match wins.
            if (type.isInstance(k) && test.test(type.cast(k))) return type.cast(k);
            if (k instanceof Container) {
                T found = find((Container) k, type, test);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits up to 60 s for a showing window that is, or holds, a T that passes the test; null if none. */
    public static <T> T awaitShown(Class<T> type, Predicate<T> test) throws InterruptedException {
        // 1200 tries of 50 ms each make the 60 s limit.
        for (int i = 0; i < 1200; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                // Hidden windows are skipped, so a dialog closed by an earlier test is not found
                // again.
                if (!w.isShowing()) continue;
                if (type.isInstance(w) && test.test(type.cast(w))) return type.cast(w);
                T part = find(w, type, test);
                if (part != null) return part;
            }
        }
        return null;
    }

    /** The program's tool (select control) of the given class. */
    static <T> T tool(Class<T> type) {
        // The first symbol of that class; if there is none, this is an assertion failure, never
        // null.
        for (Object o : Arabeske.settings.symbols)
            if (type.isInstance(o)) return type.cast(o);
        throw new AssertionError("no " + type.getSimpleName());
    }

    @BeforeClass
    public static void start() throws Exception {
        startProgram();
    }

    @Test
    public void sampleSurvivesSaveAndReload() throws Exception {
        assertTrue(Arabeske.loadFile(SAMPLE));
        // A fresh load leaves the document marked unchanged.
        assertFalse(Arabeske.settings.changed);
        String saved = Arabeske.serialize();
        for (String block : new String[] {"(Configuration", "(Node", "(Polar-link", "(Rectangular-link", "(Texture"}) {
            assertTrue(block + " missing in\n" + saved, saved.contains(block));
        }
        // SAMPLE has two nodes and one polar link.
        assertEquals(2, Arabeske.nodes.size());
        assertEquals(1, Arabeske.polarLinks.size());

        // Through the file: SaveThread writes the current path, ConfigLoader's reader reads it.
        File file = new File(Arabeske.getWorkingDir(), "roundtrip.ara");
        // SaveThread writes to the current file, so the file is set first.
        Arabeske.setCurrentFile(file.getAbsolutePath());
        SaveThread.saveFile();
        String written = TextFileReader.open(file).readAll().toString();
        assertTrue(Arabeske.loadFile(written));
        // The round trip through the file matches the in-memory serialize.
        assertEquals(saved, Arabeske.serialize());
    }

    @Test
    public void unknownBlockFailsTheLoad() {
        // An unknown block fails the load, and so does a root other than Arabeske.
        assertFalse(Arabeske.loadFile(
            "(Arabeske (Configuration (Symmetry p4) (Thickness 20) (Engrave 40)) (Bogus (X 1)))"));
        assertFalse(Arabeske.loadFile("(Nothing (Configuration (Symmetry p4)))"));
    }

    @Test
    public void entryBeforeAnEndMarkerIsApplied() throws Exception {
        // SAMPLE is loaded first and has Radius 500 and Engrave 40, so 450 and 60 can only come
        // from the load below.
        idle(SAMPLE);
        // each list ends with the end marker "()" right after its last entry
        assertTrue(Arabeske.loadFile("(Arabeske (Version 2.1.0)"
            + " (Configuration (Symmetry p4) (Thickness 20) (Engrave 60) ())"
            + " (Node (Index 1) (Primary) (Radius 450) ())"
            + " (Node (Index 2) (Secondary) (Radius 300))"
            + " (Polar-link (Start-node 1) (Start-angle 45.0) (End-node 2) (Target self) (End-angle 135.0) ())"
            + " (Rectangular-link (X-start -500) (Y-start 0) (X-end 500) (Y-end 250) ()))"));
        // Engrave 60 is stored as 0.6, the file value divided by 100.
        assertEquals(0.6, Arabeske.settings.engrave, 1e-9);
        String saved = Arabeske.serialize();
        // Each of these entries stands just before a () marker in the loaded text.
        for (String entry : new String[] {"(Engrave 60)", "(Radius 450)", "(End-angle 135.0)", "(Y-end 250)"}) {
            assertTrue(entry + " missing in\n" + saved, saved.contains(entry));
        }
    }

    /** Runs job on a thread of its own and closes the modal dialog with the given title that it shows. */
    private static void closeDialogOf(Thread job, String titleKey) throws Exception {
        // Started first: the job shows a modal dialog and blocks until it is closed.
        job.start();
        String title = I18n.loadBundle().getString(titleKey);
        JDialog dialog = awaitShown(JDialog.class, d -> title.equals(d.getTitle()));
        assertNotNull("no dialog " + title, dialog);
        final JDialog shownDialog = dialog;
        // Hidden on the event thread; hiding the modal dialog lets the job go on.
        SwingUtilities.invokeAndWait(() -> shownDialog.setVisible(false));
        // A wait bounded at 10 s, so a job that never returns cannot hang the test.
        job.join(10000);
    }

    @Test
    public void fileWithSyntaxErrorGivesTheDefaultDocument() throws Exception {
        idle(SAMPLE);
        // Written to disk, because ConfigLoader reads the current file.
        File broken = new File(Arabeske.getWorkingDir(), "broken.ara");
        // the Configuration block clears the document before the bad block stops the load
        Files.write(broken.toPath(),
            "(Arabeske (Configuration (Symmetry p6) (Thickness 5) (Engrave 5)) (Bogus (X 1)))".getBytes());
        Arabeske.setCurrentFile(broken.getAbsolutePath());
        closeDialogOf(new ConfigLoader(), "Error-ParsingErrorTitle");
        // After the failed load, the current path falls back to the working folder.
        assertEquals(Arabeske.getWorkingDir().getAbsolutePath(), Arabeske.currentPath);
        String shown = Arabeske.serialize();
        // p4 and no nodes: the default document, not the p6 of the broken file.
        assertTrue(shown, shown.contains("p4") && !shown.contains("(Node"));
        // the program goes on: a load works and gives the same default document
        assertTrue(Arabeske.loadFile("(Arabeske (Configuration (Symmetry p4) (Thickness 20) (Engrave 40)))"));
        assertEquals(shown, Arabeske.serialize());
    }

    @Test
    public void failedSaveLeavesTheDocumentModified() throws Exception {
        idle(SAMPLE);
        // Marked modified so the test can see that a failed save keeps the flag.
        Arabeske.settings.changed = true;
        // These folders do not exist, so the save fails with the file-not-found dialog.
        Arabeske.setCurrentFile(new File(Arabeske.getWorkingDir(), "no/such/dir/x.ara").getAbsolutePath());
        closeDialogOf(new SaveThread(), "Exception-Title-FileNotFound");
        assertTrue(Arabeske.settings.changed);
    }
}
