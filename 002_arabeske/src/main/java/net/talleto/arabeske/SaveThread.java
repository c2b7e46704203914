/*
 * Writes the current drawing to Arabeske.file off the calling thread and clears the wait dialog
 * afterwards. save reports any failure through ErrorReporter and then returns before the drawing
 * is marked saved or the title is updated.
 */
package net.talleto.arabeske;

import net.talleto.arabeske.i18n.I18n;
import net.talleto.arabeske.util.ErrorReporter;
import net.talleto.arabeske.util.TextFileWriter;
import net.talleto.arabeske.util.WaitDialog;

/**
 * A kind of worker thread to save an arabeske file.
 */
class SaveThread extends Thread {
  public void run() {
      save();
    
    // Runs even when saving failed, because save catches every exception itself.
    WaitDialog.setWaiting(false);
  }
    
  protected static void save() {
        // Matches ".ara" anywhere in the name, so "x.ara.bak" is left unchanged.
        if (Arabeske.fileName.indexOf(".ara") == -1) {
            Arabeske.fileName = Arabeske.fileName +".ara";
        }
    try {
      TextFileWriter tfw = TextFileWriter.open(Arabeske.file);
      tfw.writeString(Arabeske.getFileContent());
      tfw.close();
    }
    catch (Exception ex) {
        ErrorReporter er = new ErrorReporter();
        er.report(I18n.loadBundle().getString("Saving-ErrorTitle"), ex);
        return;
    }

    // Reached only after the content was written and the writer closed.
    Arabeske.markSaved();
  
    Arabeske.updateTitle();
    }
}
