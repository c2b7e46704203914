/*
 * Keeps a submenu of up to five recently opened paths, newest first. addRecentFile, called
 * directly or through stateChanged, moves a known path to the top or inserts a new one, drops the
 * oldest when the list is full, and then saves the preferences. The items vector holds the menu's
 * entries in the same order, so every change touches both. toConfigString writes the paths
 * hex-encoded, and loadFromConfig appends them back in that order.
 */
package net.talleto.arabeske.config;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.talleto.arabeske.Arabeske;
import net.talleto.arabeske.i18n.I18n;
import net.talleto.arabeske.util.SExpression;

public class MostRecentlyUsedMenu extends JMenu implements ChangeListener {

  private int maxItems = 5;
  private Vector items = new Vector (maxItems);
  private static final int mruKey = SExpression.keywordCode ("Most-Recently-Used");

  /**
   * The menu stays disabled until a path is added or loaded.
   */
  public MostRecentlyUsedMenu () {
    super (I18n.loadBundle ().getString ("Menu-File-MRU"));
    setEnabled (false);
    }

  /**
   * ChangeListener interface.
   * @see javax.swing.event.ChangeListener
   */
  public void stateChanged (ChangeEvent e) {
    // The event source must be the path String, or the cast fails.
    addRecentFile ((String) e.getSource ());
    }

  /**
   * Adds a filename to the MRU menu.  If the file was already on the menu, it gets placed
   * at the top instead.
   */
  public void addRecentFile (String path) {
    setEnabled (true);

    RecentFileItem current = null;
    for (Enumeration e = items.elements(); e.hasMoreElements(); /* */) {
      RecentFileItem item = (RecentFileItem)e.nextElement();
      if (item.matchesFile (path)) {
        current = item;
        break;
        }
      }
    
    // Removing the old entry first moves a re-opened path to the top instead of listing it twice.
    if (current != null) {
      items.removeElement (current);
      remove (current);
      }
    
    // When the list is full, the entry at the end is the oldest one; removing it by index works
    // only because items and the menu entries are in the same order.
    if (items.size () == maxItems) {
      items.removeElementAt (maxItems - 1);
      remove (maxItems - 1);
      }
    current = new RecentFileItem (this, new File (path));
    insert (current, 0);
    items.insertElementAt (current,0);
    Arabeske.preferences.saveSettings ();
    }

  /**
  * Returns a string for storage in the config file.
  */
  public String toConfigString () {
    StringBuffer result = new StringBuffer ();
    result.append ("    (Most-Recently-Used\n");
    for (Enumeration e = items.elements(); e.hasMoreElements(); /* */) {
      RecentFileItem item = (RecentFileItem)e.nextElement();
      result.append ("        ").append (SExpression.toHex (item.getFilePath ())).append ("\n");
      }
    result.append ("    )\n");
    return result.toString ();
    }

  public boolean loadFromConfig (SExpression expr) {
    // Returns false and changes nothing unless expr is the Most-Recently-Used form; the walk stops
    // at the list's end or at an empty node.
    if (! expr.isType (mruKey)) return false;
    SExpression current = expr.getRight ();
    while (current != null) {
      if (current != null && current.isEmpty ()) break;
      RecentFileItem rfi = new RecentFileItem (this, new File (SExpression.fromHex (current.getSymbol ())));
      add (rfi);
      items.addElement (rfi);
      setEnabled (true);
      current = current.getRight ();
      }
    return true;
    }

  }
