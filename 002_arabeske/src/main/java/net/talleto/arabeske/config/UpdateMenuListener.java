/*
 * On each click, gets the shared UpdateInfo, starting a check unless one runs, and registers the
 * dialog from UpdateDialog.display as observer.
 */
package net.talleto.arabeske.config;

class UpdateMenuListener implements java.awt.event.ActionListener {

  private final UpdateMenuItem owner;

  private UpdateMenuListener(UpdateMenuItem item) {
    owner = item;
  }

  public void actionPerformed(java.awt.event.ActionEvent evt) {
    UpdateInfo info = UpdateInfo.getInstance();
    info.addObserver(UpdateDialog.display(info));
  }

  UpdateMenuListener(UpdateMenuItem item, UpdateMenuMarker marker) {
    this(item);
  }

}
