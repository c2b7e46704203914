/*
 * Contract for one preferences tab: its title, its panel, and saving to or loading from
 * S-expression text.
 */
package net.talleto.arabeske.prefs;

import javax.swing.JPanel;

import net.talleto.arabeske.util.SExpression;

public interface PrefsTab {
  
  String getTabName();

  public JPanel         getPanel();

  public String         toConfigString();

  public boolean        load(SExpression sexpr);
}
