/*
 * Holds the drawing settings (thickness, engrave, grid steps, symmetry group and display mode) and
 * builds the configuration panel whose rows edit them. Tool controls live in symbols, and refresh
 * enables them from Arabeske.canvas.mode and the selected symbol. The panel observes its
 * DisplayMode, so a mode change sets which value fields are editable and restarts drawing. Link
 * selection goes through setSelectedCp, which keeps the list, the links' selected flags and the
 * detail window in step. toConfigString writes the (Configuration ...) S-expression and loadConfig
 * reads it, while saveSpacing and restoreSpacing temporarily coarsen the grid steps.
 */
package net.talleto.arabeske.config;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.io.File;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import net.talleto.arabeske.Adjustable;
import net.talleto.arabeske.Arabeske;
import net.talleto.arabeske.BackgroundImageTool;
import net.talleto.arabeske.NodeTool;
import net.talleto.arabeske.PolarLinkTool;
import net.talleto.arabeske.RectLinkTool;
import net.talleto.arabeske.SelectTool;
import net.talleto.arabeske.SelectControl;
import net.talleto.arabeske.group.SymmetryGroup;
import net.talleto.arabeske.i18n.I18n;
import net.talleto.arabeske.paint.Texture;
import net.talleto.arabeske.paint.TexturePalette;
import net.talleto.arabeske.util.SExpression;
import net.talleto.arabeske.util.Version;
import net.talleto.arabeske.util.WaitDialog;

public class ConfigState extends JPanel implements Observer {
  // user input control for bitmap texture and symmetry group
  public double thickness = 0.02; // default thickness
  /**
   * Stored at ten times what the engrave field shows: 0.4 appears as 0.04, and entering 5 stores
   * 50.
   */
  public double engrave = 0.4; // default engrave (shown divided by 10)
  public double gridLinearStep;
  public double gridAngularStep;
  public double selectionSensitivity = 0.03;
  /**
   * Cleared by each mode change and each value-field edit; nothing in this class sets it back to
   * true.
   */
  public boolean upToDate = false;
  private DisplayMode modeState = new DisplayMode();
  public SymmetryGroup symmetryGroup = SymmetryGroup.forName("p4");
  /**
   * Set by value-field edits, symmetry changes and link removal; loadConfig does not clear it.
   */
  public boolean changed;
  /**
   * Node radii still automatic; a hand-set radius switches this off.
   */
  public boolean autoRadius = true;
  /**
   * Name of the chosen group, kept apart from the combo so that updateSymmetry can reselect it
   * after it replaces the combo.
   */
  private String symmetry;

  private JList symbolList;
  private JPanel symmetryHolder;
  private JComboBox symmetryCombo;
  private JLabel xLabel;
  private JLabel yLabel;
  private JLabel segmentsLabel;
  private ConfigValueField thicknessSlider;
  private ConfigValueField engraveSlider;
  public JButton killButton;
  
  private boolean rowsSet = false;
  private File file = Arabeske.getWorkingDir();
  /**
   * Panel of the selected link; setSelectedCp uses it only to decide whether to repaint.
   */
  private JPanel selectedPanel = null;
  private Adjustable selectedCp = null;
  private SelectedObjectWindow dialog;
  /**
   * -1 while the combo lists SYMMETRY_NAMES; otherwise it is the group count the current combo was
   * built from, so updateSymmetry rebuilds the combo only when that count differs.
   */
  private int symmetryCount = -1;
  /**
   * Every tool control, in the order the constructor adds them; refresh and loadConfig loop over
   * all of them, and selectTool is one of them.
   */
  public Vector symbols = new Vector(10, 10);
  
  /*
   * define controled symbols for selecting and registration
   */
  private SelectControl rectLinkTool; 
  private SelectControl polarLinkTool;
  private SelectControl nodeTool;
  private BackgroundImageTool backgroundImageTool;
  public SelectControl selectTool;
  
  private TexturePalette texturePalette;
  /**
   * selectedSymbol steers refresh, while activeSymbol is the one carrying the selected flag;
   * applyActiveSymbol promotes it to selectedSymbol.
   */
  private SelectControl selectedSymbol;
  private SelectControl activeSymbol;

