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
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import net.talleto.arabeske.Arabeske;
import net.talleto.arabeske.BgImageTool;
import net.talleto.arabeske.Drawable;
import net.talleto.arabeske.FillTool;
import net.talleto.arabeske.FocusHandler;
import net.talleto.arabeske.NodeTool;
import net.talleto.arabeske.PolarLinkMode;
import net.talleto.arabeske.SelectTool;
import net.talleto.arabeske.Tool;
import net.talleto.arabeske.group.SymmetryGroup;
import net.talleto.arabeske.i18n.I18n;
import net.talleto.arabeske.paint.ColorPalette;
import net.talleto.arabeske.paint.PollockPattern;
import net.talleto.arabeske.util.TokenTree;
import net.talleto.arabeske.util.Version;
import net.talleto.arabeske.util.WaitDialog;

/**
 * Swing configuration side panel. It owns the tool instances, the group parameter fields and the
 * element list, and it observes the ModeSelector so that mode changes re-enable the matching
 * controls.
 */
public class ConfigPanel extends JPanel implements Observer {

	// SELECTION GROUP DEFINITION..............................................

	// Group symmetry
	String symmetry;

	// Group thickness
	public double thickness = 0.02;

	// Group engrave ratio
	public double engraveRatio = 0.4;

	// Group zoom
	public double zoom = 0.5;

	// Current global line width
	public double segmentLength, lineWidth;
	{
		segmentLength = 10;
		lineWidth = 2.5;
	}

	/**
	 * Assigned at construction and never changed here. No code in this file reads it.
	 */
	public double gridSpacing = 0.03;

	// Group mode
	private ModeSelector modeSelector = new ModeSelector();

	// SELECTED OBJECTS GROUP DEFINITION.......................................

	// Whether or not the globals need a refresh
	public boolean needsRefresh = false;

	// Current symmetry object definition
	public SymmetryGroup symmetryGroup = SymmetryGroup.forName("p4");

	// Modification flag
	public boolean modified;

	// COMPONENTS FOR MARKERS..................................................

	// All arabeske components
	public Vector components = new Vector(10, 10);

	// pointer to local components
	private JComboBox zoomCombo, symmetryCombo;

	// Source visible state
	private boolean sourceVisible = true;

	// Whether the file is locked
	private boolean locked = false;

	// Current work file
	private File file = Arabeske.getDefaultFile();

	// pointer to local components
	private JTextField thicknessField, engraveField;

	// pointer to local components
	public JButton killButton;

	// pointer to local components
	private JList elementList;

	// pointer to local components
	private JLabel xLabel, yLabel;

	// pointer to local components
	private JLabel segmentCountLabel;

	// pointer to local components
	private JPanel detailPanel = null;

	// pointer to local components
	private JPanel symmetryPanel;

	// pointer to local components
	private SelectedObjectWindow selectedObjectWindow;

	//.........................................................................

	// Current symmetry id
	private int symmetryIndex = -1;

	/**
	 * This order is the fixed list for the "no group" case. refreshSymmetryCombo rebuilds the
	 * combo from this array when Arabeske.groups is empty.
	 */
	private final String symmetryNames[] = new String[] { "p4", "p4m", "p4g",
			"p3", "p3m1", "p31m", "p6", "p6m" };

	// DYNAMIC TOOLS...........................................................

	// The fill tool
	private Tool fillTool;

	// The polar tool
	private Tool cellTool;

	// The ring tool
	private Tool ringTool;

	// The edge tool
	private BgImageTool edgeTool;

	// The color tool
	private ColorPalette colorTool;

	// The mouse pointer tool
	public Tool pointerTool;

	// The active tool
	private Tool activeTool;

	// STATIC TOOLS............................................................

	// The render state holder
	public MostRecentlyUsedMenu recentFilesMenu;

	// The shared model instance
	public CalculationStatus sharedModel;

	// The info panel
	private InfoPanel infoPanel;

	// Last selected object
	private Drawable selectedElement = null;

