package org.renvivel.cpl.gui;

import java.util.EventListener;

/**
 * Listener notified when a RequestExecutor starts and ends the run
 * of a request.
 */
public interface ExecutionListener extends EventListener {

    /**
     * Called before the request is run.
     *
     * @param  evt  event with the request
     */
    void executionStarted( ExecutionEvent evt );

    /**
     * Called after the request has run, whether it succeeded or not.
     *
     * @param  evt  event with the request, its output frames, status
     *              and any error
     */
    void executionEnded( ExecutionEvent evt );
}
