package org.renvivel.cpl.jni;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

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
            }
        };
        CPLControl.addMessageListener( listener );
        CPLControl.outMessage( "started" );
        CPLControl.errMessage( "failed" );
        CPLControl.removeMessageListener( listener );
        CPLControl.outMessage( "after" );
        assertEquals( List.of( "out started", "err failed" ), got );
    }
}