	/**
	 * Constructor.
	 */
	public ConfigPanel() {

		// Created first so that setSelectedElement and setHelpVisible always find a window.
		// setHelpVisible still checks for null.
		selectedObjectWindow = new SelectedObjectWindow();

		// Create mouse pointer tool
		components.add(pointerTool = new SelectTool());

		// Create edge tool
		components.add(edgeTool = new BgImageTool(3));

		// Create ring tool
		components.add(ringTool = new NodeTool(10));

		// Create polar tool
		components.add(cellTool = new PolarLinkMode(20));

		// Create fill tool
		components.add(fillTool = new FillTool(30));

		// Create color tool
		components.add(colorTool = new ColorPalette(40));

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		// Create mode panel
		//...........................................................
		JPanel modePanel = new JPanel();
		{
			JPanel p = new JPanel();
			p.add(new JLabel(I18n.loadBundle().getString("Config-Mode"), JLabel.CENTER));
			ModeControl modeControl = new ModeControl(this);
			// This panel observes the selector before the mode control does. Each setMode
			// therefore reaches refreshModeControls through update().
			modeSelector.addObserver(this);
			modeSelector.addObserver(modeControl);
			p.add(modeControl);
			modePanel.add(BorderLayout.CENTER, p);
		}
		{
			JPanel p = new JPanel();
			p.add(new JLabel(I18n.loadBundle().getString("Config-Symmetry"),
					JLabel.CENTER));
			symmetryPanel = new JPanel();
			symmetryPanel.add(symmetryCombo = new JComboBox(symmetryNames));
			p.add(symmetryPanel);
			symmetry = "p4"; // default is square tiling
			// The null second argument only selects the package-visible constructor. The private
			// one-argument constructor cannot be called from here.
			symmetryCombo.addItemListener(new SymmetryListener(this, null));
			modePanel.add(p);
		}
		add(modePanel);
		//.............................................................

		// Create thickness panel
		//...........................................................
		JPanel symmetryPanel = new JPanel();
		{
			JPanel p = new JPanel();
			p.add(new JLabel(I18n.loadBundle().getString("Config-Thickness"),
					JLabel.CENTER));
			// The text is in thousandths, so "20" matches the default thickness of 0.02. The field
			// stays disabled until mode 'f' or 'i' enables it.
			p.add(thicknessField = new JTextField("20", 4));
			thicknessField.addActionListener(new ThicknessListener(this));
			thicknessField.addFocusListener(new FocusHandler());
			thicknessField.setEnabled(false);
			symmetryPanel.add(BorderLayout.SOUTH, p);
		}
		{
			JPanel p = new JPanel();
			p.add(new JLabel(I18n.loadBundle().getString("Config-Engrave"),
					JLabel.CENTER));
			// The text is a percentage, so "40" matches the default engraveRatio of 0.4.
			p.add(engraveField = new JTextField("40", 4));
			p.add(new JLabel("% "));
			engraveField.addActionListener(new EngraveListener(this));
			engraveField.setEnabled(false);
			engraveField.addFocusListener(new FocusHandler());
			symmetryPanel.add(BorderLayout.SOUTH, p);
		}
		add(symmetryPanel);
		//.............................................................

		// Create zoom panel
		//...........................................................
		JPanel zoomPanel = new JPanel();
		{
			JPanel p = new JPanel();
			p.add(new JLabel(I18n.loadBundle().getString("Config-Zoom"), JLabel.CENTER));
			p.add(zoomCombo = new JComboBox());
			zoomCombo.addItem("x 1");
			zoomCombo.addItem("x 1/2");
			zoomCombo.addItem("x 1/3");
			zoomCombo.addItem("x 1/4");
			// Index 1 ("x 1/2") matches the initial zoom of 0.5. The listener is added after this
			// call, so setting the index here does not trigger it.
			zoomCombo.setSelectedIndex(1); // default to x 1/2
			zoomCombo.addItemListener(new ZoomListener(this));
			zoomPanel.add(BorderLayout.SOUTH, p);
		}
		add(zoomPanel);
		//.............................................................

		// Create status panel
		//...........................................................
		JPanel statusPanel = new JPanel();
		{
			JPanel p = new JPanel();
			p.add(segmentCountLabel = new JLabel("00000"));
			segmentCountLabel.setBackground(Color.white);
			p.add(new JLabel(I18n.loadBundle().getString("Config-Segments"),
					JLabel.CENTER));
			statusPanel.add(p);
		}
		{
			JPanel p = new JPanel();
			p.add(new JLabel("X=", JLabel.CENTER));
			p.add(xLabel = new JLabel("+0000"));
			xLabel.setBackground(Color.white);
			statusPanel.add(p);
		}
		{
			JPanel p = new JPanel();
			p.add(new JLabel("Y=", JLabel.CENTER));
			p.add(yLabel = new JLabel("+0000"));
			yLabel.setBackground(Color.white);
			statusPanel.add(p);
		}
		add(statusPanel);
		//.............................................................

		// Create element list panel
		//...........................................................
		JPanel elementListPanel = new JPanel();
		{
			elementList = new JList(Arabeske.elements);
			elementList.setVisibleRowCount(8);
			elementList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// The prototype string fixes the cell width and height, so the list does not measure
			// every element. A row wider than this text gets clipped.
			elementList
					.setPrototypeCellValue("Polar (N 99 -999.9\u00b0) -> (N 99 -999.9\u00b0) target SELF");

			JScrollPane scrollPane = new JScrollPane(elementList);
			scrollPane
					.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			scrollPane
					.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

			elementList.addMouseListener(new ElementListMouseHandler(this));

			elementListPanel.add(scrollPane);
		}
		add(elementListPanel);
		//.............................................................

		// Create kill panel
		//...........................................................
		JPanel killPanel = new JPanel();
		{
			killPanel.add(pointerTool.createPanel());
		}
		{
			JPanel p = new JPanel();
			p.add(killButton = new JButton(I18n.loadBundle().getString("Config-Kill")));
			killButton.setEnabled(false);
			killButton.addActionListener(new KillListener(this));
			killPanel.add(p);
		}
		add(killPanel);
		//.............................................................

		// Create new control panel panel
		//...........................................................
		{
			JPanel p = new JPanel();
			p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
			TitledBorder tb = new TitledBorder(I18n.loadBundle().getString(
					"Config-New"));
			tb.setTitleJustification(TitledBorder.LEFT);
			tb.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
			p.setBorder(tb);

			// set up param panels
			JPanel ringPanel = ringTool.createPanel();
			JPanel cellPanel = cellTool.createPanel();
			JPanel fillPanel = fillTool.createPanel();
			JPanel bgPanel = edgeTool.createPanel();
			JPanel colorPanel = colorTool.createPanel();

			// The polar tool starts disabled. refreshState turns it back on together with every
			// other tool.
			cellTool.setEnabled(false);

			// assemble
			JPanel row = new JPanel();
			row.add(ringPanel);
			row.add(cellPanel);
			row.add(fillPanel);
			JPanel row2 = new JPanel();
			row2.add(bgPanel);
			row2.add(colorPanel);
			p.add(row);
			p.add(row2);

			// add it
			add(p);
		}
		//.............................................................

		// make the shared model instance
		sharedModel = new CalculationStatus();

		// tap the shared model instance by the info panel
		infoPanel = new InfoPanel();
		sharedModel.addObserver(infoPanel);

		add(infoPanel);
	}

