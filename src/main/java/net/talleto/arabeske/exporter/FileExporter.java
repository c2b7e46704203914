package net.talleto.arabeske.exporter;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * An export format: its file filter, output file and options dialogue.
 */
public interface FileExporter
  {

  public String formatName ();

  /**
   * Indicate whether or not the exporter can export the document at arbitrary
   * size (versus a fixed size).
   *
   * @return True if arbitrary size is supported
   */
  public boolean canExport ();

  /**
   * Return a file name filter for this file type.
   *
   * @return A FileFilter
   */
  public FileFilter getFileFilter ();

  /**
   *  Returns a title for the dialogue that asks for the output file.
   */
  public String getDialogTitle ();

  public File getOutputFile ();
  /**
   * Implementations may adjust the given file, such as by appending an extension, so read it back
   * with getOutputFile.
   */
  public void setOutputFile (File f);

  /**
   * Show the file options dialogue and, if successful, start the export.  The
   * exporter is responsible for switching this thread to waiting mode and for
   * sending error messages to the user.
   *
   * @return Success of prompting
   */
  public boolean promptAndStartExport ();

  }
