package net.talleto.arabeske.config;

import java.util.Observable;
import java.util.Observer;

import net.talleto.arabeske.Adjustable;
import net.talleto.arabeske.Arabeske;

/**
 * Singleton
 * enables the 'i' mode option only while no link is a Bezier curve
 */
public class InterlaceObserver implements Observer {
  private static InterlaceObserver instance = null;

  private boolean changed = false;

  /**
   * singleton only
   */
  public static InterlaceObserver getInstance() {
    if (instance == null) {
      instance = new InterlaceObserver();
    }
    return instance;
  }

  private InterlaceObserver() {
  }

  /**
   * check status of objects
   */
  public void update(Observable o, Object arg) {
    boolean anyBezier = false;
    // An empty link list leaves anyBezier false, which enables interlace mode.
    for (int i = 0; i < Arabeske.linkList.size(); i++) {
      // Every element of linkList must be an Adjustable, or the cast throws ClassCastException.
      Adjustable current = (Adjustable) Arabeske.linkList.elementAt(i);
      // stop at the first Bezier link
      anyBezier |= current.hasBezier();
      if (anyBezier) {
        break;
      }
    }
    // Arabeske.settings must exist before the first notification.
    Arabeske.settings.getModeState().setOption('i', !anyBezier);
  }
}