	/**
	 * Update called from the sensed object on changes.
	 * 
	 * @param o
	 *            the sensed object
	 * @param arg
	 *            to be ignored
	 */
	public void update(Observable o, Object arg) {
		// Only ModeSelector notifications are handled. Updates from any other observable are
		// ignored.
		if (o instanceof ModeSelector)
			refreshModeControls(); // refresh mode sensitive controls
	}

	/**
	 * Refreshes the mode sensitive controls.
	 */
	private void refreshModeControls() {

		// squelch pending refresh
		needsRefresh = false;

		// In modes 'f' and 'i' every element is marked dirty, because those modes change how
		// elements are drawn. Any mode not listed leaves the controls as they are but still
		// repaints.
		switch (modeSelector.getMode()) {

		case 'p':
			thicknessField.setEnabled(false);
			engraveField.setEnabled(false);
			zoomCombo.setEnabled(true);
			break;

		case 'h':
			thicknessField.setEnabled(false);
			engraveField.setEnabled(false);
			zoomCombo.setEnabled(true);
			break;

		case 'b':
			thicknessField.setEnabled(false);
			engraveField.setEnabled(false);
			zoomCombo.setEnabled(true);
			break;

		case 'f':
			for (int i = 0; i < Arabeske.elements.size(); i++)
				((Drawable) Arabeske.elements.elementAt(i)).markDirty();
			thicknessField.setEnabled(true);
			engraveField.setEnabled(false);
			zoomCombo.setEnabled(true);
			break;

		case 'i':
			for (int i = 0; i < Arabeske.elements.size(); i++)
				((Drawable) Arabeske.elements.elementAt(i)).markDirty();
			thicknessField.setEnabled(true);
			engraveField.setEnabled(true);
			zoomCombo.setEnabled(true);
			break;

		default:
			break;
		}

		// invoke the paint routines
		Arabeske.painter
				.refresh();
		Arabeske.updateDisplay();
	}

