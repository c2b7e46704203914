/*
 * Submenu whose fixed first item, on each click, appends a new SnapshotMenuItem after the
 * separator and earlier snapshots.
 */
package net.talleto.arabeske.config;

import javax.swing.JMenuItem;
import javax.swing.JSeparator;

import net.talleto.arabeske.i18n.I18n;

class SnapshotMenu extends javax.swing.JMenu {

  private JMenuItem addItem;
  private int counter = 1;

  {
    addItem = new JMenuItem(I18n.loadBundle().getString("Menu-Edit-SnapAdd"));
    addItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
	add(new SnapshotMenuItem(SnapshotMenu.this));
      }
    });
  }


  public SnapshotMenu() {
    super(I18n.loadBundle().getString("Menu-Edit-Snapshot"));
    add(addItem);
    add(new JSeparator());
  }

  /**
   * Returns the counter, then increments it, so snapshot items are numbered 1, 2, 3 in creation
   * order.
   */
  static int nextNumber(SnapshotMenu source) { return source.counter++;}

}