  // symbol menu
  public MostRecentlyUsedMenu recentFilesMenu;
  public CalculationStatus calculationStatus;
  private StatusPanel statusPanel;
  
  /**
   * Offered while there are no polar links; loadConfig recognises the same eight names.
   */
  private final String[] SYMMETRY_NAMES = { 
    "p4", 
    "p4m", 
    "p4g", 
    "p3", 
    "p3m1", 
    "p31m", 
    "p6", 
    "p6m" 
  };
  
  /*
   * create user control option switch
   */
  public ConfigState() {
    // saveSpacing swaps these for 0.05 and 15, and restoreSpacing brings them back.
    gridLinearStep = 0.01;
    gridAngularStep = 2.5;
    dialog = new SelectedObjectWindow();
    // The add order fixes the order of symbols for every loop over it.
    selectTool = new SelectTool();
    symbols.add(selectTool);
    backgroundImageTool = new BackgroundImageTool(3);
    symbols.add(backgroundImageTool);
    nodeTool = new NodeTool(10);
    symbols.add(nodeTool);
    polarLinkTool = new PolarLinkTool(20);
    symbols.add(polarLinkTool);
    rectLinkTool = new RectLinkTool(30);
    symbols.add(rectLinkTool);
    symbols.add(texturePalette = new TexturePalette(40));
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    
    // display mode combo box
    JPanel mode1 = new JPanel();
    JPanel mode1_1 = new JPanel();
    mode1_1.add(new JLabel(I18n.loadBundle().getString("Config-Mode"), JLabel.CENTER));
    // show object mode as combo box
    DisplayModeComboBox modeCombo = new DisplayModeComboBox(this);
    // Registering this panel routes every DisplayMode change to update, and from there to
    // onModeChanged.
    modeState.addObserver(this);
    modeState.addObserver(modeCombo);
    mode1_1.add(modeCombo);
    mode1.add(BorderLayout.CENTER, mode1_1);
    // select group cycle
    JPanel mode1_2 = new JPanel();
    mode1_2.add(new JLabel(I18n.loadBundle().getString("Config-Symmetry"), JLabel.CENTER));
    symmetryHolder = new JPanel();
    symmetryCombo = new JComboBox(SYMMETRY_NAMES);
    symmetryHolder.add(symmetryCombo);
    mode1_2.add(symmetryHolder);
    symmetry = "p4";
    // Attached after the combo is filled, so the initial p4 selection fires no event; symmetry and
    // symmetryGroup already start as p4.
    symmetryCombo.addItemListener(new SymmetryListener(this));

    mode1.add(mode1_2);
    // uppend mode panel
    add(mode1);
    // fist row finished
    
    // 2nd row thickness and engrave
    JPanel mode3 = new JPanel();
    JPanel mode3_1 = new JPanel();
    mode3_1.add(new JLabel(I18n.loadBundle().getString("Config-Thickness"), JLabel.CENTER));
    // Edits go straight into thickness; acceptsValue refuses values outside 0 to 1000.
    thicknessSlider = new ConfigValueField(this, thickness) {
      public void applyValue(double value) {
        thickness = value;
        setDisplayValue(thickness);
      }
      
      public double getValue() {
        return thickness;
      }

      public boolean acceptsValue(double value) {
        return value >= 0 && value <= 1000;
      }
    };
    mode3_1.add(thicknessSlider);
    // Both fields start disabled; onModeChanged enables thickness in modes 'f' and 'i', and
    // engrave only in 'i'.
    thicknessSlider.setEnabled(false);
    mode3.add(BorderLayout.SOUTH, mode3_1);

    JPanel mode3_2 = new JPanel();
    mode3_2.add(new JLabel(I18n.loadBundle().getString("Config-Engrave"), JLabel.CENTER));
    // Shows engrave / 10 and accepts 0 to 100, so engrave itself ranges from 0 to 1000.
    engraveSlider = new ConfigValueField(this, engrave / 10) {
      public void applyValue(double value) {
        engrave = 10 * value;
        setDisplayValue(engrave / 10);
      }
      
      public double getValue() {
        return engrave / 10;
      }

      public boolean acceptsValue(double value) {
        return value >= 0 && value <= 100;
      }
    };
    mode3_2.add(engraveSlider);
    mode3_2.add(new JLabel("% "));
    engraveSlider.setEnabled(false);
    mode3.add(BorderLayout.SOUTH, mode3_2);
    
    // add second row
    add(mode3);
    
    // third row (canvas)
    add(BorderLayout.SOUTH, Arabeske.canvas.getPanel());
    
    // following rows
    JPanel mode4 = new JPanel();
    JPanel mode4_1 = new JPanel();
    // Placeholder texts, shown until setSegments and setCoordinates supply real values.
    mode4_1.add(segmentsLabel = new JLabel("00000"));
    segmentsLabel.setBackground(Color.white);
    mode4_1.add(new JLabel(I18n.loadBundle().getString("Config-Segments"), JLabel.CENTER));
    mode4.add(mode4_1);
    
    JPanel mode4_2 = new JPanel();
    mode4_2.add(new JLabel("X=", JLabel.CENTER));
    mode4_2.add(xLabel = new JLabel("+0000"));
    xLabel.setBackground(Color.white);
    mode4.add(mode4_2);
    
    JPanel mode4_3 = new JPanel();
    mode4_3.add(new JLabel("Y=", JLabel.CENTER));
    mode4_3.add(yLabel = new JLabel("+0000"));
    yLabel.setBackground(Color.white);
    mode4.add(mode4_3);
    
    // add third row
    add(mode4);
    
    // link list
    JPanel mode5 = new JPanel();
    // The list shows Arabeske.linkList itself, so a row index equals the link's index;
    // SelectionMouseAdapter depends on that.
    symbolList = new JList(Arabeske.linkList);
    symbolList.setVisibleRowCount(8);
    symbolList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // The sample string sets the size of every cell, so the list width does not follow the longest
    // link text.
    symbolList.setPrototypeCellValue("Polar (N 99 -999.9\u00b0) -> (N 99 -999.9\u00b0) target SELF");
    JScrollPane mode5_1 = new JScrollPane(symbolList);   
    // vertical scroll bar always, horizontal never
    mode5_1.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    mode5_1.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    symbolList.addMouseListener(new SelectionMouseAdapter(this));
    
    mode5.add(mode5_1);
    
    // add fourth row
    add(mode5);
    
    /*
     * selection drawing mode table
     */
    JPanel mode6 = new JPanel();
    mode6.add(selectTool.createPanel());
    
    killButton = new JButton(I18n.loadBundle().getString("Config-Kill"));
    // Stays disabled until refresh runs with a canvas mode that allows deleting.
    killButton.setEnabled(false);
    killButton.addActionListener(new KillActionListener(this));
    JPanel mode6_2 = new JPanel();    
    mode6_2.add(killButton);
    mode6.add(mode6_2);
    
    // line mode and kill button
    add(mode6);
    
    // new symbols
    JPanel mode7 = new JPanel();
    mode7.setLayout(new BoxLayout(mode7, BoxLayout.Y_AXIS));
    // include new symbol tools into titled border
    TitledBorder border = new TitledBorder(I18n.loadBundle().getString("Config-New"));
    border.setTitleJustification(TitledBorder.CENTER);
    border.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
    mode7.setBorder(border);
    // create panel for each symbol
    JPanel mirrorPanel = nodeTool.createPanel();
    JPanel rotationPanel = polarLinkTool.createPanel();
    JPanel linePanel = rectLinkTool.createPanel();
    JPanel translationPanel = backgroundImageTool.createPanel();
    JPanel circlePanel = texturePalette.createPanel();
    // Only the polar link tool starts disabled; the first refresh enables it along with the rest.
    polarLinkTool.setEnabled(false);
    // add tools to panel
    JPanel symbolBar = new JPanel();
    symbolBar.add(mirrorPanel);
    symbolBar.add(rotationPanel);
    symbolBar.add(linePanel);
    JPanel symbolBar2 = new JPanel();
    symbolBar2.add(translationPanel);
    symbolBar2.add(circlePanel);

    mode7.add(symbolBar);
    mode7.add(symbolBar2);
    
    add(mode7);
    
    // recently used files, stored with the preferences
    recentFilesMenu = new MostRecentlyUsedMenu();
    calculationStatus = new CalculationStatus();
    statusPanel = new StatusPanel();
    // From here on, StatusPanel receives each status change from calculationStatus.
    calculationStatus.addObserver(statusPanel);
    // show the idle text ("Ready") before the first calculation reports
    statusPanel.messageField.setText(calculationStatus.getStatus());
    add(statusPanel);
  }
  