	/**
	 * Toggles the help window
	 */
	public void setHelpVisible(boolean flag) {
		if (selectedObjectWindow == null)
			return;
		selectedObjectWindow.setVisible(flag);
		if (flag)
			selectedObjectWindow.setState(Frame.NORMAL);
	}

	/**
	 * Sets the configuration mode.
	 * 
	 * @param mode
	 *            new mode
	 */
	public void setMode(char mode) {
		modeSelector.setMode(mode);
	}

	/**
	 * Returns current configuration mode.
	 */
	public char getMode() {
		return modeSelector.getMode();
	}

	/**
	 * Returns the mode selector.
	 */
	public ModeSelector getModeSelector() {
		return modeSelector;
	}

	/**
	 * Selects element.
	 * 
	 * @param element
	 *            new selected element
	 */
	public void setSelectedElement(Drawable element) {

		// force the element list to the new state
		if (element != null)
			elementList.setSelectedValue(element, true);
		else
			elementList.removeSelectionInterval(0, Arabeske.elements.size() + 1);

		// release the old item
		if (selectedElement != null) {
			selectedElement.setSelected(false);

			// invoke the paint routines
			Arabeske.painter
					.refresh();
		}

		// install the new item
		selectedElement = element;

		// force the panel to the new state
		{
			boolean changed = false;

			// squelch the old detail panel
			if (detailPanel != null) {
				changed = true;

				// Arabeske.skipGc lets callers suppress the explicit collection hint when a detail
				// panel is dropped.
				if (!Arabeske.skipGc)
					System.gc(); // give a hand to the garbage collector
			}

			if (element != null) {
				detailPanel = element.getDetailPanel();
				element.setSelected(true);
			} else
				detailPanel = null;

			// show the new detail panel
			if (detailPanel != null)
				changed = true;

			// refresh help system
			selectedObjectWindow.setTopic(element);

			if (changed)
				repaint();
		}
	}

	/**
	 * Returns selected element.
	 */
	public Drawable getSelectedElement() {
		return selectedElement;
	}

	/**
	 * Updates coordinate fields.
	 * 
	 * @param x
	 *            x position to be displayed
	 * @param y
	 *            y position to be displayed
	 */
	public void setCoordinates(String x, String y) {
		xLabel.setText(x);
		yLabel.setText(y);
	}

	/**
	 * Updates segment field.
	 * 
	 * @param count
	 *            new string to be displayed
	 */
	public void setSegmentCount(String count) {
		segmentCountLabel.setText(count);
	}

