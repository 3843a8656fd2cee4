package org.renvivel.cpl.gui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter which shows directories and the files whose
 * names end with a given extension.
 */
public class ExtensionFileFilter extends FileFilter {

    private final String extension_;
    private final String description_;

    /**
     * Constructor.
     *
     * @param  extension    the file name ending, including the dot
     * @param  description  description of the files shown
     */
    public ExtensionFileFilter( String extension, String description ) {
        extension_ = extension;
        description_ = description;
    }

    public boolean accept( File file ) {
        return file.isDirectory() || file.getName().endsWith( extension_ );
    }

    public String getDescription() {
        return description_;
    }
}
