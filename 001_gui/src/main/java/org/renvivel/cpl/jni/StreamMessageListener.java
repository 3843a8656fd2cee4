package org.renvivel.cpl.jni;

import org.apache.log4j.Level;

/**
 * Formats recipe messages for writing to a stream.
 */
public class StreamMessageListener {

    /**
     * Formats a logged message as one line.
     *
     * @param  logger   logger name
     * @param  message  message text
     * @param  level    log4j level of the message
     * @return  "[LEVEL] logger: message"
     */
    public static String formatMessage( String logger, String message,
                                        int level ) {
        return "[" + Level.toLevel( level ) + "] " + logger + ": " + message;
    }
}
