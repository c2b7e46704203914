/*
 * Writes one checkbox's state into the owning tab's message flag table under the setting name it
 * holds, then saves the preferences at once.
 */
package net.talleto.arabeske.prefs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

import net.talleto.arabeske.Arabeske;

class MessageToggleListener implements ActionListener
{
  String  settingName;
  private final MessagesPrefsTab owner;
  MessageToggleListener(MessagesPrefsTab owner) { this.owner = owner; }
  public void setSettingName(String s) { settingName = s; }
  public void actionPerformed(ActionEvent e) {
    JCheckBox checkBox = (JCheckBox)e.getSource();
    MessagesPrefsTab.getSettings(owner)
      .setFlag(settingName, checkBox.isSelected());
    Arabeske.preferences.saveSettings();
  }
}
