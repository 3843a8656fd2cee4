package org.renvivel.util.filesystem;

import java.util.Vector;

/**
 * A selection of files, given as a list of path strings.
 */
public abstract class FileSelectionModel
{
    public abstract Vector getFileList();
}
