package org.renvivel.util.datatransfer;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.renvivel.util.misc.SystemCommand;

/**
 * A class to handle the copy of a file to a destination host and
 * directory.
 *
 */
public class FileCopyCommand extends SystemCommand
{
///////////////////////////////
// Constructors
///////////////////////////////
    /**
     * Constructor
     * 
     * The following substitutions are made in the command line:
     * <li> "$HOST" is replaced with the host to which to send the file
     * <li> "$PORT" is replaced with the TCP port to which to send the file
     * <li> "$DIR" is replaced by the destination path
     * <li> "$FILENAME" is replaced by the filename to be copied
     * 
     */
    public FileCopyCommand(String commandLine,
    					   String fileName,
    					   URL url, 
    					   long timeout)
       
    {
        String location = classLogName + "::FileCopyCommand()";

        if(commandLine == null ||
           fileName == null ||
           url == null)
        {
            String errmsg = location + " - Some arguments are missing";
            logger.error(errmsg);

            throw new java.lang.IllegalArgumentException(errmsg);
        }

        logger.trace(location);
        
        // Command has KEYWORDS which have to be replaced.  The main
        // keywords replaced are:
        // .) DIR: replaced with the full pathname where to put the file
        //         on the destination machine
        // .) FILENAME: replaced with the name of the file to copy
        // .) HOST: replaced with the host to which to send the file

        // Substitute the HOST Keyword
        String actualCommandLine = commandLine;

        if(url.getHost() != null)
        {
            actualCommandLine = actualCommandLine.replaceAll(HOST_KEYWORD,
                                                             Matcher.quoteReplacement(url.getHost()));
        }
        
        // Substitute the PORT Keyword
        actualCommandLine = actualCommandLine.replaceAll(PORT_KEYWORD,
                                                         String.valueOf(url.getPort()));

        // Substitute the TARGET DIR keyword
        if(url.getPath() != null)
        {
            actualCommandLine = actualCommandLine.replaceAll(DIR_KEYWORD,
                                                             Matcher.quoteReplacement(url.getPath()));
        }

        // Substitute the FILENAME keyword
        actualCommandLine = actualCommandLine.replaceAll(FILENAME_KEYWORD,
                                                         Matcher.quoteReplacement(fileName));
        setCommandLine(actualCommandLine);
        setTimeout(timeout);
    }


    /**
     * Constructor
     * 
     * The following substitutions are made in the command line:
     * <li> "$HOST" is replaced with the host to which to send the file
     * <li> "$PORT" is replaced with the TCP port to which to send the file
     * <li> "$DIR" is replaced by the destination path
     * <li> "$FILENAME" is replaced by the filename to be copied
     * <li> "$FILEID" is replaced by the FileId of the file to be copied
     * <li> "$FILEVERSION" is replaced by the file version of the file to be copied
     * 
     */
    public FileCopyCommand(String commandLine,
    					   String fileName,
    					   String fileId,
    					   String fileVersion,
                           URL url,
    					   long timeout)
       
    {
        String location = classLogName + "::FileCopyCommand()";
        logger.trace(location);

        if(commandLine == null ||
           fileName == null ||
           fileId == null ||
           fileVersion == null ||
           url == null)
        {
            String errmsg = location + " - Some arguments are missing";
            logger.error(errmsg);

            throw new java.lang.IllegalArgumentException(errmsg);
        }
        
        // Command has KEYWORDS which have to be replaced.  The main
        // keywords replaced are:
        // .) DIR: replaced with the full pathname where to put the file
        //         on the destination machine
        // .) FILENAME: replaced with the name of the file to copy
        // .) HOST: replaced with the host to which to send the file
        // .) FILEID: replaced with the file_id of the file to copy
        // .) FILEVERSION: replaced with the file_version of the file to copy

        // Substitute the HOST Keyword
        String actualCommandLine = commandLine;

        if(url.getHost() != null)
        {
            actualCommandLine = actualCommandLine.replaceAll(HOST_KEYWORD,
                                                             Matcher.quoteReplacement(url.getHost()));
        }
        
        // Substitute the PORT Keyword
        actualCommandLine = actualCommandLine.replaceAll(PORT_KEYWORD,
                                                         String.valueOf(url.getPort()));

        // Substitute the TARGET DIR keyword
        if(url.getPath() != null)
        {
            actualCommandLine = actualCommandLine.replaceAll(DIR_KEYWORD,
                                                             Matcher.quoteReplacement(url.getPath()));
        }

        // Substitute the FILENAME, FILEID and FILEVERSION keywords
        actualCommandLine = actualCommandLine.replaceAll(FILENAME_KEYWORD,
                                                         Matcher.quoteReplacement(fileName));
        actualCommandLine = actualCommandLine.replaceAll(FILEID_KEYWORD,
                                                         Matcher.quoteReplacement(fileId));
        actualCommandLine = actualCommandLine.replaceAll(FILEVERSION_KEYWORD,
                                                         Matcher.quoteReplacement(fileVersion));

        setCommandLine(actualCommandLine);
        setTimeout(timeout);
    }

