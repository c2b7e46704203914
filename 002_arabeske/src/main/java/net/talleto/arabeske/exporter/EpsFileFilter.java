package net.talleto.arabeske.exporter;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * The file filter for files of this exporter.
 */
class EpsFileFilter extends FileFilter {

	@SuppressWarnings("unused")
	private final PostScriptExporter exporter;

	/**
	 * Constructor.
	 * 
	 * @param peps
	 *            the owning exporter.
	 */
	EpsFileFilter(PostScriptExporter peps) {
		this.exporter = peps;
	}

	/**
	 * Return <code>true</code> if this file should be shown in the directory
	 * pane, <code>false</code> if it shouldn't.
	 * 
	 * @param f
	 *            the file
	 * @return true if the file should be accepted.
	 */
	@Override
	public boolean accept(final File f) {
		// A null file is never accepted, and directories are always accepted so the chooser can
		// browse into them.
		if (f == null)
			return false;
		if (f.isDirectory())
			return true;

		String extension = null;
		String s = f.getName();
		int i = s.lastIndexOf('.');

		// A leading dot, as in hidden file names, or a trailing dot, gives no extension; the match
		// ignores case.
		if (i > 0 && i < s.length() - 1) {
			extension = s.substring(i + 1).toLowerCase();
		}
		if (extension != null) {
			if (extension.equals("ps"))
				return true;

			if (extension.equals("eps"))
				return true;

			if (extension.equals("epsf"))
				return true;
		}
		return false;
	}

	/**
	 * The description of this filter.
	 * 
	 * @see javax.swing.JFileChooser#setFileFilter
	 */
	@Override
	public String getDescription() {
		return "Encapsulated PS (*.ps;*.eps;*.epsf)";
	}
}
