package org.renvivel.cpl.gui;

import javax.swing.DefaultListModel;

import org.renvivel.cpl.Request;

/**
 * Ordered list of requests to be run one after another.
 * Reading a request with next does not remove it from the list.
 */
public class RequestQueue {

    final DefaultListModel items_ = new DefaultListModel();
    private int next_;

    /**
     * Adds a request at the end of the queue.
     *
     * @param  req  the request
     */
    public void add( Request req ) {
        items_.addElement( req );
    }

    /**
     * Returns the number of requests in the queue.
     *
     * @return  the number of requests
     */
    public int size() {
        return items_.getSize();
    }

    /**
     * Tells whether next has a request to return.
     *
     * @return  true if requests are left
     */
    public boolean hasNext() {
        return next_ < items_.getSize();
    }

    /**
     * Returns the next request of the queue.
     *
     * @return  the next request
     */
    public Request next() {
        return (Request) items_.getElementAt( next_++ );
    }
}
