package org.renvivel.dfs.gui;

import javax.swing.JFileChooser;

/**
 * The file chooser of the program's windows.
 */
public class SwingFileChooser extends JFileChooser {
}
