/*
 * Combo box that both sets and mirrors the display mode. Choosing an entry passes its mode letter
 * to the config panel. As an observer of ModeSelector, it selects the entry for the current mode
 * code and adds or removes the last entry, interlace, as that mode becomes available or not. Entry
 * positions and the letters 'b', 'p', 'h', 'f' and 'i' must match in both switches.
 */
package net.talleto.arabeske.config;

import javax.swing.JComboBox;

import net.talleto.arabeske.i18n.I18n;

class DisplayModeComboBox extends JComboBox implements java.util.Observer {

    /**
     * Positions follow the order in which the constructor adds the entries. Being constant
     * variables, they can serve as case labels.
     */
    private final int blueprintIndex = 0;
    private final int previewIndex = 1;
    private final int helpIndex = 2;
    private final int finalIndex = 3;
    private final int interlaceIndex = 4;

    public DisplayModeComboBox(final ConfigPanel configPanel) {
        super();
        addItem(I18n.loadBundle().getString("Config-Mode-Blueprint"));
        addItem(I18n.loadBundle().getString("Config-Mode-Preview"));
        addItem(I18n.loadBundle().getString("Config-Mode-Help"));
        addItem(I18n.loadBundle().getString("Config-Mode-Final"));
        addItem(I18n.loadBundle().getString("Config-Mode-Interlace"));
        addItemListener(new java.awt.event.ItemListener() {
          public void itemStateChanged(java.awt.event.ItemEvent evt) {
            switch (((javax.swing.JComboBox)evt.getSource()).getSelectedIndex()) {
              case blueprintIndex: configPanel.setMode('b'); break;
              case previewIndex: configPanel.setMode('p'); break;
              case helpIndex: configPanel.setMode('h'); break;
              case finalIndex: configPanel.setMode('f'); break;
              case interlaceIndex: configPanel.setMode('i'); break;
            }
          }
        });
    }

    public void update(java.util.Observable o, Object arg) {
      ModeSelector modeSelector = (ModeSelector)o;
      switch(modeSelector.getModeCode()) {
        case 'b':
          setSelectedIndex(blueprintIndex);
          break;
        case 'p':
          setSelectedIndex(previewIndex);
          break;
        case 'h':
          setSelectedIndex(helpIndex);
          break;
        case 'f':
          setSelectedIndex(finalIndex);
          break;
        case 'i':
          setSelectedIndex(interlaceIndex);
          break;
      }
      // The interlace entry sits last, at index 4, so a count of 5 tells whether it is present;
      // adding or removing it leaves the other indices unchanged.
      if (modeSelector.isModeEnabled('i') && getItemCount() != 5) {
        addItem(I18n.loadBundle().getString("Config-Mode-Interlace"));
      }
      if (!modeSelector.isModeEnabled('i') && getItemCount() == 5) {
        removeItem(I18n.loadBundle().getString("Config-Mode-Interlace"));
      }
    }

}
