/*
 * Shows one checkbox per entry in the message flag table and keeps boxes and flags in step both
 * ways. Clicks go out through a MessageToggleListener per box, while stateChanged updates a box
 * when its flag changes elsewhere. The panel is built on the first getPanel call and then cached.
 * Flags are saved and loaded as a (Messages (tag value) ...) block.
 */
package net.talleto.arabeske.prefs;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.talleto.arabeske.Arabeske;
import net.talleto.arabeske.i18n.I18n;
import net.talleto.arabeske.util.SExpression;

public class MessagesPrefsTab implements PrefsTab, ChangeListener
{
  private JPanel		    panel;
  /**
   * Taken from Arabeske.messageFlags when the tab object is created.
   */
  private FlagTable             settings    = Arabeske.messageFlags;
  /**
   * Maps each tag to its checkbox. It is filled by getPanel and read by stateChanged.
   */
  private Hashtable		checkBoxes  = new Hashtable();

  private static final int      messagesKey = SExpression.keywordCode("Messages");

  public String getTabName() {
    return I18n.loadBundle().getString("Prefs-Messages-TabName");
  }
  
  public MessagesPrefsTab() {
    if (settings != null)
      settings.addChangeListener(this);
  }

  public JPanel getPanel()
  {
    Iterator		i;
    JPanel		p;
    JCheckBox	checkBox;
    String		tag;
    // Later calls return the cached panel, so checkboxes are created only once.
    if (panel != null) return panel;
    panel = new JPanel();
	
    GridBagConstraints  gbc;
    GridBagLayout       gbl;
    gbl   = new GridBagLayout(); gbc = new GridBagConstraints();
    gbc.gridheight  = 1;
    gbc.gridwidth   = GridBagConstraints.REMAINDER;
    panel.setLayout(gbl);

    MessageToggleListener listener;
    i   = settings.keySet().iterator();
    while (i.hasNext())
    {
      p     = new JPanel();
      tag   = (String)i.next();
      // The flag's tag is also the resource key for its label.
      p.add(new JLabel(I18n.loadBundle().getString(tag)));
      checkBox  = new JCheckBox();
      checkBox.setSelected(((Boolean)settings.get(tag)).booleanValue());
      listener  = new MessageToggleListener(this);
      listener.setSettingName(tag);
      checkBox.addActionListener(listener);
      checkBoxes.put(tag, checkBox);
      p.add(checkBox);
      gbl.setConstraints(p, gbc);
      panel.add(p);
    }

    gbc.gridheight=GridBagConstraints.REMAINDER;gbc.weighty=1;
    p   = new JPanel();
    gbl.setConstraints(p, gbc);
    panel.add(p);

    reset();
    return panel;
  }

  public String toConfigString() {
    String		r;
    String		tag;
    Boolean		v;
    Iterator	keys;
    r = new String("");
    r = r.concat("    (Messages\n");
    keys    = settings.keySet().iterator();
    while (keys.hasNext())
    {
      tag = (String)keys.next();
      // Every flag is written, also before getPanel has built its checkbox, so a message
      // switched off stays off across restarts.
      v = (Boolean)settings.get(tag);
      r = r.concat("        ("+tag+" "+v+")\n");
    }
    r = r.concat("    )\n");
    return r;
  }

  public void reset() { }

  public void stateChanged(ChangeEvent e) {
    JCheckBox   	checkBox;
    String		tag	= (String)e.getSource();
    // The event source is the changed flag's tag. Before getPanel has run, no box is found and
    // nothing changes.
    checkBox  = (JCheckBox)checkBoxes.get(tag);
    if (checkBox != null)
      checkBox.setSelected(((Boolean)settings.get(tag)).booleanValue());
  }

  public boolean load(SExpression node) {
    Boolean			newV;
    // Returns false and reads nothing when the node is not a Messages block.
    if (!node.isType(messagesKey)) return false;
    SExpression fields = node.getRight();
    SExpression value;
    while (fields != null) {
      if (fields.isEmpty()) break;
      SExpression field = fields.getLeft();
      fields  = fields.getRight();
      value   = field.getRight();
      try {
        newV  = Boolean.valueOf(value.getSymbol());
        // Each entry's own symbol names the flag. For example (tag false) clears it, and any value
        // other than "true" also gives false.
        settings.setFlag(field.getSymbol(), newV.booleanValue());
      } catch (Exception e) {}
    }
    return true;
  }

  /**
   * Gives MessageToggleListener access to the private flag table.
   */
  static FlagTable getSettings(MessagesPrefsTab tab) {
    return tab.settings;
  }
}
