/*
 * Menu of recently opened files, newest first. The entries vector and the menu's items share one
 * order, so the same index names the same item in both. addRecentFile moves or inserts a path at
 * the top, keeps at most maxEntries, and saves the configuration. toConfigString and
 * loadFromConfig write and read the list as a Most-Recently-Used block of hex-encoded absolute
 * paths.
 */
package net.talleto.arabeske.config;

import net.talleto.arabeske.Arabeske;
import net.talleto.arabeske.i18n.I18n;
import net.talleto.arabeske.util.TokenTree;

public class MostRecentlyUsedMenu extends javax.swing.JMenu implements javax.swing.event.ChangeListener {

  /** Holds value of property maxEntries. */
  private int maxEntries = 5;

  private java.util.Vector entries = new java.util.Vector(maxEntries);


  private final static int mruKey = TokenTree.keywordId("Most-Recently-Used");

  public MostRecentlyUsedMenu() {
    super(I18n.loadBundle().getString("Menu-File-MRU"));
    setEnabled(false);
  }

  public void stateChanged(javax.swing.event.ChangeEvent evt) {
    addRecentFile((String)evt.getSource());
  }

  public void addRecentFile(String fileName) {
    setEnabled(true);
    RecentFileItem item = null;
    java.util.Enumeration e = entries.elements();
    while (e.hasMoreElements()) {
      RecentFileItem cur = (RecentFileItem)e.nextElement();
      // A path already listed is taken out first, so it returns at the top and never appears
      // twice.
      if (cur.matchesPath(fileName)) {
        entries.removeElement(cur);
        remove(cur);
        break;
      }
    }
    // With 5 entries, the oldest, at index 4, is dropped from both the vector and the menu before
    // the new item goes in at index 0.
    if (entries.size() == maxEntries) {
      entries.removeElementAt(maxEntries-1);
      remove(maxEntries-1);
    }
    item = new RecentFileItem(this, new java.io.File(fileName));
    insert(item, 0);
    entries.insertElementAt(item, 0);
    Arabeske.config.save();
  }


  public String toConfigString() {
    StringBuffer result = new StringBuffer();
    result.append("    (Most-Recently-Used\n");
    java.util.Enumeration e = entries.elements();
    while (e.hasMoreElements()) {
      RecentFileItem cur = (RecentFileItem)e.nextElement();
      result.append("        ");
      result.append(TokenTree.toHex(cur.getPath()));
      result.append("\n");
    }
    result.append("    )\n");
    return result.toString();
  }

  public boolean loadFromConfig(String configText) {
    if (!Arabeske.firstToken(configText).equalsIgnoreCase("Most-Recently-Used")) {
      return false;
    }
    configText = Arabeske.skipToken(configText);
    String temp = new String("");
    // Each following token is read as one hex path until firstToken yields an empty string; items
    // are appended, so file order is kept.
    while (!(temp = Arabeske.firstToken(configText)).equals("")) {
      RecentFileItem item = null;
      configText = Arabeske.skipToken(configText);
      item = new RecentFileItem(this, new java.io.File(TokenTree.fromHex(temp)));
      add(item);
      entries.addElement(item);
      setEnabled(true);
    }
    return true;
  }
}
