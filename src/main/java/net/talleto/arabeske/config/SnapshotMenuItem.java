package net.talleto.arabeske.config;

import java.text.DateFormat;
import java.util.Date;

import javax.swing.JMenuItem;

import net.talleto.arabeske.Arabeske;

class SnapshotMenuItem extends JMenuItem implements SnapshotHandler {
  private String snapshot;

  public SnapshotMenuItem(SnapshotMenu owner) {
    super();
    // The label is the number and the local time, e.g. "3 - " followed by the time.
    setText(Integer.toString(SnapshotMenu.nextNumber(owner)) + " - " + DateFormat.getTimeInstance().format(new Date(System.currentTimeMillis())));
    addActionListener(new RestoreSnapshotAction(this));
    // The snapshot is taken last; the action reads the field only on click, so it sees the
    // stored value.
    snapshot = Arabeske.serialize();
  }

  public String getSnapshot() { return snapshot; }

}