  public void update(Observable o, Object arg) {
    // Only DisplayMode notifications are acted on; other observables are ignored.
    if (o instanceof DisplayMode) {
      onModeChanged();
    }
  }
  
  /**
   * Maps the mode character to which value fields are editable. In 'f' and 'i' every link is
   * updated first, and an unlisted character leaves both fields as they were. Drawing always
   * restarts afterwards.
   */
  private void onModeChanged() {
    upToDate = false;
    switch (modeState.getModeChar()) {
      case 'b' :
        thicknessSlider.setEnabled(false);
        engraveSlider.setEnabled(false);
        break;
      case 'h' :
        thicknessSlider.setEnabled(false);
        engraveSlider.setEnabled(false);
        break;
      case 'f' :
        for (int i = 0; i < Arabeske.linkList.size(); i++) {
          Adjustable current = (Adjustable) Arabeske.linkList.elementAt(i);
          current.update();
        }
        thicknessSlider.setEnabled(true);
        engraveSlider.setEnabled(false);
        break;
      case 'i' :
        for (int i = 0; i < Arabeske.linkList.size(); i++) {
          Adjustable current = (Adjustable) Arabeske.linkList.elementAt(i);
          current.update();
        }
        thicknessSlider.setEnabled(true);
        engraveSlider.setEnabled(true);
        break;
      case 'p' :
        thicknessSlider.setEnabled(false);
        engraveSlider.setEnabled(false);
        break;
    }
    Arabeske.canvas.startDrawing();
    Arabeske.refresh();
  }
  
