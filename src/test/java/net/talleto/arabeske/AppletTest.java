/*
 * Starts the program as a browser starts an applet and checks that it runs restricted and follows
 * the applet life cycle. Init and start run on the event thread and must bring up both the frame
 * and the canvas window. In the File menu, the export submenu must be empty and disabled, and no
 * load or save item may open a dialog. Stop hides both windows and start shows them again.
 * Destroy, which comes only after stop and an idle wait, clears the applet flag and the static
 * settings.
 */
package net.talleto.arabeske;

import static org.junit.Assert.*;

import java.awt.Robot;
import java.awt.TextField;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import net.talleto.arabeske.i18n.I18n;

import org.junit.Test;

/** The applet start, as a browser runs it (needs a display; its own JVM, see the pom). */
public class AppletTest {

    @Test
    public void appletRunsRestrictedAndStopHidesItsWindows() throws Exception {
        final Arabeske applet = new Arabeske();
        SwingUtilities.invokeAndWait(() -> { applet.init(); applet.start(); });
        assertTrue(Arabeske.isApplet());
        // The applet's first child is an AWT TextField whose text reports the start.
        assertEquals("Applet ok.", ((TextField) applet.getComponent(0)).getText());
        Window canvasWindow = SwingUtilities.getWindowAncestor(Arabeske.canvas);
        assertTrue(Arabeske.frame.isShowing() && canvasWindow.isShowing());

        JMenu file = Arabeske.frame.getJMenuBar().getMenu(0);
        JMenu export = DocumentTest.find(file.getPopupMenu(), JMenu.class,
            m -> m.getText().equals(I18n.loadBundle().getString("Menu-File-Export")));
        assertEquals(0, export.getItemCount());
        assertFalse(export.isEnabled());
        // refused: no file chooser opens (a modal one would still run this test's next event)
        for (String key : new String[] {"Menu-File-Load", "Menu-File-Save", "Menu-File-SaveAs"}) {
            JMenuItem item = DocumentTest.find(file.getPopupMenu(), JMenuItem.class,
                m -> m.getText().equals(I18n.loadBundle().getString(key)));
            // The click runs as its own event. The empty invokeAndWait returns only after it, so
            // any dialog the click showed would already be showing when the windows are checked.
            SwingUtilities.invokeLater(item::doClick);
            SwingUtilities.invokeAndWait(() -> {});
            for (Window w : Window.getWindows())
                assertFalse(key, w instanceof JDialog && w.isShowing());
        }

        SwingUtilities.invokeAndWait(applet::stop);
        assertFalse(Arabeske.frame.isShowing() || canvasWindow.isShowing());
        SwingUtilities.invokeAndWait(applet::start);
        assertTrue(Arabeske.frame.isShowing() && canvasWindow.isShowing());

        SwingUtilities.invokeAndWait(applet::stop);
        new Robot().waitForIdle(); // the showing's paint and focus events still use the statics
        SwingUtilities.invokeAndWait(applet::destroy);
        assertFalse(Arabeske.isApplet());
        assertNull(Arabeske.settings);
    }
}
