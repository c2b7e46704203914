/*
 * Tests that preference values round-trip through the settings file and the preferences window,
 * all on the one shared `Arabeske.preferences` instance of a program started once for the class.
 * Values are put in with `parseSettings` on an s-expression, written with `saveSettings` or by a
 * click in the window, and read back from `arabeske.cfg` with `loadSettings` or straight from the
 * in-memory fields. After each test `DEFAULTS` is parsed and saved again, so later tests and the
 * file start from the same values whatever order JUnit picks.
 */
package net.talleto.arabeske.prefs;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.RenderingHints;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import net.talleto.arabeske.Arabeske;
import net.talleto.arabeske.DocumentTest;
import net.talleto.arabeske.i18n.I18n;
import net.talleto.arabeske.util.DecimalField;
import net.talleto.arabeske.util.SExpression;
import net.talleto.arabeske.util.SelectAllOnFocus;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Preferences: applied values go to arabeske.cfg and come back on the next load (needs a display). */
public class PrefsTest {

    /**
     * Settings that `defaults()` puts back after every test; the file keeps grid steps and
     * sensitivity on a scale of their own, which the round-trip test traces.
     */
    private static final String DEFAULTS = "(Arabeske-Prefs (Display (Grid-Visible false) (Grid-Linear-Step 10.0)"
        + " (Grid-Angular-Step 2.5) (Grid-Colour 0) (Selection-Sensitivity 30) (TextField-Autoselect true)"
        + " (AntiAliasing Auto)) (Files (File-Extension false)) (Messages (Canvas-Msg-Leak true)))";

    /**
     * Runs once before the first test, so every test shares one started program and its static
     * state.
     */
    @BeforeClass
    public static void start() throws Exception {
        DocumentTest.startProgram();
    }

    @After
    public void defaults() {
        // The assertion makes a malformed `DEFAULTS` fail the test it follows, instead of leaving
        // stale values behind for the next one.
        assertTrue(Arabeske.preferences.parseSettings(new SExpression(DEFAULTS)));
        Arabeske.preferences.saveSettings();
    }

    @Test
    public void appliedValuesSurviveSaveAndLoad() throws Exception {
        PrefsManager prefs = Arabeske.preferences;
        // The `Version` entry sits next to the sections and must not stop the other entries from
        // being read.
        assertTrue(prefs.parseSettings(new SExpression("(Arabeske-Prefs (Version 2.1.0)"
            + " (Display (Grid-Visible true) (Grid-Linear-Step 20.0) (Grid-Angular-Step 5.0) (Grid-Colour 12ab34)"
            + " (Selection-Sensitivity 40) (TextField-Autoselect false) (AntiAliasing On))"
            + " (Files (File-Extension true)) (Messages (Canvas-Msg-Leak false)))")));
        prefs.saveSettings();
        String file = new String(Files.readAllBytes(new File(Arabeske.getWorkingDir(), "arabeske.cfg").toPath()),
            StandardCharsets.UTF_8);
        // The file content is the failure message, so a mismatch shows what was written.
        assertTrue(file, file.contains("(Grid-Colour 12ab34)") && file.contains("(Canvas-Msg-Leak false)"));

        // other values in memory (parsing would save them at once), then read the file again
        prefs.gridVisible = false;
        prefs.gridColour = Color.black;
        Arabeske.settings.gridLinearStep = 0.01;
        Arabeske.settings.gridAngularStep = 2.5;
        Arabeske.settings.selectionSensitivity = 0.03;
        SelectAllOnFocus.selectOnFocus = true;
        prefs.setAutoExtension(false);
        Arabeske.messageFlags.setFlag("Canvas-Msg-Leak", true);
        // These values come only from the file, because every field was changed in memory just
        // before.
        assertTrue(prefs.loadSettings());

        assertTrue(prefs.gridVisible);
        assertEquals(new Color(0x12ab34), prefs.gridColour);
        // The file value is scaled down by 1000 in memory, so 20.0 becomes 0.02 and 40 sensitivity
        // becomes 0.04, while the angular step of 5.0 stays 5.0.
        assertEquals(0.02, Arabeske.settings.gridLinearStep, 1e-9);
        assertEquals(5.0, Arabeske.settings.gridAngularStep, 1e-9);
        assertEquals(0.04, Arabeske.settings.selectionSensitivity, 1e-9);
        assertFalse(SelectAllOnFocus.selectOnFocus);
        // `AntiAliasing On` maps to the forced-on rendering hint, not to `Auto`.
        assertEquals(RenderingHints.VALUE_ANTIALIAS_ON, prefs.getAntiAliasHint());
        assertTrue(prefs.isAutoExtension());
        assertFalse(Arabeske.messageFlags.getFlag("Canvas-Msg-Leak"));
    }

