package org.renvivel.cpl.gui;

import java.util.EventObject;

import org.renvivel.cpl.FrameList;
import org.renvivel.cpl.Request;

/**
 * Event describing the start or the end of the run of a request.
 */
public class ExecutionEvent extends EventObject {

    /**
     * How the run of a request stands.
     */
    public enum Status { RUNNING, SUCCEEDED, FAILED }

    private final Request request_;
    private final FrameList outFrames_;
    private final Status status_;
    private final Throwable error_;

    /**
     * Constructor.
     *
     * @param  source     the executor
     * @param  request    the request run
     * @param  outFrames  the products, or null
     * @param  status     the status of the run
     * @param  error      the error which made the run fail, or null
     */
    public ExecutionEvent( Object source, Request request,
                           FrameList outFrames, Status status,
                           Throwable error ) {
        super( source );
        request_ = request;
        outFrames_ = outFrames;
        status_ = status;
        error_ = error;
    }

    public Request getRequest() {
        return request_;
    }

    public FrameList getOutputFrames() {
        return outFrames_;
    }

    public Status getStatus() {
        return status_;
    }

    public Throwable getError() {
        return error_;
    }
}
