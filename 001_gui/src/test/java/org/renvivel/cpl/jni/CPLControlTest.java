/*
 * Checks that CPLControl hands out, err and log messages to a registered MessageListener and stops
 * once it is removed. The listener records each call as a string, and the test compares the
 * records with the expected list.
 */
package org.renvivel.cpl.jni;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;
import org.junit.jupiter.api.Test;

class CPLControlTest {

    @Test
    void messagesReachRegisteredListenersOnly() {
        final List<String> got = new ArrayList<String>();
        MessageListener listener = new MessageListener() {
            public void errMessage( String message ) {
                got.add( "err " + message );
            }
            public void outMessage( String message ) {
                got.add( "out " + message );
            }
            public void logMessage( String logger, String message, int level ) {
                // Log calls are recorded through StreamMessageListener.formatMessage, so the
                // expected "[WARN] img_sum: done" also fixes that method's format.
                got.add( StreamMessageListener.formatMessage( logger, message,
                                                              level ) );
            }
        };
        CPLControl.addMessageListener( listener );
        CPLControl.outMessage( "started" );
        CPLControl.errMessage( "failed" );
        CPLControl.logMessage( "img_sum", "done", Level.WARN_INT );
        CPLControl.removeMessageListener( listener );
        // Sent after removal, so it must not be recorded. A fourth entry, "out after", would fail
        // the comparison.
        CPLControl.outMessage( "after" );
        assertEquals( List.of( "out started", "err failed",
                               "[WARN] img_sum: done" ), got );
    }
}