  // symbol table menu
  public void setSelectedObjectWindowVisible(boolean flag) {
    if (dialog == null) {
      return;
    }
    dialog.setVisible(flag);
    if (flag) {
      // Also brings the window back if it was iconified.
      dialog.setState(Frame.NORMAL);
    }
  }
  
  // open/save state accessors
  public void setMode(char modeKeyChar) {
    modeState.setMode(modeKeyChar);
  }

  public char getMode() {
    return modeState.getModeChar();
  }
  
  public DisplayMode getModeState() {
    return modeState;
  }
  
  /**
   * Keeps the list, the link flags, the detail window and the repaint in step. Example: choosing A
   * while B is selected selects A's row, clears B's flag and restarts drawing, marks a repaint
   * because B's panel existed, then gives A the flag and shows A in the dialog.
   */
  public void setSelectedCp(Adjustable selection) {
    if (selection != null) {
      symbolList.setSelectedValue(selection, true);
    } else {
      // The range runs past the last row, so every selection is removed.
      symbolList.removeSelectionInterval(0, Arabeske.linkList.size() + 1);
    }

    // deselect previous
    if (selectedCp != null) {
      selectedCp.setSelected(false);
      Arabeske.canvas.startDrawing();
    }
    selectedCp = selection;
    // synchronize panel
    boolean doRepaint = false;
    if (selectedPanel != null) {
      doRepaint = true;
      
      // Garbage collection is requested only when a previous panel is dropped and no file is
      // loading.
      if (!Arabeske.loading) {
        // try to clean memory for better performance
        System.gc();
      }
    }
    
    if (selection != null) {
      selectedPanel = selection.getPanel();
      selection.setSelected(true);
    } else {
      selectedPanel = null;
    }

    // mark as redraw
    if (selectedPanel != null) {
      doRepaint = true;
    }
    dialog.setSelectedObject(selection);
    if (doRepaint) {
      // paint later
      repaint();
    }
  }

  public Adjustable getSelectedCp() {
    return selectedCp;
  }

  // status labels
  public void setCoordinates(String x, String y) {
    xLabel.setText(x); 
    yLabel.setText(y); 
  }
  
  public void setSegments(String n) {
    segmentsLabel.setText(n);
  }  
  
