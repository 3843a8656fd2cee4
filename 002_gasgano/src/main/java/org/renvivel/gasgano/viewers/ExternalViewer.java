package org.renvivel.gasgano.viewers;

import java.util.Vector;

/**
 * Interface to be implemented by classes that allow the ability
 * to launch an external image viewing application in order to display
 * one or more FITS files.
 *
 */
public interface ExternalViewer {
                                                                                                                                  
  /**
   * Set the command which can be used to launch an external viewer.
   * The command does not include any arguments. These will be appended
   * on a call to <code>displayFiles</code>. Audit this value,
   * therefore, to ensure it can be accepted as a command to execute.
   *
   * @param command the new external image viewer command
   */
  public void setCommand(String command);
                                                                                                                
  /**
   * Attempts to display each file in the supplied <code>Vector</code>
   * by launching a separate copy of an external viewer and passing it
   * the names of the files to display as argument(s).
   *
   * @param fileNames A <code>Vector</code> containing the full pathnames
   * of each file to display.
   */
  public void displayFiles(Vector fileNames) throws ExternalViewerException;
}
