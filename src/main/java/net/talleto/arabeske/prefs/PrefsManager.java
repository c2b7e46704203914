package net.talleto.arabeske.prefs;

import java.awt.Color;
import java.awt.RenderingHints;
import java.io.File;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

import net.talleto.arabeske.Arabeske;
import net.talleto.arabeske.i18n.I18n;
import net.talleto.arabeske.util.DataFileWriter;
import net.talleto.arabeske.util.ExceptionHandler;
import net.talleto.arabeske.util.SExpression;
import net.talleto.arabeske.util.TextFileReader;

/**
* Class to handle the Preferences window and the loading and saving
* of the preferences in the arabeske.cfg file.
* Adding a new tab to the preferences GUI can be done from here.
* @see PrefsTab */

public class PrefsManager {

   /**
    * These defaults stay in effect until a configuration file sets them.
    */
   public boolean gridVisible = false;
   public Color gridColour = Color.black;
   
   /** User interface element for selecting and changing the preferences */
   private JFrame frame = null;
   /** List of all the tabs in the preferences frame window */
   private Vector tabs = null;
   protected DisplayPrefs displayTab;
   private MessagesPrefsTab messagesTab;
   /** Full file path name of the Arabeske configuration file */
   private String configPath = "";
   /** Keyword for main Arabeske preferences group in the configuration file */
   private static final int preferencesKey = SExpression.keywordCode("Arabeske-Prefs");
   /** Keyword for Arabeske configuration version in the configuration file */
   private static final int versionKey = SExpression.keywordCode("version");
   
   /** Constructor */
   public PrefsManager() {
      try {
         // If the working directory cannot be resolved, configPath stays "". Saving and loading
         // then use that path.
         configPath = new File(Arabeske.getWorkingDir(), "arabeske.cfg").getAbsolutePath();
      } catch (Exception e) {
      }
      tabs = new Vector(10);
      // This order sets the tab order, the order of sections in the file, and which tab is offered
      // a section first.
      tabs.add(displayTab = new DisplayPrefs(this));
      tabs.add(new FilesPrefsTab());
      tabs.add(messagesTab = new MessagesPrefsTab());
      // Only the first instance reads the file. Later instances keep the defaults.
      if (Arabeske.messageFlags == null) {
         /* Load settings from file only while Arabeske.messageFlags is not set */
         loadSettings();
      }
   }
   
   /** Get a Swing frame with the preference tabs in it */
   public JFrame getFrame() {
      if (frame == null) {
         frame = new JFrame(I18n.loadBundle().getString("Prefs-Title"));
         JTabbedPane tabPane = new JTabbedPane();
         for (int i=0; i<tabs.size(); i++) {
            PrefsTab tab = (PrefsTab)tabs.elementAt(i);
            tabPane.addTab(tab.getTabName(), tab.getPanel());
         }
         frame.getContentPane().add(tabPane);
         // The window is hidden rather than disposed, so the same frame and tab panels are reused
         // on the next call.
         frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
         frame.addWindowListener(new HideOnCloseListener(frame));
      }
      return frame;
   }
   
   /** Stores the actual settings in the arabeske.cfg file thru the toSettingsString method */ 
   public void saveSettings() {
      /* settings are not saved while Arabeske.isApplet() reports true */
      if (Arabeske.isApplet()) {
         // While isApplet reports true, changes stay in memory only.
         return;
      }
   
      try {
         // The file is rewritten in full on each save.
         DataFileWriter cfgfile = DataFileWriter.open(new File(configPath));
         cfgfile.writeString(toSettingsString());
         cfgfile.close();
      } catch (Exception exc) { 
         new ExceptionHandler().handle(I18n.loadBundle().getString("Prefs-Storage-ErrorTitle"), exc);
      }
   }
   
   /** Whether the exporters append the file-name extension (Files tab) */
   private boolean autoExtension = false;

   public boolean isAutoExtension() {
      return autoExtension;
   }

