/*
 * Builds a Swing panel of display options and keeps each value in step in several places: the
 * widget, the live field on Arabeske.editor, the settings object or FocusHandler, and a text form.
 * User edits reach the listener fields, which call the static ...Of helpers to run the private
 * setters. They then save the settings and, for anything that is drawn, invalidate the editor
 * cache and refresh the canvas. serialize writes the values as a parenthesised Display block, and
 * parseConfig reads such a block back through the same setters. The constructor builds the widgets
 * and ends with resetDefaults, so the text fields are filled before the panel is first shown.
 */
package net.talleto.arabeske.prefs;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;
import java.text.ParsePosition;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import net.talleto.arabeske.Arabeske;
import net.talleto.arabeske.FocusHandler;
import net.talleto.arabeske.i18n.I18n;

/**
 * A panel to manage graphical options.
 */

public class DisplayPreferences implements PreferencesTab {
    /**
     * The title is looked up in the localized bundle on every call, so it follows the current
     * locale.
     */
    public String getTabName() {
	return I18n.loadBundle().getString("Prefs-Display-TabName");
    }
    private DisplayPreferences owner;
    {
	// Lets the anonymous listeners reach this instance by name. This initializer and the listener
	// field initializers run before the constructor body, so every listener is already non-null
	// when the constructor registers it.
	owner = this;
    }
    private Settings settings;

    /**
     * Constructs a new Display Preferences tab.
     * @param settings the current settings object that contains the local settings
     */

    public DisplayPreferences(Settings settings) {
	// Only parseConfig uses this reference. The listeners and serialize go through the global
	// Arabeske.settings instead.
	this.settings = settings;
	panel = new JPanel();
	panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

	JPanel tmp;

	tmp = new JPanel();
	wysiwygBox = new JCheckBox();
	wysiwygBox.addActionListener(wysiwygListener);
	tmp.add(new JLabel(I18n.loadBundle().getString("Prefs-Display-Wysiwyg")));
	tmp.add(wysiwygBox);
	panel.add(tmp);

	JPanel gridPanel = new JPanel();
	gridPanel.setLayout(new BoxLayout(gridPanel, BoxLayout.Y_AXIS));
	gridPanel.setBorder(new TitledBorder(I18n.loadBundle().getString("Prefs-Display-Grid")));

	JPanel gridTitleRow = new JPanel();
	gridVisibleBox = new JCheckBox(I18n.loadBundle().getString("Prefs-Display-GridDisplayed"));
	gridVisibleBox.addActionListener(gridVisibleListener);
	gridVisibleBox.setSelected(false);
	gridTitleRow.add(gridVisibleBox);
	gridColourButton = new JButton(I18n.loadBundle().getString("Prefs-Display-GridColour"));
	gridColourButton.addActionListener(gridColourListener);
	gridTitleRow.add(gridColourButton);
	gridPanel.add(gridTitleRow);

	JPanel gridLinearRow = new JPanel();
	gridLinearRow.add(new JLabel(I18n.loadBundle().getString("Prefs-Display-GridLinear")));
	linearStepField = new JTextField ("", 4);
	linearStepField.addActionListener(linearStepListener);
	linearStepField.addFocusListener (new FocusHandler ());
	gridLinearRow.add(linearStepField);
	gridPanel.add(gridLinearRow);

	JPanel gridAngularRow = new JPanel();
	gridAngularRow.add(new JLabel(I18n.loadBundle().getString("Prefs-Display-GridAngular")));
	angularStepField = new JTextField ("", 4);
	angularStepField.addActionListener(angularStepListener);
	angularStepField.addFocusListener (new FocusHandler ());
	gridAngularRow.add(angularStepField);
	gridPanel.add(gridAngularRow);

	panel.add(gridPanel);

	JPanel tmp2 = new JPanel();
	tmp2.add(new JLabel(I18n.loadBundle().getString("Prefs-Display-Sensitivity")));
	sensitivityField = new JTextField ("", 4);
	sensitivityField.addActionListener(sensitivityListener);
	sensitivityField.addFocusListener (new FocusHandler ());
	tmp2.add(sensitivityField);
	panel.add(tmp2);

	tmp2 = new JPanel();
	autoselectBox = new JCheckBox();
	autoselectBox.addActionListener(autoselectListener);
	tmp2.add(new JLabel(I18n.loadBundle().getString("Prefs-Display-Autoselect")));
	tmp2.add (autoselectBox);
	panel.add(tmp2);

	JPanel antiAliasPanel = new JPanel();
	antiAliasBox = new JComboBox ();
	antiAliasBox.addItem (I18n.loadBundle().getString ("Prefs-Display-AA-On"));
	antiAliasBox.addItem (I18n.loadBundle().getString ("Prefs-Display-AA-Off"));
	antiAliasBox.addItem (I18n.loadBundle().getString ("Prefs-Display-AA-Auto"));
	// The selection is made before the item listener is attached, so building the panel does not
	// trigger a save or a canvas refresh.
	antiAliasBox.setSelectedItem(I18n.loadBundle().getString ("Prefs-Display-AA-Auto"));
	antiAliasMode = 2;
	antiAliasBox.addItemListener(antiAliasListener);
	antiAliasPanel.add (new JLabel(I18n.loadBundle().getString ("Prefs-Display-AA-Name")));
	antiAliasPanel.add (antiAliasBox);
	panel.add(antiAliasPanel);

	// Runs last because the setters write into the text fields and checkboxes created above.
	// Arabeske.editor may still be null here, which the setters check for.
	resetDefaults();
    }

