/*
 * Observable holding a status text and a percent from 0 to 100 for progress display. Each setter
 * stores the value and calls notifyObservers, which reaches observers only when the argument
 * differed from the stored value, because setChanged is called just then.
 */
package net.talleto.arabeske.config;

import net.talleto.arabeske.i18n.I18n;

/**
 * A shared status model.
 */

public class CalculationStatus extends java.util.Observable {

    private String text = I18n.loadBundle().getString("StatusLine-Ready");
    private int percent = 0;
    private boolean changed = false;

    public void setText(String newText) {
      if (!text.equals(newText)) {
        changed = true;
      }
      // An empty text is replaced by the localized ready text, and any text change also resets the
      // percent to 0.
      if (newText.equals("")) {
        newText = I18n.loadBundle().getString("StatusLine-Ready");
      }
      text = newText;
      percent = 0;
      if (changed) {
        setChanged();
      }
      notifyObservers();
      changed = false;
    }

    public String getText() {
      return text;
    }

    public void setPercent(int newValue) {
      // Values outside 0..100 are ignored without notification.
      if (newValue < 0 || newValue > 100) return;
      if (newValue != percent) {
        changed = (newValue != percent);
      }
      percent = newValue;
      if (changed) {
        setChanged();
      }
      notifyObservers();
      changed = false;
    }

    public int getPercent() {
      return percent;
    }

    public String toString() {
      return "CalculationStatus: "+text+" "+percent+" %";
    }

}
