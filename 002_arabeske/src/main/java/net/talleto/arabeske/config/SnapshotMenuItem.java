package net.talleto.arabeske.config;

import java.text.DateFormat;
import java.util.Date;

import javax.swing.JMenuItem;

import net.talleto.arabeske.Arabeske;

class SnapshotMenuItem extends JMenuItem {
  private String snapshot;

  public SnapshotMenuItem(SnapshotMenu owner) {
    super();
    // The label is the number and the local time, e.g. "3 - " followed by the time.
    setText(Integer.toString(SnapshotMenu.nextNumber(owner)) + " - " + DateFormat.getTimeInstance().format(new Date(System.currentTimeMillis())));
    addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        Arabeske.restoreSnapshot(snapshot);
      }
    });
    // The snapshot is taken last; the listener reads the field only on click, so it sees the
    // stored value.
    snapshot = Arabeske.createSnapshot();
  }

}
