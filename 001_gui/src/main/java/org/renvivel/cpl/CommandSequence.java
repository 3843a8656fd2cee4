package org.renvivel.cpl;

import javax.swing.filechooser.FileFilter;

/**
 * A script built up of commands in one script syntax.
 */
public class CommandSequence {

    private final ScriptSyntax syntax_;
    private final StringBuffer buffer_;

    /**
     * Constructs a sequence holding only the script header.
     *
     * @param  syntax  the script syntax
     */
    public CommandSequence( ScriptSyntax syntax ) {
        syntax_ = syntax;
        buffer_ = new StringBuffer( syntax.getHeader() );
    }

    /**
     * Returns the script text so far.
     *
     * @return  the buffer the text is appended to
     */
    public StringBuffer getBuffer() {
        return buffer_;
    }

    /**
     * Returns a filter for the files of scripts in this sequence's syntax.
     *
     * @return  the filter
     */
    public FileFilter getFileFilter() {
        return syntax_.getFileFilter();
    }

    public void addComment( String text ) {
        buffer_.append( syntax_.comment( text ) );
    }

    public void addFile( String path, String text ) {
        buffer_.append( syntax_.writeFile( path, text ) );
    }

    public void addCommand( String[] args ) {
        buffer_.append( syntax_.command( args ) );
    }
}
