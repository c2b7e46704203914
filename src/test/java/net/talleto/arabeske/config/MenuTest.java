/*
 * Runs the config window's menus as a user would. Items are clicked on the event thread, and the
 * dialog each one opens is awaited and answered there. Loads that run on a ConfigLoader thread are
 * awaited by joining that thread, then the serialized document is compared. Every test first sets
 * a known document through DocumentTest.idle, because all tests share the program's static state.
 */
package net.talleto.arabeske.config;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import net.talleto.arabeske.Arabeske;
import net.talleto.arabeske.DocumentTest;
import net.talleto.arabeske.canvas.CanvasFrame;
import net.talleto.arabeske.exporter.FileExporter;
import net.talleto.arabeske.i18n.I18n;

import org.junit.BeforeClass;
import org.junit.Test;

/** The config window's menus, used as a user does: the item is clicked, its dialog answered. */
public class MenuTest {

    /**
     * Menu and item labels are looked up in the same bundle the window uses, so the tests match it
     * in any locale.
     */
    private static final ResourceBundle BUNDLE = I18n.loadBundle();
    /**
     * A small document with no nodes or links, loaded to make a following open or undo visible as
     * a change.
     */
    private static final String EMPTY = "(Arabeske (Configuration (Symmetry p6) (Thickness 30) (Engrave 50)))";

    @BeforeClass
    public static void start() throws Exception {
        DocumentTest.startProgram();
    }

    /**
     * Returns the first showing window of the given type, or null when none shows.
     */
    private static <T> T showing(Class<T> type) {
        for (Window w : Window.getWindows())
            if (w.isShowing() && type.isInstance(w)) return type.cast(w);
        return null;
    }