	/**
	 * Rebuilds the symmetry combo box to match the current group state.
	 */
	public void refreshSymmetryCombo() {

		// case no symmetry
		if (Arabeske.groups.size() == 0) {

			// check pending transition
			if (symmetryIndex == -1) {
				// With no groups and the full list already installed, only the shown item is
				// synced. The combo is not rebuilt.
				if (!symmetry.equals(symmetryCombo.getSelectedItem()))
					symmetryCombo.setSelectedItem(symmetry);
				return; // no change
			}

			// clear current panel
			symmetryPanel.remove(symmetryCombo);

			// reinstall complete set of symmetries
			symmetryCombo = new JComboBox(symmetryNames);
			symmetryCombo.addItemListener(new SymmetryListener(this, null));
			symmetryPanel.add(symmetryCombo);
			symmetryIndex = -1;
			symmetryCombo.setSelectedItem(symmetry);
		}
		// case any symmetry
		else {

			// if state not changed
			if (symmetryIndex == symmetryGroup.getId()) {
				if (!symmetry.equals(symmetryCombo.getSelectedItem()))
					symmetryCombo.setSelectedItem(symmetry);
				return; // no change
			}

			// clear current panel
			symmetryPanel.remove(symmetryCombo);

			// reinstall symmetry matching the group
			symmetryCombo = new JComboBox(symmetryGroup.getCompatibleNames());
			symmetryCombo.addItemListener(new SymmetryListener(this, null));
			symmetryPanel.add(symmetryCombo);
			symmetryIndex = symmetryGroup.getId();
			// When the new combo is created with its first item already selected, setting the same
			// item may fire no event. In that case symmetry keeps its previous value.
			symmetryCombo.setSelectedItem(symmetry);
		}
		Arabeske.flushPaint(); // force paint to immediate paint cycle
	}

	/**
	 * Marks the passed panel as active.
	 */
	public void setActiveTool(Tool panel) {
		activeTool = panel;
		if (panel == null)
			setSelectedTool(null);
	}

	// selected tool
	private Tool selectedTool;

	/**
	 * Marks the passed tool as selected.
	 */
	public void setSelectedTool(Tool tool) {
		// The previously selected tool is deselected only when the selection really changes. The
		// new tool is always (re)marked as selected.
		if (tool != selectedTool) {
			if (selectedTool != null)
				selectedTool.setSelected(false);
		}
		selectedTool = tool;
		if (selectedTool != null)
			selectedTool.setSelected(true);
	}

	/**
	 * Commits the selected tool.
	 */
	public void commitSelectedTool() {
		if (selectedTool != null) {
			selectedTool.commit();
			setActiveTool(selectedTool);
		}
	}

	/**
	 * Refreshes the states.
	 */
	public void refreshState() {

		// Every tool and the kill button are first enabled. The switch below then narrows this
		// according to the painter's selection mode. Any mode not listed keeps everything enabled.
		pointerTool.setEnabled(true); // default to on

		for (int i = 0; i < components.size(); i++)
			((Tool) components.elementAt(i)).setEnabled(true); // turn on

		killButton.setEnabled(true);

		// check the model state
		switch (Arabeske.painter.selectionMode) {

		case 0:
			pointerTool.setEnabled(true); // turn on
			for (int i = 0; i < components.size(); i++)
				((Tool) components.elementAt(i)).setEnabled(true); // turn on
			killButton.setEnabled(false);
			break;

		// Selection mode 100000 keeps everything enabled and allows kill. Mode 100001 deactivates
		// all tools and leaves only the active one enabled.
		case 100000:
			pointerTool.setEnabled(true); // turn on
			for (int i = 0; i < components.size(); i++)
				((Tool) components.elementAt(i)).setEnabled(true); // turn on
			killButton.setEnabled(true);
			break;

		case 100001:
			pointerTool.setEnabled(true); // turn on
			for (int i = 0; i < components.size(); i++) {
				Tool tool = (Tool) components.elementAt(i);

				// deactivate every tool, turn off all but active tool
				tool.deactivate();
				if (tool != activeTool)
					tool.setEnabled(false);
			}
			killButton.setEnabled(false);
			break;
		}
		if (activeTool != null) {

			// special case for mouse pointer tool
			if (activeTool == pointerTool) {

				// Temporarily switch to none active
				Tool currentTool = activeTool;
				for (int i = 0; i < components.size(); i++) {
					Tool tool;
					if ((tool = (Tool) components.elementAt(i)) != activeTool)
						tool.deactivate();
				}

				// re-install the active tool
				if (activeTool != currentTool)
					activeTool.activate();
			} else
				activeTool.activate();
		}
		for (int i = 0; i < components.size(); i++)
			((Tool) components.elementAt(i)).updateState();

		// invoke the paint routines
		Arabeske.updateDisplay();
		elementList.repaint();
	}

