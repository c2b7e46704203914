/*
 * Observable singleton for one update check at a time. getInstance creates it and starts an
 * UpdateCheckThread, and starts another whenever the thread field is null. setStatus clears that
 * field on status 2 or 3, so a request after a finished or failed check runs a fresh one, while a
 * request during a running check reuses it. Observers are notified on the checking thread.
 */
package net.talleto.arabeske.config;

import net.talleto.arabeske.i18n.I18n;

class UpdateInfo extends java.util.Observable {

  private static UpdateInfo instance = null;
  /* 0 = connecting, 1 = connected, 2 = finished, 3 = failed */
  private int status = 0;
  private Thread thread = null;
  private String message = "";

  private UpdateInfo() {
  }

  public static synchronized UpdateInfo getInstance() {
    if (instance == null) {
      instance = new UpdateInfo();
      instance.thread = new UpdateCheckThread(instance);
      instance.thread.start();
    }
    else if (instance.thread == null) {  /* Check not running ? */
      instance.thread = new UpdateCheckThread(instance);
      instance.thread.start();
    }
    return instance;
  }

  protected void setStatus(int newStatus) {
    status = newStatus;
    switch (status) {
      case 2:
      case 3:
        thread = null;
        break;
    }
    setChanged();
    notifyObservers();
  }

  protected void setMessage(String message) {
    this.message = message;
  }

  /**
   * Maps each status to localized text, except status 2, which yields the downloaded message.
   */
  protected String getStatusText() {
    String result = "";
    switch(status) {
      case 0:
        result = I18n.loadBundle().getString("Update-Status-Connecting");
        break;
      case 1:
        result = I18n.loadBundle().getString("Update-Status-Connected");
        break;
      case 2:
        result = message;
        break;
      case 3:
        result = I18n.loadBundle().getString("Update-Status-Failed");
        break;
    }
    return result;
  }

}