    /** The menu of the config window's bar with the given label key. */
    private static JMenu menu(String key) {
        JMenuBar bar = showing(ConfigActions.class).getJMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++)
            if (BUNDLE.getString(key).equals(bar.getMenu(i).getText())) return bar.getMenu(i);
        throw new AssertionError("no menu " + key);
    }

    /**
     * Null entries, which JMenu returns for separators, are skipped.
     */
    private static JMenuItem item(JMenu menu, String label) {
        for (int i = 0; i < menu.getItemCount(); i++)
            if (menu.getItem(i) != null && label.equals(menu.getItem(i).getText())) return menu.getItem(i);
        throw new AssertionError("no item " + label);
    }

    /** Clicks item on the event thread; answer gets the first dialog part of that type that shows. */
    private static <T extends Component> void click(JMenuItem item, Class<T> type, Consumer<T> answer)
            throws Exception {
        // invokeLater is used because a modal dialog keeps doClick from returning until it is
        // answered, so invokeAndWait here would hang.
        SwingUtilities.invokeLater(item::doClick);
        T part = DocumentTest.awaitShown(type, p -> true);
        assertNotNull("no dialog after " + item.getText(), part);
        // The answer runs on the event thread, since it touches Swing components.
        SwingUtilities.invokeAndWait(() -> answer.accept(part));
    }

    /** Waits until the program shows doc, as loaded by its background thread. */
    private static void await(String doc) throws Exception {
        // the item's action has started the loader once the event thread is past it
        SwingUtilities.invokeAndWait(() -> { });
        // Loader threads are found by class name, and each is given up to two minutes to finish.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if ("net.talleto.arabeske.ConfigLoader".equals(t.getClass().getName())) t.join(120000);
        assertEquals(doc, Arabeske.serialize());
    }

    @Test
    public void startShowsTheConfigWindowWithItsMenusAndTheCanvas() {
        JMenuBar bar = showing(ConfigActions.class).getJMenuBar();
        String[] keys = {"Menu-File", "Menu-Edit", "Menu-Prefs", "Menu-Help"};
        assertEquals(keys.length, bar.getMenuCount());
        for (int i = 0; i < keys.length; i++) assertEquals(BUNDLE.getString(keys[i]), bar.getMenu(i).getText());
        assertNotNull(showing(CanvasFrame.class));
    }

    @Test
    public void newAsksBeforeItDropsChanges() throws Exception {
        DocumentTest.idle(DocumentTest.SAMPLE);
        String sample = Arabeske.serialize();
        JMenuItem item = item(menu("Menu-File"), BUNDLE.getString("Menu-File-New"));
        // Marking the document as changed makes New ask before it drops the changes.
        Arabeske.settings.changed = true;
        click(item, JOptionPane.class, pane -> pane.setValue(JOptionPane.CANCEL_OPTION));
        // The empty task flushes the event queue, so the rest of the item's action has run before
        // the check.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(sample, Arabeske.serialize());
        // Answering no drops the changes: nodes and links are emptied and the changed flag is
        // cleared.
        click(item, JOptionPane.class, pane -> pane.setValue(JOptionPane.NO_OPTION));
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(0, Arabeske.nodes.size());
        assertEquals(0, Arabeske.linkList.size());
        assertFalse(Arabeske.settings.changed);
    }

    @Test
    public void saveAsOpenAndRecentFileGoThroughTheFile() throws Exception {
        DocumentTest.idle(DocumentTest.SAMPLE);
        String sample = Arabeske.serialize();
        File file = new File(Files.createTempDirectory("menu").toFile(), "menu.ara");
        JMenu fileMenu = menu("Menu-File");
        click(item(fileMenu, BUNDLE.getString("Menu-File-SaveAs")), JFileChooser.class, fc -> {
            fc.setSelectedFile(file);
            fc.approveSelection();
        });
        ConfigActions frame = showing(ConfigActions.class);
        // The title ends with the file's path once the save is done; the loop polls it for up to
        // 60 seconds (1200 × 50 ms).
        for (int i = 0; i < 1200 && !frame.getTitle().endsWith(file.getAbsolutePath()); i++) Thread.sleep(50);
        assertTrue(frame.getTitle().endsWith(file.getAbsolutePath()));

        DocumentTest.idle(EMPTY);
        click(item(fileMenu, BUNDLE.getString("Menu-File-Load")), JFileChooser.class, fc -> {
            fc.setSelectedFile(file);
            fc.approveSelection();
        });
        await(sample);

        DocumentTest.idle(EMPTY);
        // The saved file is now the first recent entry, labelled with its bare name.
        JMenuItem recent = Arabeske.settings.recentFilesMenu.getItem(0);
        assertEquals(file.getName(), recent.getText());
        SwingUtilities.invokeAndWait(recent::doClick);
        await(sample);
    }

    @Test
    public void undoAndRedoItemsFollowTheUndoManager() throws Exception {
        DocumentTest.idle(DocumentTest.SAMPLE);
        String sample = Arabeske.serialize();
        JMenu edit = menu("Menu-Edit");
        JMenuItem undo = item(edit, BUNDLE.getString("Menu-Edit-Undo"));
        JMenuItem redo = item(edit, BUNDLE.getString("Menu-Edit-Redo"));
        // The item is built while SAMPLE is loaded; clicking it later restores that document as
        // one undoable step, as the redo check at the end confirms.
        SnapshotMenuItem snapshot = new SnapshotMenuItem(new SnapshotMenu());
        DocumentTest.idle(EMPTY);
        // Clearing the history means that only the snapshot click can enable undo.
        Arabeske.undoManager.clear();
        assertFalse(undo.isEnabled());
        SwingUtilities.invokeAndWait(snapshot::doClick);
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());

        SwingUtilities.invokeAndWait(undo::doClick);
        assertFalse(sample.equals(Arabeske.serialize()));
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());
        SwingUtilities.invokeAndWait(redo::doClick);
        assertEquals(sample, Arabeske.serialize());
        assertTrue(undo.isEnabled());
    }

    @Test
    public void exportItemWritesTheChosenFile() throws Exception {
        DocumentTest.idle(DocumentTest.SAMPLE);
        Arabeske.settings.setMode('f');
        // Exporter 1 is the one whose output the test checks as PostScript, and it is reached
        // through the Export submenu by its format name.
        FileExporter eps = (FileExporter) Arabeske.exporters.elementAt(1);
        // The exporter becomes ready after the switch to mode f; the loop waits for it for up to
        // 60 seconds.
        for (int i = 0; i < 600 && !eps.canExport(); i++) Thread.sleep(100);
        File file = new File(Files.createTempDirectory("menu").toFile(), "menu.eps");
        JMenu export = (JMenu) item(menu("Menu-File"), BUNDLE.getString("Menu-File-Export"));
        click(item(export, eps.formatName()), JFileChooser.class, fc -> {
            fc.setSelectedFile(file);
            fc.approveSelection();
        });
        String text = "";
        // The file is written in the background and may exist only in part, so the loop polls for
        // up to 20 seconds until it ends with %%EOF.
        for (int i = 0; i < 400 && !text.endsWith("%%EOF\n"); i++) {
            Thread.sleep(50);
            text = file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
        }
        assertTrue(text.startsWith("%!PS") && text.endsWith("%%EOF\n"));
    }
}
