package org.renvivel.util.datatransfer;

import java.util.regex.Matcher;

import org.apache.log4j.Logger;

/**
 * A class to handle the loading of a file into a DB table.
 *
 */
public class LoadDBTableCommand extends ShellCommand
{
///////////////////////////////
// Constructor
///////////////////////////////
    /**
     * Constructor
     * 
     * The following substitutions are made in the command line:
     * <li> "$DBTABLE" is replaced with the DB table to which to load the file
     * <li> "$FILENAME" is replaced by the filename to be loaded
     * 
     */
    public LoadDBTableCommand(String commandLine,
    					   String fileName,
    					   String dbTable)
    {
        super(commandLine);

        // Command has KEYWORDS which have to be replaced.  The main
        // keywords replaced are:
        // .) DBTABLE: replaced with the DB table to which to load the file
        // .) FILENAME: replaced with the name of the file to load

        // Substitute the FILENAME and DBTABLE Keywords
        command = command.replaceAll(FILENAME_KEYWORD,
                                                         Matcher.quoteReplacement(fileName));
        command = command.replaceAll(DB_TABLE_KEYWORD,
                                                         Matcher.quoteReplacement(dbTable));
    }


///////////////////////////////
// Private data members
///////////////////////////////
    /**
     * Used for logging
     */
    static final Logger logger = Logger.getLogger(UnpackCommand.class);

    /**
     * Keywords used in command substitution
     */
    private final String FILENAME_KEYWORD = "\\$FILENAME";
    private final String DB_TABLE_KEYWORD = "\\$DBTABLE";

}
