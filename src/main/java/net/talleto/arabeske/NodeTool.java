/*
 * Node tool with a toggle button that creates a new selected node on the canvas. It also rebuilds
 * nodes from saved node expressions. Node ids are offset by 10000 times the static group. The
 * button switches the settings' selected and active symbol and the canvas mode, where 11 means a
 * node is being created. syncState and onActivate respond to modes 10 to 12.
 */
package net.talleto.arabeske;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JToggleButton;

import net.talleto.arabeske.i18n.I18n;
import net.talleto.arabeske.util.SExpression;
import net.talleto.arabeske.util.Version;

public class NodeTool implements SelectControl {
	private JToggleButton toggleButton = null;

	/**
	 * Static, so each constructor call replaces the group for all instances. For group 2, ids
	 * start at 20000.
	 */
	protected static int group;

	/**
	 * Files older than this version store the node index one lower and mark secondary with a value
	 * instead of by presence.
	 */
	private static final Version version = new Version("1.1.2");

	private static final int nodeKey = SExpression.keywordCode("node");

	private static final int indexKey = SExpression.keywordCode("index");

	private static final int secondaryKey = SExpression.keywordCode("secondary");

	private static final int primaryKey = SExpression.keywordCode("primary");

	private static final int radiusKey = SExpression.keywordCode("radius");

	public NodeTool(int group) {
		NodeTool.group = group;
	}

	public JPanel createPanel() {
		final SelectControl control = this;

		JPanel panel = new JPanel();

		toggleButton = new JToggleButton(I18n.loadBundle().getString("Config-Node"));
		toggleButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Selecting the button makes this tool the selected and active symbol and creates
				// a node. Deselecting clears the selected item and symbol and returns the canvas
				// to mode 0.
				if (toggleButton.isSelected()) {
					Arabeske.settings.setSelectedSymbol(control);
					Arabeske.settings.setActiveSymbol(control);
					createNode();
				} else {
					Arabeske.settings.setSelectedCp(null);
					Arabeske.settings.setSelectedSymbol(null);
					Arabeske.canvas.mode = 0;
					Arabeske.settings.refresh();
				}
			}
		});

		panel.add(toggleButton);
		return panel;
	}

	public void setEnabled(boolean enabled) {
		toggleButton.setEnabled(enabled);
	}

	public void setSelected(boolean selected) {
		toggleButton.setSelected(selected);
	}

	/**
	 * Mode 10 enables the select tool and kill button, and modes 11 and 12 disable them. Only
	 * other modes return true.
	 */
	public boolean syncState() {
		switch (Arabeske.canvas.mode) {
		case 10:
			Arabeske.settings.selectTool.setEnabled(true);
			Arabeske.settings.killButton.setEnabled(true);
			return false;
		case 11:
		case 12:
			Arabeske.settings.selectTool.setEnabled(false);
			Arabeske.settings.killButton.setEnabled(false);
			return false;
		default:
			return true;
		}
	}

	public void onShow() {
	}

	public void onActivate() {
		switch (Arabeske.canvas.mode) {
		case 10:
		case 11:
		case 12:
			Arabeske.settings.setSelectedSymbol(this);
			break;
		default:
			break;
		}
	}

	public void reset() {
		Arabeske.canvas.mode = 11;
		createNode();
	}

	/**
	 * The new node is selected and suppressed after everything else is cleared. It is then made
	 * the selected item in mode 11.
	 */
	private void createNode() {
		Node n = nextNode();

		Arabeske.clearSelection();

		n.selected = true;
		n.suppressed = true;

		Arabeske.settings.setSelectedCp(n);

		Arabeske.canvas.mode = 11;
		Arabeske.settings.refresh();
	}

	private Node addNode(int index) {
		Node node = new Node(index);
		// Registers the top id of the group's block; for group 2 that is 10000*3-1 = 29999.
		NullCanvasItem.register(10000 * (group + 1) - 1);
		Arabeske.nodes.addElement(node);

		Link.refreshAll();
		Arabeske.linkList.insertSorted(node);
		return node;
	}

	private Node nextNode() {
		return addNode(Arabeske.nextFreeId() + 10000 * group);
	}

	public void onHide() {
	}

	public boolean accepts(SExpression expr) {
		SExpression content;
		SExpression indexEntry;
		SExpression indexValue;
		SExpression entries;
		int index;
		Node node_;

		if (!expr.isType(nodeKey)) {
			return false;
		}
		content = expr.getRight();
		// The expression is read as a node head followed by an index entry and then the remaining
		// entries.
		indexEntry = content.getLeft();
		entries = content.getRight();
		indexValue = indexEntry.getRight();
		if (!indexEntry.isType(indexKey)) {
			return false;
		}
		// The stored index is 1-based. "5" in group 1 gives 5-1+10000 = 10004, and an older file
		// adds one back to give 10005.
		index = Integer.parseInt(indexValue.getText().trim()) - 1 + 10000 * group;
		if (Arabeske.settings.getFileVersion().compareTo(version) < 0) {
			index++;
		}
		node_ = addNode(index);

		Arabeske.settings.changed = true;
		while (entries != null) {
			// Stops at an end marker, an empty cell.
			if (entries.isEmpty()) {
				break;
			}
			SExpression entry = entries.getLeft();
			entries = entries.getRight();
			SExpression value = entry.getRight();

			// In older files secondary is true only for the value "1". In newer files the presence
			// of the entry alone makes the node secondary.
			if (entry.isType(secondaryKey)) {
				if (Arabeske.settings.getFileVersion().compareTo(version) < 0) {
					if (value.getText().equals("1")) {
						node_.setSecondary(true);
					} else {
						node_.setSecondary(false);
					}
				} else {
					node_.setSecondary(true);
				}
			} else if (entry.isType(primaryKey)) {
				node_.setSecondary(false);
			} else if (entry.isType(radiusKey)) {
				// the radius is stored in thousandths
				node_.setRadius(0.001 * Integer.parseInt(value.getText()));
			}
		}
		// Returns true once the index entry was accepted, even when no further entries follow.
		return true;
	}
}
