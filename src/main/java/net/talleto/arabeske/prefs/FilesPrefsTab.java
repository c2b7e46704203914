/*
 * Builds a preferences tab with a checkbox for automatic file-name extensions and a read-only
 * folder field with a browse button. Checkbox clicks pass through setAutoExt into
 * Arabeske.preferences and save right away. A folder chosen in the browse dialog goes into
 * Arabeske.settings and the field. toConfigString writes both values as a (Files ...) S-expression
 * block, and load reads such a block back through the same setters.
 */
package net.talleto.arabeske.prefs;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import net.talleto.arabeske.Arabeske;
import net.talleto.arabeske.i18n.I18n;
import net.talleto.arabeske.util.SExpression;

public class FilesPrefsTab implements PrefsTab
{
  private JPanel		    panel;
  private JCheckBox	  autoExtBox;
  private JTextField	pathField;
  private JButton     browseButton;

  /**
   * Each toggle is saved at once, not when the dialog closes.
   */
  private ActionListener autoExtListener  = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      setAutoExt(autoExtBox.isSelected());
      Arabeske.preferences.saveSettings();
    }
  };
  
  public String getTabName() {
    return I18n.loadBundle().getString("Prefs-Files-TabName");
  }
  
  private ActionListener browseListener  = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      File		f	= Arabeske.settings.getFile();
      JFileChooser	fc	= new JFileChooser();
      fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      // The else belongs to the inner if. A file setting opens its parent folder, a folder setting
      // opens itself, and a null setting leaves the chooser's default folder.
      if (f!=null) if (f.isFile()) fc.setCurrentDirectory(f.getParentFile());
              else fc.setCurrentDirectory(f);
      if (fc.showOpenDialog(null) == JFileChooser.APPROVE_OPTION)
      {
	      f	= fc.getSelectedFile();
        // If the chooser returns something that is not a directory, its parent folder is stored
        // instead.
        if (!f.isDirectory()) f=f.getParentFile();
        Arabeske.settings.setFile(f);
	      pathField.setText(f.getAbsolutePath());
      }
      // Runs on cancel too, so settings are saved whichever way the dialog closes.
      Arabeske.preferences.saveSettings();
    }
  };

  /**
   * Keyword codes are computed once when the class loads. load matches them with isType.
   */
  private static final int      filesKey          = SExpression.keywordCode("Files");
  private static final int      fileExtensionKey  = SExpression.keywordCode("File-Extension");
  private static final int      pathTexturesKey   = SExpression.keywordCode("Path-Textures");

  public FilesPrefsTab() {
    JPanel            p;
    GridBagConstraints  gbc;
    GridBagLayout       gbl;
    gbl   = new GridBagLayout(); gbc = new GridBagConstraints();
    gbc.gridheight  = 1;
    // REMAINDER width puts each added panel on its own row.
    gbc.gridwidth   = GridBagConstraints.REMAINDER;
    panel = new JPanel();
    panel.setLayout(gbl);

    p     = new JPanel();
    autoExtBox = new JCheckBox();
    autoExtBox.addActionListener(autoExtListener);
    p.add(new JLabel(I18n.loadBundle().getString("Prefs-Files-AutoFNExt")));
    p.add(autoExtBox);
    gbl.setConstraints(p, gbc);
    panel.add(p);

    p     = new JPanel();
    p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
    p.setBorder(new TitledBorder(I18n.loadBundle().getString("Prefs-Files-Paths")));
    JPanel  p2  = new JPanel();
    pathField = new JTextField("");
    pathField.setColumns(20);
    pathField.setEditable(false);
    browseButton  = new JButton("...");
    // The button gets a listener only while Arabeske.isApplet() is false; otherwise clicking it
    // does nothing.
    if (!Arabeske.isApplet())
      browseButton.addActionListener(browseListener);
    p2.add(new JLabel(I18n.loadBundle().getString("Prefs-Files-PATHS-ImageMaps")));
    p2.add(pathField);
    p2.add(browseButton);
    p.add(p2);
    gbl.setConstraints(p, gbc);
    panel.add(p);

    // This empty filler row takes the spare height and keeps the rows above at the top.
    gbc.gridheight=GridBagConstraints.REMAINDER;gbc.weighty=1;
    p   = new JPanel();
    gbl.setConstraints(p, gbc);
    panel.add(p);

    // Starts with the checkbox cleared. A later load sets the stored value.
    reset();
  }

  public JPanel getPanel() {
    // Shows the folder in use, also before a preferences file has named one.
    if (Arabeske.settings != null) pathField.setText(Arabeske.settings.getFile().getAbsolutePath());
    return panel;
  }

  private void setAutoExt(boolean e)
  {
    // The checkbox is updated here too, so values set by load show in the tab.
    autoExtBox.setSelected(e);
    // Guarded because the constructor calls reset, which runs before preferences exist.
    if (Arabeske.preferences != null)
      Arabeske.preferences.setAutoExtension(e);
  }

  private void setPath(File f)
  {
    if (Arabeske.settings != null)
      Arabeske.settings.setFile(f);
    // The text field is set even when settings do not exist yet.
    pathField.setText(f.getAbsolutePath());
  }

  public String toConfigString() {
    String          r   = new String("");
    r = r.concat("    (Files\n");
    r = r.concat("        (File-Extension "+Arabeske.preferences.isAutoExtension()+")\n");
    r = r.concat("        (Path-Textures "+
        SExpression.toHex(Arabeske.settings.getFile().toString())+")\n");
    r = r.concat("    )\n");
    return r;
  }

  public void reset() {
    setAutoExt(false);
  }

  public boolean load(SExpression node) {
    // Returns false and reads nothing when the node is not a Files block.
    if (!node.isType(filesKey)) return false;
    SExpression fields = node.getRight();
    SExpression value;
    while (fields != null) {
      // fields is a list: getLeft is the current entry and getRight the rest. It ends on null or
      // an empty node.
      if (fields.isEmpty()) break;
      SExpression field = fields.getLeft();
      fields  = fields.getRight();
      value   = field.getRight();
      // A failing entry is skipped and the loop goes on with the rest. Unknown keys are ignored.
      try {
        if (field.isType(fileExtensionKey))
          setAutoExt(Boolean.valueOf(value.getSymbol()).booleanValue());
        if (field.isType(pathTexturesKey))
          setPath(new File(SExpression.fromHex(value.getSymbol())));
      } catch (Exception e) {}
    }
    return true;
  }
}