  /**
   * Without polar links the combo lists SYMMETRY_NAMES. With polar links it lists the group's names and is
   * rebuilt only when their count changes.
   */
  public void updateSymmetry() {
    if (Arabeske.polarLinks.size() == 0) {
      // -1 means the combo already lists SYMMETRY_NAMES, so only the selected name is resynced.
      if (symmetryCount == -1) {
        // symmetry remains unchanged
        if (!symmetry.equals(symmetryCombo.getSelectedItem())) {
          symmetryCombo.setSelectedItem(symmetry);
        }
        return;
      }
      // replace symmetry combo box
      symmetryHolder.remove(symmetryCombo);
      symmetryCombo = new JComboBox(SYMMETRY_NAMES);
      symmetryCombo.addItemListener(new SymmetryListener(this));
      symmetryHolder.add(symmetryCombo);
      symmetryCount = -1;
      symmetryCombo.setSelectedItem(symmetry);
    } else {
      // Example: the first polar link makes the stored count differ, so the combo is rebuilt from
      // symmetryGroup.getNames().
      if (symmetryCount == symmetryGroup.getCount()) {
        // symmetry remains unchanged
        if (!symmetry.equals(symmetryCombo.getSelectedItem())) {
          symmetryCombo.setSelectedItem(symmetry);
        }
        return;
      }
      // replace symmetry combo box
      symmetryHolder.remove(symmetryCombo);
      symmetryCombo = new JComboBox(symmetryGroup.getNames());
      symmetryCombo.addItemListener(new SymmetryListener(this));
      symmetryHolder.add(symmetryCombo);
      symmetryCount = symmetryGroup.getCount();
      symmetryCombo.setSelectedItem(symmetry);
    }
    // size of config window could be changed
    Arabeske.repackWindow();
  }
  
  /*
   * => new symbol group
   */
  public void setSelectedSymbol(SelectControl symbol) {
    selectedSymbol = symbol;
    // Clearing the selected symbol also clears the active one and its flag.
    if (symbol == null) {
      setActiveSymbol(null);
    }
  }
  
  /*
   * => additional new symbol group
   */
  public void setActiveSymbol(SelectControl symbol) {
    // Re-activating the same symbol keeps its flag; switching clears the old symbol's flag first.
    if ((symbol != activeSymbol) && (activeSymbol != null)) {
      activeSymbol.setSelected(false);
    }
    activeSymbol = symbol;       
    if (symbol != null) {
      activeSymbol.setSelected(true);
    }
  }
  
  /*
   * select active symbol as new symbol group
   */
  public void applyActiveSymbol() {
    if (activeSymbol != null) {
      activeSymbol.reset();
      setSelectedSymbol(activeSymbol);
    }
  }
  
  /**
   *  refresh depending on canvas
   */
  public void refresh() {
    // update interface
    selectTool.setEnabled(true);
    // Everything starts enabled and the switch below narrows it by canvas mode; any mode not
    // listed keeps all tools and the kill button enabled.
    for (int i = 0; i < symbols.size(); i++) {
      SelectControl symbol = (SelectControl) symbols.elementAt(i);
      symbol.setEnabled(true);
    }
    killButton.setEnabled(true);
    // depending on canvas mode code
    switch (Arabeske.canvas.mode) {
      case 0 :
        selectTool.setEnabled(true);
        for (int i = 0; i < symbols.size(); i++) {
          SelectControl symbol = (SelectControl) symbols.elementAt(i);
          symbol.setEnabled(true);
        }
        killButton.setEnabled(false);
        break;
      case 100000 :
        selectTool.setEnabled(true);
        for (int i = 0; i < symbols.size(); i++) {
          SelectControl symbol = (SelectControl) symbols.elementAt(i);
          symbol.setEnabled(true);
        }
        killButton.setEnabled(true);
        break;
      // Each symbol gets onActivate, then every one except selectedSymbol is disabled; if
      // selectedSymbol is null, all of them end disabled.
      case 100001 :
        selectTool.setEnabled(true);
        // only the selected symbol stays enabled
        for (int i = 0; i < symbols.size(); i++) {
          SelectControl symbol = (SelectControl) symbols.elementAt(i);
          symbol.onActivate();
          if (symbol != selectedSymbol) {
            symbol.setEnabled(false);
          }
        }
        killButton.setEnabled(false);
        break;
    }

    // activate selected symbol
    if (selectedSymbol != null) {
      // With the select tool chosen, the other tools get onActivate; if selectedSymbol is still
      // the select tool afterwards, syncState is not called.
      if (selectedSymbol == selectTool) {
        SelectControl previous = selectedSymbol;
        // activate other symbols
        for (int i = 0; i < symbols.size(); i++) {
          SelectControl symbol = (SelectControl) symbols.elementAt(i);
          if (symbol != selectedSymbol) {
            symbol.onActivate();
          }
        }
        // may have changed
        if (selectedSymbol != previous) {
          selectedSymbol.syncState();
        }
      } else {
        selectedSymbol.syncState();
      }
    }
    // notify all symbols
    for (int i = 0; i < symbols.size(); i++) {
      SelectControl symbol = (SelectControl) symbols.elementAt(i);
      symbol.onShow();
    }
    Arabeske.refresh();
    symbolList.repaint();
  }
  
