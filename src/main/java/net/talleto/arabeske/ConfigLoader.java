/*
 * Loads the configuration at Arabeske.currentPath on its own thread. It then either announces the
 * new state, or falls back to a built-in default configuration and reports a parsing error. The
 * wait dialog is cleared in each case.
 */
package net.talleto.arabeske;

import java.io.File;

import javax.swing.JOptionPane;

import net.talleto.arabeske.i18n.I18n;
import net.talleto.arabeske.util.ExceptionHandler;
import net.talleto.arabeske.util.TextFileReader;
import net.talleto.arabeske.util.WaitDialog;

class ConfigLoader extends Thread {

    public void run() {
        loadFile();
        WaitDialog.setWaiting(false);
    }

    private void loadFile() {
        StringBuffer text = new StringBuffer();
        try {
            // A read failure is reported and ends loading before Arabeske.loadFile is called; run
            // still clears the wait dialog afterwards.
            TextFileReader reader = TextFileReader.open(new File(Arabeske.currentPath));
            text = reader.readAll();
            reader.close();
        } catch (Exception e) {
            new ExceptionHandler().handle(I18n.loadBundle().getString("Loading-ErrorTitle"), e);
            return;
        }

        boolean loaded;
        try {
            loaded = Arabeske.loadFile(text.toString());
        } catch (RuntimeException e) {
            // Unbalanced brackets or malformed numbers count as a parsing error.
            loaded = false;
        }
        // Clearing the undo history prevents undo from stepping back into the document that was
        // replaced. A restored snapshot loads without this, so restoring stays undoable.
        Arabeske.undoManager.clear();
        if (loaded) {
            WaitDialog.setWaiting(false);
            Arabeske.fireStateChanged();
        } else {
            // Fallback document with p4 symmetry, thickness 20 and engrave 40, used when parsing
            // fails.
            Arabeske.loadFile("(Arabeske (Configuration (Symmetry p4) (Thickness 20) (Engrave 40)))");
            Arabeske.settings.upToDate = false;
            Arabeske.frame.setTitle(I18n.loadBundle().getString("Config-WindowTitle"));
            Arabeske.setCurrentFile(Arabeske.getWorkingDir().getAbsolutePath());
            Arabeske.canvas.redraw();

            // The wait dialog is dismissed before the modal error message, which blocks this
            // thread until the user closes it.
            WaitDialog.setWaiting(false);

            JOptionPane.showMessageDialog(Arabeske.frame, I18n.loadBundle().getString("Error-ParsingError"), I18n.loadBundle().getString("Error-ParsingErrorTitle"), JOptionPane.ERROR_MESSAGE);
        }

    }

}
