/*
 * Drives selection and Kill on a document with two nodes and a polar link. Synthetic mouse events
 * go to the canvas and to the element list. The checks cover the selected object, the panel the
 * properties window shows, and what Kill removes or keeps. Swing work runs on the event thread,
 * and after every test DocumentTest.idle resets the shared state.
 */
package net.talleto.arabeske.config;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import net.talleto.arabeske.Adjustable;
import net.talleto.arabeske.Arabeske;
import net.talleto.arabeske.DocumentTest;
import net.talleto.arabeske.Link;
import net.talleto.arabeske.PolarLinkTest;
import net.talleto.arabeske.i18n.I18n;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The select tool (canvas and element list), the properties window and Kill (needs a display). */
public class SelectKillTest {

    @BeforeClass
    public static void start() throws Exception {
        DocumentTest.startProgram();
    }

    @After
    public void idle() throws Exception {
        DocumentTest.idle(null);
    }

    /**
     * Returns a window of the type itself, or else searches its components. The filter casts to
     * JToggleButton, so a null text matches any button.
     */
    private static <T> T findInWindows(Class<T> type, String text) {
        for (Window w : Window.getWindows()) {
            if (type.isInstance(w)) return type.cast(w);
            T found = DocumentTest.find(w, type, k -> text == null || text.equals(((JToggleButton) k).getText()));
            if (found != null) return found;
        }
        throw new AssertionError("not found: " + type.getSimpleName() + " " + text);
    }

    /**
     * Sends a left-button mouse event of the given id straight to the component, without any real
     * mouse input.
     */
    private static void press(Component c, int id, int x, int y) {
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false,
                                       MouseEvent.BUTTON1));
    }

    @Test
    public void selectOnCanvasAndInListThenKill() throws Exception {
        final Link[] link = new Link[1];
        SwingUtilities.invokeAndWait(() -> {
            assertTrue(Arabeske.loadFile(PolarLinkTest.TWO_NODES));
            link[0] = (Link) Arabeske.polarLinks.lastElement();
            JToggleButton select = findInWindows(JToggleButton.class, I18n.loadBundle().getString("Config-Select"));
            // A button that is already selected is clicked off first, so the second click turns
            // the select tool on fresh.
            if (select.isSelected()) select.doClick();
            select.doClick();
            assertEquals(100000, Arabeske.canvas.mode);
        });
        // a point a fifth of the way along the link, nearer to it than to either node circle
        final double px = 0.8 * link[0].getStartX() + 0.2 * link[0].getEndX();
        final double py = 0.8 * link[0].getStartY() + 0.2 * link[0].getEndY();
        // Waits up to ten seconds until the canvas has a draw area and the link's geometry lies
        // within 0.001 of the point.
        for (int i = 0; i < 100 && (Arabeske.canvas.drawArea == null || link[0].distanceTo(px, py) > 0.001); i++)
            Thread.sleep(100);

        SwingUtilities.invokeAndWait(() -> {
            Rectangle r = Arabeske.canvas.drawArea;
            double scale = Arabeske.settings.symmetryGroup.viewHeight(Arabeske.canvas.getZoom());
            // The model point is mapped from the centre of the area, scaled by height over view
            // height, with y flipped because screen y grows downward. Worked example: a 600 × 600
            // area, view 2 and px 0.5 give x 300 + 0.5 × 600 / 2 = 450.
            int x = (int) Math.round(r.x + r.width / 2 + px * r.height / scale);
            int y = (int) Math.round(r.y + r.height / 2 - py * r.height / scale);
            press(Arabeske.canvas, MouseEvent.MOUSE_PRESSED, x, y);
            assertSame(link[0], Arabeske.settings.getSelectedCp());
            press(Arabeske.canvas, MouseEvent.MOUSE_RELEASED, x, y);
            // After the press has picked the link, the release leaves the canvas in mode 21.
            assertEquals(21, Arabeske.canvas.mode);
            SelectedObjectWindow window = findInWindows(SelectedObjectWindow.class, null);
            assertSame(link[0].getPanel(), window.selectedPanel);

            // picking in the element list: the first node, then the link again
            JList list = ConfigState.getSymbolList(Arabeske.settings);
            // The list holds nodes and links, and row 0 is the first node.
            Adjustable node = (Adjustable) Arabeske.linkList.elementAt(0);
            Rectangle cell = list.getCellBounds(0, 0);
            // The click lands 2 pixels inside the row's cell.
            press(list, MouseEvent.MOUSE_CLICKED, cell.x + 2, cell.y + 2);
            assertSame(node, Arabeske.settings.getSelectedCp());
            assertSame(node.getPanel(), window.selectedPanel);
            // Kill keeps a node that a link uses
            Arabeske.settings.killButton.doClick();
            assertTrue(Arabeske.nodes.contains(node));
            // The link's row is taken from the link list, which the element list shows in the same
            // order.
            int row = Arabeske.linkList.indexOf(link[0]);
            cell = list.getCellBounds(row, row);
            press(list, MouseEvent.MOUSE_CLICKED, cell.x + 2, cell.y + 2);
            assertSame(link[0], Arabeske.settings.getSelectedCp());

            // Kill removes the selected link
            assertTrue(Arabeske.settings.killButton.isEnabled());
            Arabeske.settings.killButton.doClick();
            // Killing the link removes it from both lists and clears both the selection and the
            // panel shown.
            assertFalse(Arabeske.polarLinks.contains(link[0]));
            assertFalse(Arabeske.linkList.contains(link[0]));
            assertNull(Arabeske.settings.getSelectedCp());
            assertNull(window.selectedPanel);
        });
    }

    @Test
    public void killMarksTheDocumentChanged() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            assertTrue(Arabeske.loadFile(PolarLinkTest.TWO_NODES));
            Link link = (Link) Arabeske.polarLinks.lastElement();
            // The mode is set directly, and refresh makes the window follow it without a button
            // click.
            Arabeske.canvas.mode = 100000;
            Arabeske.settings.refresh();
            Arabeske.settings.setSelectedCp(link);
            // The flag is still false right after the load, so the true value at the end comes
            // from the kill.
            assertFalse(Arabeske.settings.changed);
            Arabeske.settings.killButton.doClick();
            assertFalse(Arabeske.polarLinks.contains(link));
            // New, Open and Quit ask before they drop the kill
            assertTrue(Arabeske.settings.changed);
        });
    }
}