    /**
     * Constructor
     * 
     * The following substitutions are made in the command line:
     * <li> "$HOST" is replaced with the host to which to send the file
     * <li> "$PORT" is replaced with the TCP port to which to send the file
     * <li> "$USER" is replaced by the user something will be sent to
     * <li> "$DIR" is replaced by the destination path
     * <li> "$FILENAME" is replaced by the filename to be copied
     * <li> "$FILEID" is replaced by the FileId of the file to be copied
     * <li> "$FILEVERSION" is replaced by the file version of the file to be copied
     * 
     */
    public FileCopyCommand(String commandLine,
    					   String fileName,
    					   String fileId,
    					   String fileVersion,
    					   String user,
                           URL url,
    					   long timeout)
       
    {
        super(commandLine);

        String location = classLogName + "::FileCopyCommand()";
        logger.trace(location);

        if(commandLine == null ||
           fileName == null ||
           fileId == null ||
           fileVersion == null ||
           user == null ||
           url== null)
        {
            String errmsg = location + " - Some arguments are missing";
            logger.error(errmsg);

            throw new java.lang.IllegalArgumentException(errmsg);
        }
        
        // Command has KEYWORDS which have to be replaced.  The main
        // keywords replaced are:
        // .) DIR: replaced with the full pathname where to put the file
        //         on the destination machine
        // .) FILENAME: replaced with the name of the file to copy
        // .) HOST: replaced with the host to which to send the file
        // .) FILEID: replaced with the file_id of the file to copy
        // .) FILEVERSION: replaced with the file_version of the file to copy
        // .) USER: replaced with the user to which to send the file

        // Substitute the HOST Keyword
        String actualCommandLine = commandLine;

        if(url.getHost() != null)
        {
            actualCommandLine = actualCommandLine.replaceAll(HOST_KEYWORD,
                                                             Matcher.quoteReplacement(url.getHost()));
        }
        
        // Substitute the PORT Keyword
        actualCommandLine = actualCommandLine.replaceAll(PORT_KEYWORD,
                                                         String.valueOf(url.getPort()));

        // Substitute the TARGET DIR keyword
        if(url.getPath() != null)
        {
            actualCommandLine = actualCommandLine.replaceAll(DIR_KEYWORD,
            		Matcher.quoteReplacement(url.getPath()));
        }

        // Substitute the FILENAME, FILEID, FILEVERSION and USER keywords
        actualCommandLine = actualCommandLine.replaceAll(FILENAME_KEYWORD,
                                                         Matcher.quoteReplacement(fileName));
        actualCommandLine = actualCommandLine.replaceAll(FILEID_KEYWORD,
                                                         Matcher.quoteReplacement(fileId));
        actualCommandLine = actualCommandLine.replaceAll(FILEVERSION_KEYWORD,
                                                         Matcher.quoteReplacement(fileVersion));
        actualCommandLine = actualCommandLine.replaceAll(USER_KEYWORD,
                                                         Matcher.quoteReplacement(user));
        setCommandLine(actualCommandLine);
        setTimeout(timeout);
    }


    /**
     * Main for testing purpose
     * 
     * @param args
     */
    public static void main(String args[])
    {
        BasicConfigurator.configure();

        String commandLine = "rcp $FILENAME $HOST:$DIR";
        String fileName = "/tmp/toto.txt";
        URL url = null;
        try
        {
            url = new URL("http://copyhost.example/tmp");
        }
        catch(MalformedURLException e1)
        {
            e1.printStackTrace();
        }
        FileCopyCommand fileCopy = new FileCopyCommand(commandLine,
                                                       fileName,
                                                       url,
                                                       30 * 60);
        logger.debug(fileCopy.getCommandLine());

        try
        {
            fileCopy.execute();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        catch(IllegalStateException e)
        {
            e.printStackTrace();
        }
        catch(InterruptedException e)
        {
            e.printStackTrace();
        }
        catch(TimeoutException e)
        {
            e.printStackTrace();
        }
        finally
        {
            logger.debug("Exit status = " + fileCopy.getExitStatus());
            if(fileCopy.getExitStatus() != 0)
            {
                if(fileCopy.getStandardErrorString() != null)
                {
                    logger.error(fileCopy.getStandardErrorString());
                }
            }
            else
            {
                if(fileCopy.getStandardOutputString() != null)
                {
                    logger.info(fileCopy.getStandardOutputString());
                }
            }
        }
    }

///////////////////////////////
// Constants
///////////////////////////////
    /**
     * Used for logging
     */
    static final Logger logger = Logger.getLogger(FileCopyCommand.class);

    /**
     * Command keywords used in command substitution
     */
    private final String HOST_KEYWORD = "\\$HOST";
    private final String PORT_KEYWORD = "\\$PORT";
    private final String USER_KEYWORD = "\\$USER";
    private final String DIR_KEYWORD = "\\$DIR";
    private final String FILENAME_KEYWORD = "\\$FILENAME";
    private final String FILEID_KEYWORD = "\\$FILEID";
    private final String FILEVERSION_KEYWORD = "\\$FILEVERSION";

    /**
     * Name of this class
     */
    private static final String classLogName = "FileCopyCommand";
}
