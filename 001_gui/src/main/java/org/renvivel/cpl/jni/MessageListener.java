package org.renvivel.cpl.jni;

/**
 * Receives the messages of a recipe run.
 */
public interface MessageListener {

    /**
     * An error message.
     *
     * @param  message  message text
     */
    void errMessage( String message );

    /**
     * An output message.
     *
     * @param  message  message text
     */
    void outMessage( String message );

    /**
     * A message logged by a recipe's logger.
     *
     * @param  logger   logger name
     * @param  message  message text
     * @param  level    log4j level of the message
     */
    void logMessage( String logger, String message, int level );
}
