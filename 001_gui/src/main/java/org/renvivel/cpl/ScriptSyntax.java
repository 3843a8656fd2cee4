package org.renvivel.cpl;

import javax.swing.filechooser.FileFilter;

/**
 * The syntax of a script language in which a sequence of commands
 * is written.
 */
public abstract class ScriptSyntax {

    /**
     * Returns the first line of a script file, which names its interpreter.
     *
     * @return  the line, ending in a newline
     */
    public abstract String getHeader();

    /**
     * Returns a filter for the files of scripts in this syntax.
     *
     * @return  the filter
     */
    public abstract FileFilter getFileFilter();

    /**
     * Returns a comment line.
     *
     * @param  text  the comment, one line
     * @return  the line, ending in a newline
     */
    public String comment( String text ) {
        return "# " + text + "\n";
    }

    /**
     * Returns the statement that writes a text file.
     *
     * @param  path  the file's path
     * @param  text  the file's content
     * @return  the statement, ending in a newline
     */
    public abstract String writeFile( String path, String text );

    /**
     * Returns the statement that runs a command.
     *
     * @param  args  the program and its arguments
     * @return  the statement, ending in a newline
     */
    public abstract String command( String[] args );
}