  /**
   * Full (wysiwyg) drawing, the only way this program draws; automatic antialiasing follows it.
   */
  public boolean isWysiwyg() {
    return true;
  }

  public boolean isRowsSet() {
    return rowsSet;
  }
  
  public void setFile(File file) {
    this.file = file;
  }
  
  public File getFile() {
    return file;
  }
  
  public void reloadImages() {
    // The wait indicator covers the image reload, the texture refresh and the drawing restart.
    WaitDialog.setWaiting(true);
    backgroundImageTool.reloadImage();
    texturePalette.refreshAll();
    Arabeske.canvas.startDrawing();
    WaitDialog.setWaiting(false);
  }
  
  public void setRowsSet(boolean flag) {
    rowsSet = flag;
  }
  
  public Color getColor(int kind) {
    return texturePalette.getColour(kind);
  }
  
  public Texture getTexture(int kind) {
    return texturePalette.getTexture(kind);
  }
  
  // engraved symbol predicate
  public boolean isEngraved() {
    return texturePalette.hasBitmap();
  }  
  
  public void setSymbol(Texture texture) {
    texturePalette.propagateTo(texture);
  }  
  
  // configuration expressions
  public String toConfigString() {
    // Produces an indented block: a '(Configuration' line, then '(Symmetry name)', '(Thickness n)'
    // and '(Engrave n)' lines, then ')'. Field texts are trimmed and parsed as integers, so
    // non-integer text throws NumberFormatException.
    String text = new String("");
    // (Configuration
    text += "    " + "(Configuration\n";
    // symmetry
    text += "        " + "(Symmetry " + symmetry + ")\n";
    text += "        " + "(Thickness " + 
        Integer.parseInt(thicknessSlider.getText().trim()) + ")\n";
    text += "        " + "(Engrave " + 
        Integer.parseInt(engraveSlider.getText().trim()) + ")\n";
    // close
    return text + "    " + ")\n";
  }