   public void setAutoExtension(boolean flag) {
      autoExtension = flag;
   }

   public boolean loadSettings() {
      return loadFromFile(configPath);
   }
   
   /**
   * Loads the given settings file, scans it, and then applies the settings and parameters
   * through the preference tabs.
   * @return True when loading and setting the configuration parameters went ok
   *              In other case, false is returned. */
   protected boolean loadFromFile(String filepath) {
      // A missing or unreadable file leaves this buffer empty, and the empty text is parsed as
      // usual.
      StringBuffer text = new StringBuffer();
      try {
         TextFileReader cfgFile = TextFileReader.open(new File(filepath));
         text = cfgFile.readAll();
         cfgFile.close();
      } catch (Exception exc) {
      }

      return parseSettings(new SExpression(text.toString()));
   }

   /**
   * Attempt to handle a SExpression as part of the Arabeske preferences SEx file.
   * @return True when processing of the preferences went ok. False in any other case when handling
   *         of the data went wrong. */
   public boolean parseSettings(SExpression exp) {
      // The first element of the file must be the Arabeske-Prefs list.
      if (!exp.getLeft().isType(preferencesKey)) {
         return false;
      }
      
      SExpression next = exp.getLeft().getRight();
      while (next != null) {
         SExpression section = next.getLeft();
         next = next.getRight();
         // An empty section marks the end of the list.
         if (section.isEmpty()) {
            break; // at end of this list
         }

         if (section.isType(versionKey)) {
            continue;
         }

         boolean processed = false;

         // The first tab that accepts a section wins. Later tabs and the extras never see it.
         for (int i=0; i<tabs.size(); i++) {
            PrefsTab tab = (PrefsTab)tabs.elementAt(i);
            processed = tab.load(section);
            if (processed) {
               break;
            }
         }

         if (Arabeske.settings != null) {
            if (!processed) {
               processed = Arabeske.settings.recentFilesMenu.loadFromConfig(section);
            }
         }

         if (!processed) { // unknown section
            // Parsing stops at the first unknown section. Sections before it are already applied,
            // but the modified reset and the refresh below are skipped.
            return false;
         }
      }
      if (Arabeske.settings != null) {
         Arabeske.settings.upToDate = false;
      }
      Arabeske.canvas.redraw();
      return true;
   }

   /**
   * Recreate a Configuration file with the settings of all preference tabs,
   * the Arabeske version and the additional settings extras. This method is used
   * by saveSettings to write the arabeske.cfg file.
   * @return Complete Textual String of settings as should be written to the arabeske.cfg file */
   public String toSettingsString() {
      String temp = new String("");
      temp += "(Arabeske-Prefs \n";
      
      temp += "    (Version " + 
              Arabeske.getAppVersion() + ")\n";
      
      for (int i=0; i< tabs.size() ; i++) {
         temp += ((PrefsTab)tabs.elementAt(i)).toConfigString();
      }
      // Arabeske.settings must be set before saving, because the extras are always appended.
      temp += Arabeske.settings.recentFilesMenu.toConfigString();

      return temp+")\n";
   }
   
   /**
    * Without a display tab, antialiasing is off. In auto mode (2) it follows the wysiwyg setting.
    */
   public Object getAntiAliasHint() {
       if (displayTab == null) {
           return RenderingHints.VALUE_ANTIALIAS_OFF;
       }
       switch (displayTab.getAntiAliasMode()) {
       case 0:
           return RenderingHints.VALUE_ANTIALIAS_OFF;
       case 1:
           return RenderingHints.VALUE_ANTIALIAS_ON;
       case 2:
           if (Arabeske.settings.isWysiwyg()) {
               return RenderingHints.VALUE_ANTIALIAS_ON;
           } else {
               return RenderingHints.VALUE_ANTIALIAS_OFF;
           }
       }
       return RenderingHints.VALUE_ANTIALIAS_OFF;   
   }
}
