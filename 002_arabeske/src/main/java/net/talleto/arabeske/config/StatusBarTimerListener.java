/*
 * Timer action that, while the panel is dirty, copies the observed status text and percent into
 * the panel's widgets, then clears the flag.
 */
package net.talleto.arabeske.config;

class StatusBarTimerListener implements java.awt.event.ActionListener {

  private final InfoPanel owner;

  private StatusBarTimerListener(InfoPanel owner) {
    this.owner = owner;
  }

  public void actionPerformed(java.awt.event.ActionEvent evt) {
    if (InfoPanel.isDirty(owner)) {
      InfoPanel.getStatusText(owner).setText(owner.status.getText());
      InfoPanel.getProgressBar(owner).setValue(owner.status.getPercent());
    }
    InfoPanel.setDirty(owner, false);
  }

  StatusBarTimerListener(InfoPanel owner, InfoPanelMarker marker) {
    this(owner);
  }

}