    /**
     * Held statically, together with gridColourButton, so the owner-less accessors below can
     * return it. Each new instance replaces the previous one.
     */
    private static JCheckBox wysiwygBox;
    private JTextField sensitivityField;
    private JTextField linearStepField;
    private JTextField angularStepField;
    private JCheckBox gridVisibleBox;
    private JCheckBox autoselectBox;
    /**
     * Shows the angular step with at most one decimal: 2.5 becomes "2.5" and 12.34 becomes "12.3".
     * The same format parses the user's text.
     */
    private  DecimalFormat angularFormat = new DecimalFormat ("###.#");
    private JComboBox antiAliasBox;
    private static JButton gridColourButton;

    // 0 = off, 1 = on, 2 = automatic
    private int antiAliasMode = 2;
    private JPanel panel;
    public JPanel getPanel () { return panel; }

    /**
     * Passes the checkbox state to the editor through setWysiwyg, then saves it at once.
     */
    private ActionListener wysiwygListener = new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
		setWysiwygOf(owner, getWysiwygBox().isSelected());
		Arabeske.settings.save();
	    }
	};

    private ActionListener autoselectListener = new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
		setAutoselectOf(owner, getAutoselectBox(owner).isSelected());
		Arabeske.settings.save();
	    }
	};

    /**
     * The grid is part of the cached drawing, so the cache is invalidated before the refresh, or
     * the old grid would stay on screen.
     */
    private ActionListener gridVisibleListener = new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
		Arabeske.settings.gridVisible = getGridVisibleBox(owner).isSelected();
		Arabeske.settings.save();
		Arabeske.editor.cacheValid = false;
		Arabeske.canvas.refresh();
	    }
	};

    private ActionListener gridColourListener = new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
		// The dialog opens on the current grid colour and returns null when cancelled. In that
		// case only the save below runs.
		Color col = JColorChooser.showDialog(getGridColourButton(), I18n.loadBundle().getString("Prefs-Display-ColorDialog"), Arabeske.settings.gridColour);
		if (col != null) {
		    // The button text is kept readable against the chosen colour. For example,
		    // (200,200,50) averages 150, which is above 127, so the text is black. Pure blue
		    // averages 85, so the text is white.
		    int brightness = (col.getRed() + col.getGreen() + col.getBlue()) / 3;
		    getGridColourButton().setBackground(col);
		    Arabeske.settings.gridColour = col;
		    if (brightness > 127) {
			getGridColourButton().setForeground(Color.black);
		    } else {
			getGridColourButton().setForeground(Color.white);
		    }
		    Arabeske.editor.cacheValid = false;
		    Arabeske.canvas.refresh();
		}
		Arabeske.settings.save();
	    }
	};

    /**
     * Text is read as thousandths. For example, "30" sets an editor sensitivity of 0.03. Text that
     * does not parse restores the field from the editor's current value and skips the save.
     */
    private  ActionListener sensitivityListener = new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
		try {
		    setSensitivityOf(owner, Integer.parseInt(getSensitivityField(owner).getText().toString().trim()));
		    Arabeske.settings.save();
		} catch (NumberFormatException ex) {
		    setSensitivityOf(owner, (int) (1000*Arabeske.editor.selectionSensitivity));
		}
	    }
	};

    private ActionListener linearStepListener = new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
		try {
		    // Only whole numbers are accepted. On bad input, the field is reset from the editor's
		    // step, cast to int, and nothing is saved or redrawn.
		    setLinearStepOf(owner, Integer.parseInt(getLinearStepField(owner).getText().toString().trim()));
		    Arabeske.settings.save();
		    Arabeske.editor.cacheValid = false;
		    Arabeske.canvas.refresh();
		} catch (NumberFormatException ex){
		    setLinearStepOf(owner, (int) (Arabeske.editor.gridLinearStep));
		}
	    }
	};

    private ActionListener angularStepListener = new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
		// Parsing starts at index 0 and stops at the first character that is not numeric, so "7x"
		// gives 7. If the text does not start with a number, the result is null and the editor's
		// value is written back. Either way the settings are saved, but the canvas is not
		// refreshed.
		Number value = getAngularFormat(owner).parse (getAngularStepField(owner).getText().toString().trim(), new ParsePosition (0));
		if (value != null){
		    setAngularStepOf(owner, value.doubleValue());
		} else {
		    setAngularStepOf(owner, Arabeske.editor.gridAngularStep);
		}
		Arabeske.settings.save();
	    }
	};


    private ItemListener antiAliasListener = new ItemListener () {
	    public void itemStateChanged (ItemEvent e) {
		// The choice is matched against the localized labels, so the bundle must return the same
		// strings that were used to fill the box. setAntiAliasModeOf only stores the mode and
		// leaves the combo box alone, so it does not fire this listener again.
		if (((JComboBox) e.getSource()).getSelectedItem().toString().equals (I18n.loadBundle().getString("Prefs-Display-AA-On"))) {
		    setAntiAliasModeOf(owner, 1);
		} else if (((JComboBox) e.getSource()).getSelectedItem().toString().equals (I18n.loadBundle().getString("Prefs-Display-AA-Off"))) {
		    setAntiAliasModeOf(owner, 0);
		} else if (((JComboBox) e.getSource()).getSelectedItem().toString().equals (I18n.loadBundle().getString("Prefs-Display-AA-Auto"))) {
		    setAntiAliasModeOf(owner, 2);
		} 
		Arabeske.settings.save();
		Arabeske.editor.cacheValid = false;
		Arabeske.canvas.refresh();
	    }
	};

    private void setWysiwyg (boolean value) {
	wysiwygBox.setSelected(value);
	if (Arabeske.editor != null) { Arabeske.editor.setWysiwyg (value); }
    }

    private void setAutoselect (boolean value) {
	autoselectBox.setSelected(value);
	FocusHandler.autoselect = value;
    }

    private void setLinearStep (int step) {
	// The editor works in doubles. The field shows the int as given, for example 10.
	if (Arabeske.editor != null) { Arabeske.editor.gridLinearStep = (double) step; }
	linearStepField.setText (String.valueOf (step));
    }

    private void setSensitivity (int sens) {
	// Divides by 1000.0 so the division is done in floating point: 30 becomes 0.03.
	if (Arabeske.editor != null) {Arabeske.editor.selectionSensitivity = (double) sens/1000.0; }
	sensitivityField.setText (String.valueOf (sens));
    }

    private void setAngularStep (double step) {
	if (Arabeske.editor != null) {Arabeske.editor.gridAngularStep = step; }
	angularStepField.setText (angularFormat.format(step));
    }

    /**
     * Returns the current antialiasing mode
     * @return the antialiasing mode (0 = off, 1 = on, 2 = automatic)
     */

    public int getAntiAliasMode () {
	return antiAliasMode;
    }

    /**
     * Setting the combo item fires antiAliasListener when the selection changes, and that listener
     * saves the settings and refreshes the canvas. Modes other than 0, 1 and 2 change the field
     * but not the box.
     */
    private void setAntiAliasMode (int mode) {
	antiAliasMode = mode;
	switch (mode) {
	case 0:
	    antiAliasBox.setSelectedItem (I18n.loadBundle().getString ("Prefs-Display-AA-Off"));
	    break;
	case 1:
	    antiAliasBox.setSelectedItem (I18n.loadBundle().getString ("Prefs-Display-AA-On"));
	    break;
	case 2:
	    antiAliasBox.setSelectedItem (I18n.loadBundle().getString ("Prefs-Display-AA-Auto"));
	    break;
	}
    }

    /**
     * Returns a parseable string containing all locally stored settings
     * @return the parseable string
     */

    public String serialize() {
	String tmp = new String ("");
	tmp += "    (Display\n";
	tmp += "        (Wysiwyg " + Arabeske.editor.isWysiwyg() + ")\n";
	tmp += "        (Grid-Visible " + Arabeske.settings.gridVisible + ")\n";
	tmp += "        (Grid-Linear-Step " + Arabeske.editor.gridLinearStep + ")\n";
	tmp += "        (Grid-Angular-Step " + Arabeske.editor.gridAngularStep + ")\n";
	// The alpha bits are masked off, and toHexString drops leading zeros. Red gives "ff0000" and
	// pure blue gives "ff", which parses back to the same colour.
	tmp += "        (Grid-Colour " + Integer.toHexString(gridColourButton.getBackground().getRGB() & 0x00ffffff) + ")\n";
	// Scales back to thousandths: 0.03 is written as 30, matching the form shown in the text
	// field.
	tmp += "        (Selection-Sensitivity " + (int) (1000.0 * Arabeske.editor.selectionSensitivity) + ")\n";
	tmp += "        (TextField-Autoselect " + FocusHandler.autoselect + ")\n";
	tmp += "        (AntiAliasing ";
	switch (antiAliasMode) {
	case 0:
	    tmp += "Off)\n";
	    break;
	case 1:
	    tmp += "On)\n";
	    break;
	case 2:
	    tmp += "Auto)\n";
	    break;
	}
	tmp += "    )\n";
	return tmp;
    }

    /**
     * Reads a parseable string and adopts those settings for local values
     * @return true if the configuration has been parsed successfully,
     *         false otherwise
     */

    public boolean parseConfig(String body) {
	// Returns false only when the first element is not a display block; the keyword may be in any
	// case. Each loop pass takes the head of body as one (key value) entry and the tail as the
	// rest. An empty head ends the loop with true. Unknown keys are skipped, but a malformed
	// number throws NumberFormatException to the caller.
	if (!Arabeske.head (body).toLowerCase().equals("display")) { return false; }
	body = Arabeske.tail (body);
	String header = new String ("");
	while (true) {
	    header = Arabeske.head (body);
	    body = Arabeske.tail (body);
	    if (header.equals ("")) { return true; }
	    String tmp = Arabeske.head (header);
	    String value = Arabeske.tail (header);
	    if (tmp.toLowerCase().equals("wysiwyg")) {
		setWysiwyg (Boolean.valueOf(Arabeske.head(value)).booleanValue());
	    }
	    if (tmp.toLowerCase().equals("grid-visible")) {
		settings.gridVisible = Boolean.valueOf(Arabeske.head(value)).booleanValue();
		gridVisibleBox.setSelected(settings.gridVisible);
	    }
	    if (tmp.toLowerCase().equals("grid-linear-step")) {
		// Parsed as a double and then truncated, so the "10.0" written by serialize is read back,
		// and 10.7 becomes 10.
		setLinearStep((int) Double.parseDouble(Arabeske.head(value)));
	    }
	    if (tmp.toLowerCase().equals("grid-angular-step")) {
		setAngularStep(Double.parseDouble(Arabeske.head(value)));
	    }
	    if (tmp.toLowerCase().equals("grid-colour")) {
		String colourString = Arabeske.head(value).toLowerCase().trim();
		// Uses radix 16 with no alpha, so new Color gives an opaque colour. The same brightness
		// rule as the colour listener sets the button text.
		int colourInt = Integer.parseInt(colourString, 16);
		Color col = new Color (colourInt);
		int brightness = (col.getRed() + col.getGreen() + col.getBlue()) / 3;
		getGridColourButton().setBackground(col);
		settings.gridColour = col;
		if (brightness > 127) {
		    getGridColourButton().setForeground(Color.black);
		} else {
		    getGridColourButton().setForeground(Color.white);
		}
	    }
	    if (tmp.toLowerCase().equals("selection-sensitivity")) {
		setSensitivity(Integer.parseInt(Arabeske.head(value)));
	    }
	    if (tmp.toLowerCase().equals("textfield-autoselect")) {
		// Sets the static flag directly, as setAutoselect does, and mirrors it in the checkbox.
		FocusHandler.autoselect = Boolean.valueOf(Arabeske.head(value)).booleanValue();
		autoselectBox.setSelected(FocusHandler.autoselect);
	    }
	    if (tmp.toLowerCase().equals("antialiasing")) {
		String str = Arabeske.head(value).toLowerCase().trim();
		if (str.equals ("on")) {
		    setAntiAliasMode (1);
		} else if (str.equals ("off")) {
		    setAntiAliasMode (0);
		} else if (str.equals ("auto")) {
		    setAntiAliasMode (2);
		}
	    }
	}
    }

    /**
     * Reverts all local settings to their defaults
     */

    public void resetDefaults() {
	// Covers WYSIWYG, both grid steps, autoselect and sensitivity. Grid visibility, grid colour
	// and anti-aliasing keep their current values.
	setWysiwyg(true);
	setLinearStep (10);
	setAngularStep (2.5);
	setAutoselect (true);
	setSensitivity(30);
    }

    /**
     * The static accessors and ...Of setters below give the anonymous listeners access to the
     * private members. Those that take an owner act on that instance.
     */
    static JCheckBox getWysiwygBox() {
        return wysiwygBox;
    }

    static void setWysiwygOf(DisplayPreferences owner, boolean on) {
        owner.setWysiwyg(on);
    }

    static JCheckBox getAutoselectBox(DisplayPreferences owner) {
        return owner.autoselectBox;
    }

    static void setAutoselectOf(DisplayPreferences owner, boolean on) {
        owner.setAutoselect(on);
    }

    static JCheckBox getGridVisibleBox(DisplayPreferences owner) {
        return owner.gridVisibleBox;
    }

    static JButton getGridColourButton() {
        return gridColourButton;
    }

    static JTextField getSensitivityField(DisplayPreferences owner) {
        return owner.sensitivityField;
    }

    static void setSensitivityOf(DisplayPreferences owner, int thousandths) {
        owner.setSensitivity(thousandths);
    }

    static JTextField getLinearStepField(DisplayPreferences owner) {
        return owner.linearStepField;
    }

    static void setLinearStepOf(DisplayPreferences owner, int step) {
        owner.setLinearStep(step);
    }

    static JTextField getAngularStepField(DisplayPreferences owner) {
        return owner.angularStepField;
    }

    static DecimalFormat getAngularFormat(DisplayPreferences owner) {
        return owner.angularFormat;
    }

    static void setAngularStepOf(DisplayPreferences owner, double step) {
        owner.setAngularStep(step);
    }

    /**
     * Stores the mode without updating the combo box and returns it unchanged.
     */
    static int setAntiAliasModeOf(DisplayPreferences owner, int mode) {
        owner.antiAliasMode = mode;
        return mode;
    }
}