    @Test
    public void leavingTheAngularStepFieldKeepsItsValue() throws Exception {
        assertTrue(Arabeske.preferences.parseSettings(new SExpression("(Arabeske-Prefs (Display (Grid-Angular-Step 2.25)))")));
        // `invokeAndWait` runs the block on the event thread and returns only when it ends, so the
        // assertion after it sees the applied value; a failed assertion inside comes back out as
        // an `InvocationTargetException` and still fails the test.
        SwingUtilities.invokeAndWait(() -> {
            // The predicate accepts any field, so the first `DecimalField` in the display panel is
            // taken; the "2.2" check below confirms it is the angular-step field.
            DecimalField field = DocumentTest.find(Arabeske.preferences.displayTab.getPanel(), DecimalField.class, k -> true);
            assertEquals("2.2", field.getText());
            // The field shows 2.25 rounded to one decimal; applying that unchanged text must keep
            // 2.25 and not store the rounded 2.2.
            field.applyText();
        });
        assertEquals(2.25, Arabeske.settings.gridAngularStep, 1e-9);
    }

    @Test
    public void entryBeforeAnEndMarkerIsRead() {
        // Each section ends with an empty list `()`, and the entry just before that marker must
        // still take effect.
        assertTrue(Arabeske.preferences.parseSettings(new SExpression("(Arabeske-Prefs"
            + " (Display (Grid-Visible false) (AntiAliasing On) ()) (Files (File-Extension true) ())"
            + " (Messages (Canvas-Msg-Leak false) ()))")));
        assertEquals(RenderingHints.VALUE_ANTIALIAS_ON, Arabeske.preferences.getAntiAliasHint());
        assertTrue(Arabeske.preferences.isAutoExtension());
        assertFalse(Arabeske.messageFlags.getFlag("Canvas-Msg-Leak"));
    }

    /**
     * Depth-first search for a label with the given text whose next sibling in the same container
     * is a check box; it returns that box, or null if nothing matches.
     */
    private static JCheckBox messageBox(Container c, String label) {
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof JLabel && label.equals(((JLabel) children[i]).getText())
                    && children[i + 1] instanceof JCheckBox) {
                return (JCheckBox) children[i + 1];
            }
            // Labels and check boxes are Swing containers too, so the walk enters every component,
            // and the first match in depth-first order wins.
            if (children[i] instanceof Container) {
                JCheckBox found = messageBox((Container) children[i], label);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void switchedOffMessageCanBeAllowedAgain() throws Exception {
        Arabeske.messageFlags.setFlag("Canvas-Msg-Leak", false);
        SwingUtilities.invokeAndWait(() -> {
            JTabbedPane tabs = (JTabbedPane) Arabeske.preferences.getFrame().getContentPane().getComponent(0);
            assertEquals(3, tabs.getTabCount());
            // The label text comes from the i18n bundle under the flag's key, so the lookup
            // matches whatever locale the bundle loads.
            JCheckBox box = messageBox(tabs, I18n.loadBundle().getString("Canvas-Msg-Leak"));
            assertFalse(box.isSelected());
            box.doClick();
        });
        // No `saveSettings` call happens here, so the file checked next must have been written by
        // the click itself.
        assertTrue(Arabeske.messageFlags.getFlag("Canvas-Msg-Leak"));
        String file = new String(Files.readAllBytes(new File(Arabeske.getWorkingDir(), "arabeske.cfg").toPath()),
            StandardCharsets.UTF_8);
        assertTrue(file, file.contains("(Canvas-Msg-Leak true)"));
    }
}
