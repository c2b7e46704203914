package net.talleto.arabeske.prefs;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import net.talleto.arabeske.Arabeske;
import net.talleto.arabeske.i18n.I18n;
import net.talleto.arabeske.util.DecimalField;
import net.talleto.arabeske.util.SExpression;
import net.talleto.arabeske.util.ScaledDecimalField;
import net.talleto.arabeske.util.SelectAllOnFocus;

/**
* Class for preferrences regarding the display of visual and textfield elements.
* This is the first tab added by the PrefsManager.
* Changes made here are stored through the preferences manager.
* The configuration file chunk is written by toConfigString and read by load.
*/

public class DisplayPrefs implements PrefsTab {
   /** Utility reference to the prefrences manager that has instantiated this object */
   private PrefsManager manager;
   /** Container for the rest of the GUI elements in this class */
   private JPanel panel;
   /** User control for the linear step of the ruler guide lines */
   private ScaledDecimalField linearStepField;
   /** User control for sensitivity of object selection in the canvas */
   private ScaledDecimalField sensitivityField;
   /** User control for the angular step of the ruler guide lines */
   private DecimalField angularStepField;
   /** The checkbox to turn the canvas display of the grid On and Off */
   private JCheckBox gridCheckBox;
   /** The checkbox to on/off the auto-selection in textfields */
   private JCheckBox autoselectCheckBox;
   /** Popup for antialias modes */
   private JComboBox antiAliasCombo;
   /** Keyword for Display elements in the configuration file */
   private static final int displayKey = SExpression.keywordCode("display");
   /** Keyword for storing wysiwyg representation in the configuration file */
   private static final int wysiwygKey = SExpression.keywordCode("wysiwyg");
   /** Keyword for storing visibility of ruler guide lines in the configuration file */
   private static final int gridVisibleKey = SExpression.keywordCode("grid-visible");
   /** Keyword for storing linear increment for ruler guide lines in the configuration file */
   private static final int gridLinearStepKey = SExpression.keywordCode("grid-linear-step");
   /** Keyword for storing angular increment for ruler guide lines in the configuration file */
   private static final int gridAngularStepKey = SExpression.keywordCode("grid-angular-step");
   /** Keyword for ruler guide color selection */
   private static final int gridColourKey = SExpression.keywordCode("grid-colour");
   /** Keyword for storing sensitivity preference in the configuration file */
   private static final int selectionSensitivityKey = SExpression.keywordCode("selection-sensitivity");
   /** Keyword for storing text field autoselect preferrence in the configuration file */
   private static final int textfieldAutoselectKey = SExpression.keywordCode("textfield-autoselect");
   /** Colour picker button for the grid colour */ 
   private static JButton gridColourButton;
   
   /** Antialiasing mode: 0 = off, 1 = on, 2 = auto */
   private int antiAliasMode = 2;

   /**
    * Keyword for storing the antialiasing mode in the configuration file.
    */
   private static final int antialiasingKey = SExpression.keywordCode("antialiasing");

   public String getTabName() {
      return I18n.loadBundle().getString("Prefs-Display-TabName");
   }
   
   /** Listener for the autoselect checkbox */
   private ActionListener autoselectListener = new ActionListener() {
                     // setAutoselect also sets the checkbox to the state it already has.
                     // setSelected fires no ActionEvent, so this listener is not re-entered.
                     public void actionPerformed(ActionEvent event) {
         setAutoselect(autoselectCheckBox.isSelected());
         // Every toggle rewrites the whole configuration file.
         Arabeske.preferences.saveSettings();
      }
                  };

   /** Listener for the grid checkbox */
   private ActionListener gridListener = new ActionListener() {
                     public void actionPerformed(ActionEvent event) {
         // The grid flag lives in the preferences object and not in the document settings.
         // Clearing modified after the save keeps this toggle from marking the document as
         // changed.
         Arabeske.preferences.gridVisible = gridCheckBox.isSelected();
         Arabeske.preferences.saveSettings();
         Arabeske.settings.upToDate = false;
         Arabeske.canvas.redraw();
      }
                  };

