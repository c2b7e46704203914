package net.talleto.arabeske.exporter;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Contract for one export format: canExport gates the action, getFileFilter and getTitle drive the
 * save dialog, setFile fixes the target, and export writes to it.
 */
public interface Exporter {
	/**
	 * Get the name of the format supported by this exporter.
	 * 
	 * @return the name of the format.
	 */
	public abstract String getFormatName();

	/**
	 * Return whether a current export is "configured" and possible.
	 * 
	 * @return true if export is possible now.
	 */
	public abstract boolean canExport();

	/**
	 * Get a filter that can be used with a JFileChooser.
	 * 
	 * @return a FileFilter object
	 */
	public abstract FileFilter getFileFilter();

	/**
	 * Return a title to use in the save-file dialog.
	 * 
	 * @return the title string
	 */
	public abstract String getTitle();

	/**
	 * Get the currently-defined file for this output.
	 * 
	 * @return a File object indicating the file to write.
	 */
	public abstract File getFile();

	/**
	 * Set the file to write to at export-time.
	 * 
	 * @param file
	 *            the file parameter for this setting.
	 */
	public abstract void setFile(File file);

	/**
	 * This method is called immediately before the file contents are written.
	 * 
	 * @return true if the attempt to write was started sucessfully.
	 */
	public abstract boolean export();
}
