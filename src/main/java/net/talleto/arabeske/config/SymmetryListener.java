/*
 * Applies a new pick in the symmetry combo: the name is stored in the panel, the matching group is
 * looked up, every link is updated, the configuration is marked changed and drawing restarts.
 */
package net.talleto.arabeske.config;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

import net.talleto.arabeske.Adjustable;
import net.talleto.arabeske.Arabeske;
import net.talleto.arabeske.group.SymmetryGroup;

class SymmetryListener implements ItemListener {
  private final ConfigState panel;

  SymmetryListener(ConfigState panel) {
    this.panel = panel;
  }

  public void itemStateChanged(ItemEvent e) {
    // update group
    String symmetryName = ((JComboBox)e.getSource()).getSelectedItem().toString().trim();
    ConfigState.setSymmetryStatic(panel, symmetryName);
    panel.symmetryGroup = SymmetryGroup.forName(ConfigState.getSymmetryStatic(panel));
    for (int i = 0; i < Arabeske.linkList.size(); i++) {
      Adjustable current = (Adjustable) Arabeske.linkList.elementAt(i);
      current.update();
    }
    panel.changed = true;
    Arabeske.canvas.startDrawing();
  }
}