  /**
   * Returns false and changes nothing unless expr is a Configuration. Otherwise it first empties
   * the document, then reads each (Key value) entry.
   */
  public boolean loadConfig(SExpression expr) {
    if (!expr.isType(KEY_CONFIGURATION)) {
      return false;
    }
    // clear all
    Arabeske.canvas.mode = 0;
    refresh();
    setSelectedCp(null);
    // With polarLinks empty, a Symmetry entry makes updateSymmetry fall back to SYMMETRY_NAMES.
    Arabeske.polarLinks.clear();
    Arabeske.nodes.clear();
    
    // discard existing symbols
    for (int i = 0; i < symbols.size(); i++) {
      SelectControl symbol = (SelectControl) symbols.elementAt(i);
      symbol.onHide();
    }
    // Each link is told to remove itself before the list is cleared.
    for (int i = 0; i < Arabeske.linkList.size(); i++) {
      Adjustable link = (Adjustable) Arabeske.linkList.elementAt(i);
      link.remove();
    }
    Arabeske.linkList.clear();
    
    SExpression e = expr.getRight();
    // Stops at a null or empty tail; keys other than the three below are skipped.
    while (e != null) {
      if (e.isEmpty()) {
        break;
      }
      SExpression next = e.getLeft();
      e = e.getRight();
      SExpression item = next.getRight();
      // An unrecognised group name keeps the previous symmetryGroup, and symmetry is rewritten
      // from that group.
      if (next.isType(KEY_SYMMETRY)) {
        // check symmetry option keywords
        if (item.isType(KEY_P4)) {
          symmetryGroup = SymmetryGroup.forName("p4");
        } else if (item.isType(KEY_P4M)) {
          symmetryGroup = SymmetryGroup.forName("p4m");
        } else if (item.isType(KEY_P4G)) {
          symmetryGroup = SymmetryGroup.forName("p4g");
        } else if (item.isType(KEY_P3)) {
          symmetryGroup = SymmetryGroup.forName("p3");
        } else if (item.isType(KEY_P3M1)) {
          symmetryGroup = SymmetryGroup.forName("p3m1");
        } else if (item.isType(KEY_P31M)) {
          symmetryGroup = SymmetryGroup.forName("p31m");
        } else if (item.isType(KEY_P6)) {
          symmetryGroup = SymmetryGroup.forName("p6");
        } else if (item.isType(KEY_P6M)) {
          symmetryGroup = SymmetryGroup.forName("p6m");
        }
        // rebuild symmetry list
        symmetry = symmetryGroup.getName();
        updateSymmetry();
      } else if (next.isType(KEY_THICKNESS)) {
        // (Thickness nn) in thousandths
        thicknessSlider.setText(item.getSymbol());
        // Example: (Thickness 20) gives 0.02; a non-integer value throws NumberFormatException.
        thickness = 0.001 * Integer.parseInt(item.getSymbol());
      } else if (next.isType(KEY_ENGRAVE)) {
        // (Engrave nn) in hundredths
        engraveSlider.setText(item.getSymbol());
        // Example: (Engrave 40) gives 0.4.
        engrave = 0.01 * Integer.parseInt(item.getSymbol());
      }
    }
    Arabeske.canvas.mode = 0;
    // select start mode
    setSelectedSymbol(null);
    return true;
  }
  
  // document settings
  public Version getFileVersion() {
    return Arabeske.fileVersion;
  }
  
  /**
   * True while the normal grid steps are in use; it keeps a second saveSpacing from overwriting
   * the saved values with 15 and 0.05.
   */
  private boolean enabled = true;
  private double savedAngularStep;
  private double savedLinearStep;

  /**
   * quality setting for saving depending
   */
  public void restoreSpacing() {
    // Example: steps 0.01 and 2.5 are saved, replaced by 0.05 and 15, and restored here; a second
    // call returns early.
    if (enabled) {
      return;
    }
    enabled = true;
    // restore saved values
    gridAngularStep = savedAngularStep;
    gridLinearStep = savedLinearStep;
  }
  
  public void saveSpacing() {
    if (!enabled) {
      return;
    }
    enabled = false;
    // save current values
    savedAngularStep = gridAngularStep;
    savedLinearStep = gridLinearStep;
    gridAngularStep = 15;
    gridLinearStep = 0.05;
  }
  
  public void pressKey() {
    Arabeske.canvas.pressKey();
  }

  public void releaseKey() {
    Arabeske.canvas.releaseKey();
  }
  
  /**
   * scope rules (access to inner classes)
   */
  static JList getSymbolList(ConfigState panel) {
    return panel.symbolList;
  }
  
  static String setSymmetryStatic(ConfigState panel, String symmetry) {
    panel.symmetry = symmetry;
    return symmetry;
  }
  
  static String getSymmetryStatic(ConfigState panel) {
    return panel.symmetry;
  }

  /**
   * Computed once; loadConfig matches entries against these codes with isType.
   */
  private final static int KEY_CONFIGURATION = SExpression.keywordCode("configuration");
  private final static int KEY_SYMMETRY = SExpression.keywordCode("symmetry");
  private final static int KEY_P4 = SExpression.keywordCode("p4");
  private final static int KEY_P4M = SExpression.keywordCode("p4m");
  private final static int KEY_P4G = SExpression.keywordCode("p4g");
  private final static int KEY_P3 = SExpression.keywordCode("p3");
  private final static int KEY_P3M1 = SExpression.keywordCode("p3m1");
  private final static int KEY_P31M = SExpression.keywordCode("p31m");
  private final static int KEY_P6 = SExpression.keywordCode("p6");
  private final static int KEY_P6M = SExpression.keywordCode("p6m");
  private final static int KEY_THICKNESS = SExpression.keywordCode("thickness");
  private final static int KEY_ENGRAVE = SExpression.keywordCode("engrave");  
}
// end of ConfigState
