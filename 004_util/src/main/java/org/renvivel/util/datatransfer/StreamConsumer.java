/*
 * Drains one input stream on its own thread and collects it as text, which ShellCommand.exec reads
 * after the child process exits. exec starts one consumer per pipe, and toString waits for the
 * reading thread to end before returning the buffer, so callers see the whole stream unless that
 * wait is interrupted.
 */
package org.renvivel.util.datatransfer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

/**
 * Class used to consume an input stream.
 */
class StreamConsumer extends Thread
{

///////////////////////////////
// Constructor
///////////////////////////////
    StreamConsumer(InputStream inputStream)
    {
        this.inputStream = inputStream;
    }

///////////////////////////////
// Public interface
///////////////////////////////
    public String toString()
    {
        // If the join is interrupted, the error is logged and whatever has been read so far is
        // returned.
        if(this.isAlive())
        {
            try
            {
                this.join();
            }
            catch(InterruptedException e)
            {
                logger.error(classLogName + "::toString()" + " - InterruptedException caught while " + " waiting for the thread to finish: "
                             + e.getMessage());
            }
        }

        return inputStringBuffer.toString();
    }

    public boolean good()
    {
        return good;
    }

    public void run()
    {
        InputStreamReader isr = new InputStreamReader(inputStream);
        BufferedReader br = new BufferedReader(isr);
        String line;
        try
        {
            while((line = br.readLine()) != null)
            {
                // readLine strips line terminators, so each line is re-ended with the platform
                // separator, including a final line that had none.
                inputStringBuffer.append(line + EOL);
            }
        }
        catch(IOException e)
        {
            logger.error(e.getMessage());
            // good only records the read failure; the text read before it stays in the buffer and
            // is still returned by toString.
            good = false;
        }
    }

///////////////////////////////
// Private data member
///////////////////////////////
    /**
     * Stream to be consumed.
     */
    InputStream inputStream;

    /**
     * Stream consumed. 
     */
    StringBuffer inputStringBuffer = new StringBuffer();

    /**
     * Indicates if the stream was read without errors.
     */
    boolean good = true;

////////////////////////
// Constants
////////////////////////
    /**
     * Used for logging
     */
    static Logger logger = Logger.getLogger(StreamConsumer.class);
    /**
     * Name of this class
     */
    private static final String classLogName = "StreamConsumer";
    private static final String EOL = System.getProperty("line.separator");
}
