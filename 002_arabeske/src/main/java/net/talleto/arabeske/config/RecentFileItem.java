/*
 * Menu entry for one recent file, labelled by file name. A click, if
 * Arabeske.confirmDiscard(false) allows, sets that absolute path as the file name and opens it.
 */
package net.talleto.arabeske.config;

import net.talleto.arabeske.Arabeske;

class RecentFileItem extends javax.swing.JMenuItem {

  private java.io.File file;

  public RecentFileItem(MostRecentlyUsedMenu owner, java.io.File theFile) {
    super();
    setText(theFile.getName());
    file = theFile;
    addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        if (Arabeske.confirmDiscard(false) == false) {
          return;
        }
        Arabeske.setFileName(RecentFileItem.this.getFile().getAbsolutePath());
        Arabeske.openFile(false);
      }
    });
  }

  public boolean matchesPath(String fileName) {
    // File.equals compares abstract paths, so a relative and an absolute name for one file count
    // as different.
    if (file.equals(new java.io.File(fileName))) {
      return true;
    }
    return false;
  }

  public String getPath() {
    return file.getAbsolutePath();
  }

  private java.io.File getFile() {
    return file;
  }

}
