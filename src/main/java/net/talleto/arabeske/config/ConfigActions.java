package net.talleto.arabeske.config;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.talleto.arabeske.Arabeske;
import net.talleto.arabeske.exporter.FileExporter;
import net.talleto.arabeske.i18n.I18n;
import net.talleto.arabeske.undo.UndoManager;
import net.talleto.arabeske.undo.UndoMenuItem;

/**
 * The configuration window: holds the settings panel and the menu bar (File, Edit, Preferences,
 * Help). It listens to file changes, whose event source is the current path, and shows the path
 * in its title.
 */
public class ConfigActions extends JFrame implements ChangeListener {

	public ConfigActions() {
		// newDocument restores the same title text, and stateChanged extends it.
		super(I18n.loadBundle().getString("Config-WindowTitle"));
		ResourceBundle bundle = I18n.loadBundle();
		// The close handler decides whether the program quits.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		JMenuBar bar = new JMenuBar();

		// File
		JMenu file = new JMenu(bundle.getString("Menu-File"));
		JMenuItem item = new JMenuItem(bundle.getString("Menu-File-New"));
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				newDocument();
			}
		});
		file.add(item);
		item = new JMenuItem(bundle.getString("Menu-File-Load"));
		item.addActionListener(new OpenAction(this));
		file.add(item);
		item = new JMenuItem(bundle.getString("Menu-File-Save"));
		item.addActionListener(new SaveAction(this));
		file.add(item);
		item = new JMenuItem(bundle.getString("Menu-File-SaveAs"));
		item.addActionListener(new SaveAsAction(this));
		file.add(item);
		// The recent-files list is built by the settings panel, which stores it with the
		// preferences.
		file.add(Arabeske.settings.recentFilesMenu);
		file.addSeparator();
		JMenu export = new JMenu(bundle.getString("Menu-File-Export"));
		// There is one item per exporter, in the order of Arabeske.exporters.
		for (int i = 0; i < Arabeske.exporters.size(); i++) {
			// The variable is final so each listener keeps its own exporter. Every element must be
			// a FileExporter.
			final FileExporter exporter = (FileExporter) Arabeske.exporters.elementAt(i);
			item = new JMenuItem(exporter.formatName());
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					export(exporter);
				}
			});
			export.add(item);
		}
		// With no exporters, the submenu stays visible but disabled.
		export.setEnabled(Arabeske.exporters.size() > 0);
		file.add(export);
		item = new JMenuItem(bundle.getString("Menu-File-ReloadImages"));
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Arabeske.settings.reloadImages();
			}
		});
		file.add(item);
		file.addSeparator();
		item = new JMenuItem(bundle.getString("Menu-File-Quit"));
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Declining the discard prompt cancels quitting.
				if (Arabeske.confirmDiscard(true)) {
					System.exit(0);
				}
			}
		});
		file.add(item);
		bar.add(file);

		// Edit
		JMenu edit = new JMenu(bundle.getString("Menu-Edit"));
		// The undo and redo items differ only in the history, check and action they use.
		edit.add(new UndoMenuItem(Arabeske.undoManager, bundle.getString("Menu-Edit-Undo")) {
			protected List getHistory(UndoManager manager) {
				return manager.getUndoLabels();
			}
			protected boolean isAvailable(UndoManager manager) {
				return manager.canUndo();
			}
			protected void perform(UndoManager manager) {
				manager.undo();
			}
		});
		edit.add(new UndoMenuItem(Arabeske.undoManager, bundle.getString("Menu-Edit-Redo")) {
			protected List getHistory(UndoManager manager) {
				return manager.getRedoLabels();
			}
			protected boolean isAvailable(UndoManager manager) {
				return manager.canRedo();
			}
			protected void perform(UndoManager manager) {
				manager.redo();
			}
		});
		edit.addSeparator();
		edit.add(new SnapshotMenu());
		bar.add(edit);

		// Preferences
		JMenu prefs = new JMenu(bundle.getString("Menu-Prefs"));
		item = new JMenuItem(bundle.getString("Menu-Prefs-Settings"));
		item.addActionListener(new SettingsAction(this));
		prefs.add(item);
		bar.add(prefs);

		// Help
		JMenu help = new JMenu(bundle.getString("Menu-Help"));
		help.add(new AboutMenuItem());
		help.add(new UpdateMenuItem());
		bar.add(help);

		setJMenuBar(bar);
	}

	/**
	 * The source is the path of the file just loaded or saved: it goes into the title and the
	 * recent-files menu.
	 */
	public void stateChanged(ChangeEvent e) {
		// The source is shown through its string form after " - ".
		setTitle(I18n.loadBundle().getString("Config-WindowTitle") + " - " + e.getSource());
		// The same event is passed on so the recent-files menu records the path.
		Arabeske.settings.recentFilesMenu.stateChanged(e);
	}

	/** Lays out the window again after the settings panel changed. */
	public void refresh() {
		// revalidate() defers to the event thread when called from a loader thread.
		getRootPane().revalidate();
		repaint();
	}

	/** Replaces the document by the empty one, after asking about unsaved changes. */
	private void newDocument() {
		if (!Arabeske.confirmDiscard(true)) {
			return;
		}
		// The empty document is p4 with Thickness 20 (0.02) and Engrave 40 (0.4), the same values
		// ConfigState starts with.
		Arabeske.loadFile("(Arabeske (Configuration (Symmetry p4) (Thickness 20) (Engrave 40)))");
		// The history is cleared after the load, so it starts with the new document.
		Arabeske.undoManager.clear();
		// The current file points at the working directory, not at a file.
		Arabeske.setCurrentFile(Arabeske.getWorkingDir().getAbsolutePath());
		// The title is set without the path suffix that stateChanged adds.
		setTitle(I18n.loadBundle().getString("Config-WindowTitle"));
	}

	/** Asks for the output file, then lets the exporter ask for its options and export. */
	private void export(FileExporter exporter) {
		// An exporter that answers false to canExport() cannot export now: nothing happens.
		if (!exporter.canExport()) {
			return;
		}
		JFileChooser chooser = new JFileChooser();
		chooser.addChoosableFileFilter(exporter.getFileFilter());
		// The filter is added to the list and also preselected.
		chooser.setFileFilter(exporter.getFileFilter());
		chooser.setDialogTitle(exporter.getDialogTitle());
		File current = exporter.getOutputFile();
		if (current != null) {
			// Any path that is not an existing file, a missing one included, is used as the start
			// directory.
			if (current.isFile()) {
				chooser.setSelectedFile(current);
			} else {
				chooser.setCurrentDirectory(current);
			}
		}
		// Cancel or error leaves the exporter's output file unchanged.
		if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		// The file is set before prompting, so the exporter sees the chosen file.
		exporter.setOutputFile(chooser.getSelectedFile());
		exporter.promptAndStartExport();
	}
}