   /** Listener for the button to choose a color for drawing the grid */
   private ActionListener colourListener = new ActionListener() {
                   public void actionPerformed(ActionEvent event) {
                   // showDialog returns null when the user cancels. The dialog opens on the colour
                   // currently in use.
                   Color colour = JColorChooser.showDialog(gridColourButton, I18n.loadBundle().getString("Prefs-Display-ColorDialog"), Arabeske.preferences.gridColour);
                   if (colour != null) {

                       // The mean of the three channels (0..255) picks a readable label colour.
                       // For example, yellow (255,255,0) gives 170 > 127, so the text is black.
                       int grayscale = (colour.getRed() + colour.getGreen () + colour.getBlue()) / 3;

                       gridColourButton.setBackground(colour);
                       Arabeske.preferences.gridColour = colour;
                       if (grayscale > 127) {
                           gridColourButton.setForeground(Color.black);
                       } else {
                           gridColourButton.setForeground(Color.white);
                       }
                       Arabeske.settings.upToDate = false;
                       Arabeske.canvas.redraw();
                   }
                   // This runs even when the dialog was cancelled, so a cancel still rewrites the
                   // file.
                   Arabeske.preferences.saveSettings();
               }
               };

   /** Item listener for the antialiasing selection popup */
   private ItemListener antiAliasListener = new ItemListener() {
      public void itemStateChanged(ItemEvent event) {
         // The mode is found by matching the item text against the same I18n strings used to fill
         // the combo. Text that matches none of them leaves the mode unchanged.
         if (((JComboBox)event.getSource()).getSelectedItem().toString().equals(I18n.loadBundle().getString("Prefs-Display-AA-On"))) {
            antiAliasMode = 1;
         } else if (((JComboBox)event.getSource()).getSelectedItem().toString().equals(I18n.loadBundle().getString("Prefs-Display-AA-Off"))) {
            antiAliasMode = 0;
         } else if (((JComboBox)event.getSource()).getSelectedItem().toString().equals(I18n.loadBundle().getString("Prefs-Display-AA-Auto"))) {
            antiAliasMode = 2;
         }
         // Saving happens on every item event, including the deselect event of the old item.
         Arabeske.preferences.saveSettings();
         Arabeske.settings.upToDate = false;
         Arabeske.canvas.redraw();
      }
   };

