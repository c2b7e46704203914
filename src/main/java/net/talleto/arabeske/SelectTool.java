/*
 * Provides the config select toggle. Pressing it makes this control the selected and active symbol
 * and puts the canvas into mode 100000; releasing it clears the selection and returns to mode 0,
 * and both cases then refresh the settings. createPanel has to run before setEnabled, setSelected
 * or syncState, because the toggle is null until then.
 */
package net.talleto.arabeske;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JToggleButton;

import net.talleto.arabeske.i18n.I18n;
import net.talleto.arabeske.util.SExpression;

// Represents the config select button
public class SelectTool implements SelectControl {
    private JToggleButton toggle = null;

    public JPanel
    createPanel() {
        JPanel panel = new JPanel();
        panel.add(
            toggle = new JToggleButton(I18n.loadBundle().getString("Config-Select"))
        );
        /* Wenn auf Toggle geklickt, so wird SelectControl dieses Objektes
         * zum aktuellen SelectControl erklärt.
         */
        toggle.addActionListener(
            new ActionListener() {
                // Captures the outer instance as a SelectControl so the settings calls receive
                // this tool.
                private final SelectControl control = SelectTool.this;

                public void
                actionPerformed(ActionEvent e) {
                    if(toggle.isSelected()) {
                        // Clears any selected control point before this tool becomes both the
                        // selected and the active symbol.
                        Arabeske.settings.setSelectedCp(null);
                        Arabeske.settings.setSelectedSymbol(control);
                        Arabeske.settings.setActiveSymbol(control);
                        // The mode must be set before refresh runs, because the controls
                        // check it in syncState.
                        Arabeske.canvas.mode = 100000;
                        Arabeske.settings.refresh();
                    } else {
                        // Leaving select mode clears both selections and resets the mode to 0, but
                        // leaves the active symbol unchanged.
                        Arabeske.settings.setSelectedCp(null);
                        Arabeske.settings.setSelectedSymbol(null);
                        Arabeske.canvas.mode = 0;
                        Arabeske.settings.refresh();
                    }
                }
            }
        );

        return panel;
    }

    public void
    setEnabled(boolean e) {
        toggle.setEnabled(e);
    }

    public void
    setSelected(boolean s) {
        toggle.setSelected(s);
    }

    public void
    reset() {
        // Only the mode changes here; the toggle's state is left as it is.
        Arabeske.canvas.mode = 100000;
    }

    public boolean
    syncState() {
        // In mode 100000 the toggle is usable and the kill button is disabled; in mode 100001 the
        // reverse holds. Every branch returns true, so this control never reports that it must be
        // deactivated.
        switch(Arabeske.canvas.mode) {
            case 100000:
                toggle.setEnabled(true);
                Arabeske.settings.killButton.setEnabled(false);
                return true;
            case 100001:
                toggle.setEnabled(false);
                Arabeske.settings.killButton.setEnabled(true);
                return true;
            default:
                /* Any other mode: deselect the toggle.
                 */
                setSelected(false);
                return true;
        }
    }

    public void
    onActivate() {
    }

    public void
    onShow() {
    }

    public void
    onHide() {
    }

    public boolean
    accepts(SExpression obj) {
        // This control never consumes a loaded list.
        return false;
    }

}