	/**
	 * Returns the source visible state.
	 */
	public boolean isSourceVisible() {
		return sourceVisible;
	}

	/**
	 * Sets the source visible state.
	 */
	public void setSourceVisible(boolean flag) {
		sourceVisible = flag;
	}

	/**
	 * Returns the locked state.
	 */
	public boolean isLocked() {
		return locked;
	}

	/**
	 * Sets the current work file.
	 */
	public void setFile(File file) {
		this.file = file;
	}

	/**
	 * Returns the current work file.
	 */
	public File getFile() {
		return file;
	}

	/**
	 * Resets the complete default set.
	 */
	public void resetDefaults() {

		WaitDialog.setWaiting(true);

		edgeTool.loadDefaults(); // reset all backgrounds and set the default
		colorTool.loadDefaults(); // set to standard pallette

		Arabeske.painter.refresh();
		WaitDialog.setWaiting(false);
	}

	/**
	 * Sets the locked state.
	 */
	public void setLocked(boolean flag) {
		locked = flag;
	}

	/**
	 * Returns the color represented by the palette index.
	 */
	public Color getColor(int paletteIndex) {
		return colorTool.getColor(paletteIndex);
	}

	/**
	 * Returns the paint represented by the palette index.
	 */
	public PollockPattern getPaintAt(int paletteIndex) {
		return colorTool.getPaint(paletteIndex);
	}

	/**
	 * Returns true if in color matting mode.
	 */
	public boolean hasColorMode() {
		return colorTool.isColorMode();
	}

	public void setPattern(PollockPattern pattern) {
		colorTool.setPattern(pattern);
	}

	/**
	 * Returns serialized representation
	 */
	public String toConfigString() {

		// description
		String s = new String("");
		String indent = "    ";
		s += indent + "(Configuration\n";
		indent += "    ";

		// symmetry declaration
		s += indent + "(Symmetry " + symmetry + ")\n";

		// global thickness declaration
		s += indent
				+ "(Thickness "
				+ Math.round(1000 * thickness)
				+ ")\n";

		// global engrave declaration
		s += indent
				+ "(Engrave "
				+ Math.round(100 * engraveRatio)
				+ ")\n";

		// The closing parenthesis uses the outer four-space indent, matching the "(Configuration"
		// line.
		s += "    )\n";
		return s;
	}

	// Token - configuration
	private static final int configurationKey = TokenTree
			.keywordId("configuration");

	// token - symmetry
	private static final int symmetryKey = TokenTree.keywordId("symmetry");

	// token - symmetry group
	private static final int p4Key = TokenTree.keywordId("p4");

	// token - symmetry group
	private static final int p4mKey = TokenTree.keywordId("p4m");

	// token - symmetry group
	private static final int p4gKey = TokenTree.keywordId("p4g");

	// token - symmetry group
	private static final int p3Key = TokenTree.keywordId("p3");

	// token - symmetry group
	private static final int p3m1Key = TokenTree.keywordId("p3m1");

	// token - symmetry group
	private static final int p31mKey = TokenTree.keywordId("p31m");

	// token - symmetry group
	private static final int p6Key = TokenTree.keywordId("p6");

	// token - symmetry group
	private static final int p6mKey = TokenTree.keywordId("p6m");

	// token - thickness
	private static final int thicknessKey = TokenTree.keywordId("thickness");

	// token - engrave
	private static final int engraveKey = TokenTree.keywordId("engrave");

