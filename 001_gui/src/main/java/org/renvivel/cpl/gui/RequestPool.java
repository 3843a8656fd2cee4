package org.renvivel.cpl.gui;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;

import org.renvivel.cpl.Request;

/**
 * The pool of requests kept in the window, with the selection
 * which its display shares.
 */
public class RequestPool extends RequestQueue {

    final ListSelectionModel selection_ = new DefaultListSelectionModel();

    /**
     * Returns the selected requests, in pool order, as a new queue.
     *
     * @return  queue of the selected requests
     */
    public RequestQueue getSelectedRequests() {
        RequestQueue queue = new RequestQueue();
        for (int i = 0; i < size(); i++) {
            if (selection_.isSelectedIndex( i )) {
                queue.add( (Request) items_.getElementAt( i ) );
            }
        }
        return queue;
    }

    /**
     * Returns the number of selected requests.
     *
     * @return  the number of selected requests
     */
    public int getNumberSelectedRequests() {
        return getSelectedRequests().size();
    }
}
