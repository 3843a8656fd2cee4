package org.renvivel.cpl.jni;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes the messages of recipe runs to the registered listeners.
 * Recipes run through esorex; whatever runs them hands their messages
 * to the static message methods here.
 */
public class CPLControl {

    private static final List<MessageListener> listeners_ =
        new CopyOnWriteArrayList<MessageListener>();

    public static void addMessageListener( MessageListener listener ) {
        listeners_.add( listener );
    }

    public static void removeMessageListener( MessageListener listener ) {
        listeners_.remove( listener );
    }

    /**
     * Sends an error message to every registered listener.
     *
     * @param  message  message text
     */
    public static void errMessage( String message ) {
        for (Iterator<MessageListener> it = listeners_.iterator(); it.hasNext();) {
            it.next().errMessage( message );
        }
    }

    /**
     * Sends an output message to every registered listener.
     *
     * @param  message  message text
     */
    public static void outMessage( String message ) {
        for (Iterator<MessageListener> it = listeners_.iterator(); it.hasNext();) {
            it.next().outMessage( message );
        }
    }

    /**
     * Sends a logged message to every registered listener.
     *
     * @param  logger   logger name
     * @param  message  message text
     * @param  level    log4j level of the message
     */
    public static void logMessage( String logger, String message, int level ) {
        for (Iterator<MessageListener> it = listeners_.iterator(); it.hasNext();) {
            it.next().logMessage( logger, message, level );
        }
    }
}
