package org.renvivel.util.datatransfer;

import java.io.IOException;
import java.util.Calendar;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

/**
 * This class provides the services for the execution of external
 * commands and the retrieval of their results.
 * 
 * Example of usage:
 * <pre><code>
 * try
 * {
 *     ShellCommand cmd = new ShellCommand("cmd.exe /C dir"); // for example
 *     // To use this one instead:
 *     //cmd.exe /C foo
 *  
 *     if(cmd.exec() == 0)
 *     {
 *         logger.debug("Command '" + cmd.getCommand() + "' succeeded.");
 *         logger.debug(cmd.getOutput());
 *     }
 *     else
 *     {
 *         logger.debug("Command '" + cmd.getCommand() + "' failed.");
 *         logger.debug(cmd.getError());;
 *     }
 * }
 * catch(IOException e)
 * {
 *     e.printStackTrace();
 * }
 * catch(InterruptedException e)
 * {
 *     e.printStackTrace();
 * }
 * </code></pre>
 */
public class ShellCommand
{
///////////////////////////////
// Constructor
///////////////////////////////
    protected ShellCommand()
    {
    }

    /**
     * Constructor.
     * <tt>command</tt> cannot be <tt>null</tt>.
     * 
     */
    public ShellCommand(String command)
    {
        String location = "ShellCommand::Command()";
        logger.trace(location);

        if(command == null)
        {
            String errmsg = location + " - command must not be null.";
            throw new java.lang.IllegalArgumentException(errmsg);
        }

        this.command = command;
    }

///////////////////////////////
// Public interface
///////////////////////////////
    /**
     * Execute the command and wait (forever) for it to complete.
     * 
     * @return the exit status of the command: 0 for success, or a non-zero
     *         measure of error.
     * @exception IOException
     * @exception InterruptedException
     */
    public int exec() throws InterruptedException, IOException
    {
        logger.trace("ShellCommand::exec()");

        Runtime rt = Runtime.getRuntime();
        // Execute the command specified
        Process proc = null;

        try
        {
            logger.debug(command);
            proc = rt.exec(command);
        }
        catch(IOException e)
        {
            exitStatus = -1;
            logger.error(e.getMessage());
            throw e;
        }

        // any error message?
        StreamConsumer errorConsumer = new StreamConsumer(proc.getErrorStream());

        // any output?
        StreamConsumer outputConsumer = new StreamConsumer(proc.getInputStream());

        // Start both threads
        errorConsumer.start();
        outputConsumer.start();

        // Wait for the process to finish
        try
        {
            exitStatus = proc.waitFor();
        }
        catch(InterruptedException e)
        {
            exitStatus = -1;
            logger.error(e.getMessage());
            proc.destroy();
            throw e;
        }

        output = outputConsumer.toString();
        error = errorConsumer.toString();

        proc.destroy();
        return exitStatus;
    }

    /**
     * Getter for <tt>command</tt>.
     * 
     */
    public synchronized String getCommand()
    {
        return command;
    }

    /**
     * Getter for <tt>error</tt>. This is the content of the error
     * stream that was generated during the execution of the
     * <tt>Command</tt>.
     * 
     */
    public synchronized String getError()
    {
        return error;
    }

    /**
     * Getter for <tt>exitStatus</tt>. This is the exit status of the
     * <tt>Command</tt>. Under normal operation, a value of 0
     * indicates that the <tt>Command</tt> terminated normally.
     * Negative values indicate that something went wrong while trying
     * to execute the <tt>Command</tt>.
     * 
     */
    public synchronized int getExitStatus()
    {
        return exitStatus;
    }

    /**
     * Getter for <tt>output</tt>. This is the content of the standard
     * output stream that was generated during the execution of the
     * <tt>Command</tt>.
     * 
     */
    public synchronized String getOutput()
    {
        return output;
    }

    /**
     * Main for testing purpose
     * 
     * @param args
     */
    public static void main(String args[])
    {
        BasicConfigurator.configure();
        // Dummy test for the object's creation performance
        long maxObjects = 10000000;
        long start = Calendar.getInstance().getTimeInMillis();
        for(int i = 0; i < maxObjects; i++)
        {
            // We don't need to check for the correct creation of the objects,
            // so we don't do anything with the returned value.
            new ShellCommand("dummy");
        }
        long end = Calendar.getInstance().getTimeInMillis();

        long objectTimeInMillis = end - start;

        // Cast to double because otherwise timeToCreateOneObject is an integer
        // and we miss the fractional part
        double timeToCreateOneObject = ((double) objectTimeInMillis) / maxObjects;
        logger.debug("Created " + maxObjects + " objects in " + objectTimeInMillis + " ms");
        logger.debug("timeToCreateOneObject: " + timeToCreateOneObject + " ms");
        // End of dummy code to test performance

        // Good command test
        String commandString = "cmd.exe /C dir";
        String nonExistingCommandString = "cmd.exe /C dira";

        ShellCommand cmd = new ShellCommand(commandString);
        ShellCommand nonExistingCmd = new ShellCommand(nonExistingCommandString);

        try
        {
            int exitStatus = cmd.exec();
            if(exitStatus == 0)
            {
                logger.debug("Command '" + commandString + "' succeeded.");
                logger.debug(cmd.getOutput());
            }
            else
            {
                logger.debug("Command '" + commandString + "' failed.");
                logger.debug(cmd.getError());
            }

            exitStatus = nonExistingCmd.exec();
            if(exitStatus == 0)
            {
                logger.debug("Command '" + nonExistingCommandString + "' succeeded.");
                logger.debug(nonExistingCmd.getOutput());
            }
            else
            {
                logger.debug("Command '" + nonExistingCommandString + "' failed.");
                logger.debug(nonExistingCmd.getError());
            }
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        catch(InterruptedException e)
        {
            e.printStackTrace();
        }
    }

///////////////////////////////
// Protected interface
///////////////////////////////
    /**
     * Setter for <tt>command</tt>.
     * 
     */
    protected synchronized void setCommand(String command)
    {
        this.command = command;
    }

///////////////////////////////
// Private data member
///////////////////////////////
    /**
     * Command to be executed.
     */
    String command = null;

    /**
     * Output string
     */
    String output = null;

    /**
     * Error string
     */
    String error = null;

    /**
     * Exit status of this command
     */
    int exitStatus = 0;

///////////////////////////////
// Constants
///////////////////////////////
    /**
     * Used for logging
     */
    static Logger logger = Logger.getLogger(ShellCommand.class);

    /**
     * Name of this class
     */
    static final String thisClass = "ShellCommand";
}
