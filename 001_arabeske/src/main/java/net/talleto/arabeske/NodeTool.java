package net.talleto.arabeske;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JToggleButton;

import net.talleto.arabeske.i18n.I18n;
import net.talleto.arabeske.TreeNode;
import net.talleto.arabeske.Version;

/**
 * Editor tool that creates nodes and reads them back from stored "node" trees.
 */
public class NodeTool implements SelectControl {
	private JToggleButton toggleButton = null;

	/**
	 * Static, so the last constructed tool's group applies to every instance.
	 */
	protected static int group;

	/**
	 * Files older than this version store indices and secondary flags differently; see accepts().
	 */
	private static final Version version = new Version("1.1.2");

	private static final int nodeKey = TreeNode.tagOf("node");

	private static final int indexKey = TreeNode.tagOf("index");

	private static final int secondaryKey = TreeNode.tagOf("secondary");

	private static final int primaryKey = TreeNode.tagOf("primary");

	private static final int radiusKey = TreeNode.tagOf("radius");

	public NodeTool(int group) {
		NodeTool.group = group;
	}

	public JPanel createPanel() {
		final SelectControl control = this;

		JPanel panel = new JPanel();

		toggleButton = new JToggleButton(I18n.loadBundle().getString("Config-Node"));
		toggleButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (toggleButton.isSelected()) {
					Arabeske.settings.setControl(control);
					Arabeske.settings.setAdjustable(control);
					createNode();
				} else {
					Arabeske.settings.setAdjustable((Adjustable) null);
					Arabeske.settings.setControl(null);
					// Mode 0 returns the view to its idle state when the toggle is released.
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
	 * Returns false for modes 10-12, where this tool owns the node controls; true tells the caller
	 * the mode is not handled here.
	 */
	public boolean syncState() {
		switch (Arabeske.canvas.mode) {
		case 10:
			Arabeske.settings.nodeOptions.setActive(true);
			Arabeske.settings.nodeButton.setEnabled(true);
			return false;
		case 11:
		case 12:
			Arabeske.settings.nodeOptions.setActive(false);
			Arabeske.settings.nodeButton.setEnabled(false);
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
			Arabeske.settings.setControl(this);
			break;
		default:
			break;
		}
	}

	public void reset() {
		Arabeske.canvas.mode = 11;
		createNode();
	}

	private void createNode() {
		Node n = nextNode();

		Arabeske.clearSelection();

		n.selected = true;
		n.dragged = true;

		Arabeske.settings.setAdjustable(n);

		Arabeske.canvas.mode = 11;
		Arabeske.settings.refresh();
	}

	private Node addNode(int index) {
		Node node = new Node(index);
		// Indices are partitioned in blocks of 10000 per group; group 2 gets upper bound 29999.
		IndexRange.setUpperBound(10000 * (group + 1) - 1);
		Arabeske.documents.addElement(node);

		Link.updateAll();
		Arabeske.linkList.register(node);
		return node;
	}

	private Node nextNode() {
		// The group offset keeps node indices of different groups apart, e.g. group 1 starts at
		// 10000.
		return addNode(Arabeske.nextFreeId() + 10000 * group);
	}

	public void onHide() {
	}

	public boolean accepts(TreeNode node) {
		TreeNode content;
		TreeNode indexEntry;
		TreeNode indexValue;
		TreeNode entries;
		int index;
		Node node_;

		if (!node.hasTag(nodeKey)) {
			return false;
		}
		content = node.rest();
		indexEntry = content.first();
		entries = content.rest();
		indexValue = indexEntry.rest();
		if (!indexEntry.hasTag(indexKey)) {
			return false;
		}
		// Stored indices are one-based; after conversion, files older than the version are shifted
		// back up by one.
		index = Integer.parseInt(indexValue.getText().trim()) - 1 + 10000 * group;
		if (Arabeske.settings.getFileVersion().compareTo(version) < 0) {
			index++;
		}
		node_ = addNode(index);

		Arabeske.settings.nodesLoaded = true;
		while (entries != null) {
			TreeNode entry = entries.first();
			entries = entries.rest();
			// Stops before consuming an end marker, so the entry just read is dropped if it is
			// followed by one.
			if (entries != null && entries.isEnd()) {
				break;
			}
			TreeNode value = entry.rest();

			if (entry.hasTag(secondaryKey)) {
				// Older files carry an explicit "1"/other value; newer files mark secondary by the
				// tag's presence alone.
				if (Arabeske.settings.getFileVersion().compareTo(version) < 0) {
					if (value.getText().equals("1")) {
						node_.setSecondary(true);
					} else {
						node_.setSecondary(false);
					}
				} else {
					node_.setSecondary(true);
				}
			} else if (entry.hasTag(primaryKey)) {
				node_.setSecondary(false);
			} else if (entry.hasTag(radiusKey)) {
				// the radius is stored in thousandths
				node_.setRadius(0.001 * Integer.parseInt(value.getText()));
			}
		}
		return true;
	}
}
