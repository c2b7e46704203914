/*
 * Singleton observer that, on any notification, scans the global object list and leaves interlace
 * mode available only while no object reports isBezierEnabled. The scan stops at the first object
 * that does. The result reaches the settings' mode selector through setModeFlag.
 */
package net.talleto.arabeske.config;

import net.talleto.arabeske.Arabeske;
import net.talleto.arabeske.Drawable;

public class InterlaceObserver implements java.util.Observer {

  private static InterlaceObserver instance = null;
  private boolean interlaceEnabled = false;

  public static InterlaceObserver getInstance() {
    if (instance == null) {
      instance = new InterlaceObserver();
    }
    return instance;
  }

  private InterlaceObserver() {
  }

  public void update(java.util.Observable object, java.lang.Object param) {
    boolean interlaceEnabled = false;
    for (int i = 0; i < Arabeske.objects.size(); i++) {
      interlaceEnabled |= ((Drawable)Arabeske.objects.elementAt(i)).isBezierEnabled();
      if (interlaceEnabled) break;
    }
    Arabeske.settings.getModeSelector().setModeFlag('i', !interlaceEnabled);
  }

}
