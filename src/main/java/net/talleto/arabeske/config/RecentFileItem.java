package net.talleto.arabeske.config;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

/**
 * Menu entry that reopens one file. The label shows only the file name, while the full path is
 * kept for reopening.
 */
class RecentFileItem extends javax.swing.JMenuItem {

  private final MostRecentlyUsedMenu owner;

  private java.io.File file;

  public RecentFileItem (MostRecentlyUsedMenu owner, File file) {
    super();
    this.owner = owner;
    setText (file.getName ());
    this.file = file;
    addActionListener (new ActionListener () {
      public void actionPerformed (ActionEvent ae) {
        // If the user declines to discard the current document, nothing is opened. A save runs
        // on this thread, so it is written before the current path changes below.
        if (! net.talleto.arabeske.Arabeske.confirmDiscard (true))
          return;
        net.talleto.arabeske.Arabeske.setCurrentFile (getFile (RecentFileItem.this).getAbsolutePath ());
        net.talleto.arabeske.Arabeske.openFile (false);
        }
      });
    }

  public boolean matchesFile (String filename) {
    // Compares pathnames without resolving them, so a relative and an absolute path to one file
    // don't match.
    return file.equals (new File (filename));
    }

  /**
   * Returns the filename.
   * @return Absolute path
   */
  public String getFilePath () {
    return file.getAbsolutePath ();
    }

  static File getFile (RecentFileItem item) {
    return item.file;
    }

  }
