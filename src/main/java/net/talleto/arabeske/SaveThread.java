/*
 * Writes the current document to Arabeske.currentPath on a background thread, then clears the wait
 * dialog's waiting state. saveFile marks the document unmodified only after a successful write.
 */
package net.talleto.arabeske;

import net.talleto.arabeske.i18n.I18n;
import net.talleto.arabeske.util.DataFileWriter;
import net.talleto.arabeske.util.ExceptionHandler;
import net.talleto.arabeske.util.WaitDialog;

/**
 * A thread class that saves a file.
 */
class SaveThread
    extends Thread
{
    public void run()
    {
        saveFile();
        WaitDialog.setWaiting(false);
    }
    
    protected static void saveFile()
    {
        // Correct filename extension:
        if(Arabeske.currentPath.indexOf(".ara") == -1)
        {
            // A path that contains .ara anywhere is left as it is; otherwise the extension is
            // appended, so scene becomes scene.ara.
            Arabeske.setCurrentFile(Arabeske.currentPath + ".ara");
        }
        
        try
        {
            DataFileWriter dfw = DataFileWriter.open(new java.io.File(Arabeske.currentPath));
            dfw.writeString(Arabeske.serialize());
            dfw.close();
        }
        catch(Exception e)
        {
            ExceptionHandler eh = new ExceptionHandler();
            eh.handle(I18n.loadBundle().getString("Saving-ErrorTitle"), e);
            // Returning here skips clearModified, so a failed save leaves the document marked
            // modified.
            return;
        }

        Arabeske.clearModified();
        Arabeske.fireStateChanged();
    }
}

/* EOF */
