package org.renvivel.util.datatransfer;

import java.util.regex.Matcher;

import org.apache.log4j.Logger;
import org.renvivel.util.misc.SystemCommand;

/**
 * A class to handle the computation of file checksum.
 *
 */
public class ChecksumCommand extends SystemCommand
{
///////////////////////////////
// Constructor
///////////////////////////////
    /**
     * Constructor
     */
    public ChecksumCommand(String commandLine,
    					   String fileName,
    					   long timeout)
       
    {
        String location = classLogName + "::ChecksumCommand()";

        if(commandLine == null || fileName == null)
        {
            String errmsg = location + " - Some parameters are missing";
            logger.error(errmsg);

            throw new java.lang.IllegalArgumentException(errmsg);
        }
        

        // Substitute command keywords.
        String actualCommandLine = commandLine.replaceAll(FILENAME_KEYWORD, Matcher.quoteReplacement(fileName));
        setCommandLine(actualCommandLine);
        setTimeout(timeout);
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

    /**
     * Name of this class
     */
    private static final String classLogName = "ChecksumCommand";

}