   /** Constructor */
   public DisplayPrefs(PrefsManager prefsmgr) {
      manager = prefsmgr;  
      
      panel = new JPanel();
      panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));
      
      JPanel grid = new JPanel();
      grid.setLayout(new BoxLayout(grid,BoxLayout.Y_AXIS));
      grid.setBorder(new TitledBorder(I18n.loadBundle().getString("Prefs-Display-Grid")));
      
      JPanel checkBoxPane = new JPanel();
      gridCheckBox = new JCheckBox(I18n.loadBundle().getString("Prefs-Display-GridDisplayed"));
      gridCheckBox.addActionListener(gridListener);
      gridCheckBox.setSelected(false);
      checkBoxPane.add(gridCheckBox);
      
      gridColourButton = new JButton(I18n.loadBundle().getString("Prefs-Display-GridColour"));
      gridColourButton.addActionListener(colourListener);
      // The button shows (and toConfigString stores) the colour in use, black until loaded.
      gridColourButton.setBackground(manager.gridColour);
      gridColourButton.setForeground(Color.white);
      checkBoxPane.add(gridColourButton);
      
      grid.add(checkBoxPane);
      
      JPanel linearStep = new JPanel();
      linearStep.add(new JLabel(I18n.loadBundle().getString("Prefs-Display-GridLinear")));
      // When no document settings exist yet, edits only change the displayed value. getValue then
      // reads 0.
      linearStepField = new ScaledDecimalField (4) {
                               public void applyValue(double val) {
            if (Arabeske.settings != null) {
               Arabeske.settings.gridLinearStep = val;
            }
            setDisplayValue(val);
         }
         
         public void commit() {
            Arabeske.preferences.saveSettings();
         }
         public double getValue() {
            if (Arabeske.settings != null) {
               return Arabeske.settings.gridLinearStep;
            } else {
               return 0;
            }
         }         
      };
      // Placeholder until resetDefaults and load set real values.
      linearStepField.setDisplayValue(0);
      linearStep.add(linearStepField);
      grid.add(linearStep);

      JPanel angularStep = new JPanel();
      angularStep.add(new JLabel(I18n.loadBundle().getString("Prefs-Display-GridAngular")));
      angularStepField = new DecimalField(4) {
         public void setValue(double val) {
            if (Arabeske.settings != null) {
               Arabeske.settings.gridAngularStep = val;
            }
            showValue(val);
         }
         
         public void commit() {
            Arabeske.preferences.saveSettings();
         }
         
         public double getValue() {
            if (Arabeske.settings != null) {
               return Arabeske.settings.gridAngularStep;
            } else {
               return 0;
            }            
         }
      };
      angularStepField.showValue(0);
      angularStep.add(angularStepField);
      grid.add(angularStep);

      panel.add(grid);
      
      JPanel selectionSensitivityPanel = new JPanel();
      selectionSensitivityPanel.add(new JLabel(I18n.loadBundle().getString("Prefs-Display-Sensitivity")));
      sensitivityField = new ScaledDecimalField(4) {
         public void applyValue(double val) {
            if (Arabeske.settings != null) {
               Arabeske.settings.selectionSensitivity = val;
            }
            setDisplayValue(val);
         }
         
         public void commit() {
            Arabeske.preferences.saveSettings();
         }

         public double getValue() {
            if (Arabeske.settings != null) {
               return Arabeske.settings.selectionSensitivity;
            } else {
               return 0;
            }            
         }
      };
      sensitivityField.setDisplayValue(0);
      selectionSensitivityPanel.add(sensitivityField);
      panel.add(selectionSensitivityPanel);

      JPanel autoselectPanel = new JPanel();
      autoselectCheckBox = new JCheckBox();
      autoselectCheckBox.addActionListener(autoselectListener);
      autoselectPanel.add(new JLabel(I18n.loadBundle().getString("Prefs-Display-Autoselect")));
      autoselectPanel.add(autoselectCheckBox);
      panel.add(autoselectPanel);
      
      JPanel antiAliasPanel = new JPanel();
      antiAliasCombo = new JComboBox();
      antiAliasCombo.addItem(I18n.loadBundle().getString("Prefs-Display-AA-On"));
      antiAliasCombo.addItem(I18n.loadBundle().getString("Prefs-Display-AA-Off"));
      antiAliasCombo.addItem(I18n.loadBundle().getString("Prefs-Display-AA-Auto"));
      // Auto is selected before the listener is attached. Otherwise construction would fire a save
      // and a canvas refresh while the tab is only half built.
      antiAliasCombo.setSelectedItem(I18n.loadBundle().getString("Prefs-Display-AA-Auto"));
      antiAliasMode = 2;
      antiAliasCombo.addItemListener(antiAliasListener);
      antiAliasPanel.add(new JLabel(I18n.loadBundle().getString("Prefs-Display-AA-Name")));
      antiAliasPanel.add(antiAliasCombo);
      panel.add(antiAliasPanel);
      
      // This must run last, because it needs every field created above.
      resetDefaults();
   }
   
   public JPanel getPanel() {
      return panel;
   }

   /** Sets the GUI checkbox for the autoselect preference and the associated static flag */
   private void setAutoselect(boolean flag) {
      autoselectCheckBox.setSelected(flag);
      // The static flag is read by SelectAllOnFocus for all text fields, not just those in this
      // tab.
      SelectAllOnFocus.selectOnFocus = flag;
   }

   /** Sets the GUI field and the setting for the grid linear step (value given in thousandths) */
   private void setGridLinearStep(int val) {
      // The value is in thousandths, so 10 becomes 0.01. applyValue also sets settings.gridLinearStep
      // once the settings exist.
      double step = (double)val / 1000;
      linearStepField.applyValue(step);
   }

   /** Sets the GUI field for the selection sensitivity and the associated setting value */
   private void setSelectionSensitivity(int val) {
      if (Arabeske.settings != null) {
         // The setting gets the scaled value (30 becomes 0.03), but the field text gets the raw
         // 30.
         Arabeske.settings.selectionSensitivity = (double)val / 1000;
      }
      sensitivityField.setText(String.valueOf(val));
   }

   /** Sets the GUI field and the setting for the grid angular step */
   private void setGridAngularStep(double val) {
      if (Arabeske.settings != null) {
         Arabeske.settings.gridAngularStep = val;
      }
      angularStepField.showValue(val);
   }

   public int getAntiAliasMode() {
      return antiAliasMode;
   }

   /**
    * setSelectedItem fires antiAliasListener, which derives the mode again from the item text,
    * saves and refreshes. Values outside 0..2 change the stored mode but not the combo.
    */
   private void setAntiAliasMode(int val) {
      antiAliasMode = val;
      switch (val) {
      case 0:
         antiAliasCombo.setSelectedItem(I18n.loadBundle().getString("Prefs-Display-AA-Off"));
         break;
      case 1:
         antiAliasCombo.setSelectedItem(I18n.loadBundle().getString("Prefs-Display-AA-On"));
         break;
      case 2:
         antiAliasCombo.setSelectedItem(I18n.loadBundle().getString("Prefs-Display-AA-Auto"));
         break;
      }
   }
   
   /**
   * Recreate a Configuration file chunk with the display preferences
   * @return  A String containing the individual parts for this part of the preferences
   * @see PrefsManager#toSettingsString */
   public String toConfigString() {
      String temp = new String("");
      temp += "    (Display\n";
      temp += "        (Grid-Visible " + Arabeske.preferences.gridVisible + ")\n";
      // The step is written in thousandths as a double, so 0.01 is written as "10.0". load parses
      // it as a double for that reason.
      temp += "        (Grid-Linear-Step " + Arabeske.settings.gridLinearStep * 1000 + ")\n";
      temp += "        (Grid-Angular-Step " + Arabeske.settings.gridAngularStep + ")\n";

      // Masking drops the alpha byte. toHexString writes no leading zeros or prefix, so black is
      // written as "0", which load reads back in base 16.
      int rgb = gridColourButton.getBackground().getRGB() & 0x00FFFFFF;
      temp += "        (Grid-Colour " + Integer.toHexString(rgb) + ")\n";

      // The cast truncates: 0.0305 is written as 30. This keeps the value readable by
      // Integer.parseInt in load.
      temp += "        (Selection-Sensitivity " + (int)(Arabeske.settings.selectionSensitivity * 1000) + ")\n";
      temp += "        (TextField-Autoselect " + SelectAllOnFocus.selectOnFocus + ")\n";

      temp += "        (AntiAliasing ";
      // Writes the same words that load accepts, case-insensitively.
      switch (antiAliasMode) {
      case 0:
         temp += "Off)\n";
         break;
      case 1:
         temp += "On)\n";
         break;
      case 2:
         temp += "Auto)\n";
         break;
      }

      temp += "    )\n";
      return temp; 
   }
   
   /**
   * Resets the display preferences to some (more or less) sensible default values. */
   public void resetDefaults() {
      setGridLinearStep(10);
      setGridAngularStep(2.5);
      setAutoselect(true);
      setSelectionSensitivity(30);
   }
   
   /**
   * Processing of one SExpression chunk from an Arabeske configuration file. If the chunk 
   * is not part of the display preferences, return false.
   * @return True only when the SExpression is actually processed - false on all other cases */
   public boolean load(SExpression exp) {
      // Returning false lets PrefsManager offer the section to the next tab.
      if (!exp.isType(displayKey)) {
         return false;
      }
      
      SExpression next = exp.getRight();
      while (next != null) {
         if (next.isEmpty()) {
            break;
         }
         SExpression setting = next.getLeft();
         // Advancing before the try ensures that continue in the catch still moves on to the next
         // setting.
         next = next.getRight();
         SExpression value = setting.getRight();
         // Each setting is checked on its own. A parse error in one value skips only that setting.
         try {
            if (setting.isType(gridVisibleKey)) {
               // Anything other than "true", in any case, reads as false.
               boolean flag = Boolean.valueOf(value.getSymbol());
               // setSelected fires no ActionEvent, so loading does not trigger a save.
               manager.gridVisible = flag;
               gridCheckBox.setSelected(flag);
            }
            if (setting.isType(gridLinearStepKey)) {
               // The stored value may carry a fraction such as "10.0". Parsing as a double and
               // truncating to int accepts both forms.
               setGridLinearStep((int)Double.parseDouble(value.getSymbol()));
            }
            if (setting.isType(gridAngularStepKey)) {
               setGridAngularStep(Double.parseDouble(value.getSymbol()));
            }
            if (setting.isType(gridColourKey)) {
               // The hex is expected without a prefix. new Color(int) ignores the top byte, so the
               // colour is always opaque.
               int colour = Integer.parseInt(value.getSymbol().toLowerCase().trim(), 16);
               Color c = new Color(colour);
               int grayscale = (c.getRed() + c.getGreen () + c.getBlue()) / 3;
               gridColourButton.setBackground(c);
               manager.gridColour = c;
               if (grayscale > 127) {
                   gridColourButton.setForeground(Color.black);
               } else {
                   gridColourButton.setForeground(Color.white);
               }
            }
            if (setting.isType(selectionSensitivityKey)) {
               // This must be a plain integer; text like "30.0" throws, and the setting is
               // skipped.
               setSelectionSensitivity(Integer.parseInt(value.getSymbol()));
            }
            if (setting.isType(textfieldAutoselectKey)) {
               SelectAllOnFocus.selectOnFocus = Boolean.valueOf(value.getSymbol());
               autoselectCheckBox.setSelected(SelectAllOnFocus.selectOnFocus);
            }
            if (setting.isType(antialiasingKey)) {
               // A word other than on, off or auto leaves the mode unchanged.
               String aamode = value.getSymbol().toLowerCase().trim();
               if (aamode.equals("on")) {
                  setAntiAliasMode(1);
               } else if (aamode.equals("off")) {
                  setAntiAliasMode(0);
               } else if (aamode.equals("auto")) {
                  setAntiAliasMode(2);
               }
            }
         } catch (Exception e) {
            continue;
         }
      }
      
      // The result is true for any display section, even if every setting in it failed.
      return true;
   }
}