	/**
	 * Parses a configuration from a declaration tree.
	 * 
	 * @param declaration
	 *            declaration tree.
	 * @return true on successful parse
	 */
	public boolean parseConfig(TokenTree declaration) {

		// parse the configuration segment
		if (!declaration.hasType(configurationKey))
			return false;

		// clear the selection mode
		Arabeske.painter.selectionMode = 0;

		// deselect the current object
		refreshState();
		setSelectedElement(null);

		// destroy dependent groups
		Arabeske.groups.clear();
		Arabeske.groupLinks.clear();

		// disconnect the members from their arabeskes
		for (int i = 0; i < components.size(); i++)
			((Tool) components.elementAt(i)).disconnect();

		// Each element is deleted before the shared vector is cleared, so every element gets its
		// own teardown.
		for (int i = 0; i < Arabeske.elements.size(); i++)
			((Drawable) Arabeske.elements.elementAt(i)).delete();
		Arabeske.elements.clear();

		// parse the name/value pairs
		TokenTree sibling = declaration.getSibling();
		TokenTree value;
		TokenTree name;
		while (sibling != null) {

			// stop on termination
			if (sibling.isEmpty())
				break;

			// absorb name field
			name = sibling.getChild();

			// move on
			sibling = sibling.getSibling();

			value = name.getSibling();

			// determine symmetry
			if (name.hasType(symmetryKey)) { // symmetry declaration
				// An unknown symmetry keyword leaves symmetryGroup unchanged. The combo refresh
				// below then runs against the previous group.
				if (value.hasType(p4Key))
					symmetryGroup = SymmetryGroup.forName("p4");
				else if (value.hasType(p4mKey))
					symmetryGroup = SymmetryGroup.forName("p4m");
				else if (value.hasType(p4gKey))
					symmetryGroup = SymmetryGroup.forName("p4g");
				else if (value.hasType(p3Key))
					symmetryGroup = SymmetryGroup.forName("p3");
				else if (value.hasType(p3m1Key))
					symmetryGroup = SymmetryGroup.forName("p3m1");
				else if (value.hasType(p31mKey))
					symmetryGroup = SymmetryGroup.forName("p31m");
				else if (value.hasType(p6Key))
					symmetryGroup = SymmetryGroup.forName("p6");
				else if (value.hasType(p6mKey))
					symmetryGroup = SymmetryGroup.forName("p6m");
				// symmetry is updated before the combo refresh, so the refresh syncs the combo to
				// the new name.
				symmetry = symmetryGroup.getName();
				refreshSymmetryCombo();
			} // determine thickness
			else if (name.hasType(thicknessKey)) {

				// set field
				thicknessField.setText(value.getLabel());

				// get local value
				thickness = 0.001 * Integer.parseInt(value.getLabel());
			} // determine engrave
			else if (name.hasType(engraveKey)) {

				// set field
				engraveField.setText(value.getLabel());

				// get local value
				engraveRatio = 0.01 * Integer.parseInt(value.getLabel());
			}
		}
		Arabeske.painter.selectionMode = 0;
		setActiveTool(null);
		return true;
	}

	/**
	 * Returns the shared version object.
	 */
	public Version getSettings() {
		return Arabeske.version;
	}

	// True if scaling is identity
	private boolean enlarged = true;

	// Saved default line width
	private double savedLineWidth;

	// Saved default segment length
	private double savedSegmentLength;

	/**
	 * Restores the line width and segment length saved by enlargeScale.
	 */
	public void restoreScale() {
		if (enlarged)
			return;
		enlarged = true;
		lineWidth = savedLineWidth;
		segmentLength = savedSegmentLength;
	}

	/**
	 * Saves the current line width and segment length and switches to the
	 * enlarged values.
	 */
	public void enlargeScale() {
		// The save/restore pair is guarded by the enlarged flag, so repeated calls cannot
		// overwrite the saved values with the enlarged ones (15 and 50).
		if (!enlarged)
			return;
		enlarged = false;
		savedLineWidth = lineWidth;
		savedSegmentLength = segmentLength;
		lineWidth = 15.0;
		segmentLength = 50.0;
	}

	/**
	 * Accessor for the listener classes.
	 */
	static JTextField getThicknessFieldOf(ConfigPanel panel) {
		return panel.thicknessField;
	}

	/**
	 * Accessor for the listener classes.
	 */
	static JTextField getEngraveFieldOf(ConfigPanel panel) {
		return panel.engraveField;
	}

	/**
	 * Accessor for the listener classes.
	 */
	static JList getElementListOf(ConfigPanel panel) {
		return panel.elementList;
	}

	/**
	 * Accessor for the listener classes.
	 */
	static Drawable getSelectedElementOf(ConfigPanel panel) {
		return panel.selectedElement;
	}
}
