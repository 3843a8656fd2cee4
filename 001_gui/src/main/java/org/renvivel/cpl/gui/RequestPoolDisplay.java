package org.renvivel.cpl.gui;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * List showing the requests of a RequestPool, each by its name and
 * how its last run ended.  It shares the pool's selection.
 */
public class RequestPoolDisplay extends JList {

    /**
     * Constructor.
     *
     * @param  pool  the pool to show
     */
    public RequestPoolDisplay( RequestPool pool ) {
        super( pool.items_ );
        setSelectionModel( pool.selection_ );
        setCellRenderer( new DefaultListCellRenderer() {
            public Component getListCellRendererComponent( JList list,
                    Object value, int index, boolean isSelected,
                    boolean hasFocus ) {
                ExecutionEvent.Status status =
                    RequestExecutor.getLastStatus( value );
                String text = status == null
                            ? value.toString()
                            : value + " (" + status + ")";
                return super.getListCellRendererComponent( list, text, index,
                                                           isSelected,
                                                           hasFocus );
            }
        } );
    }

    /**
     * Returns a scroll pane holding this list.
     *
     * @return  the scroll pane
     */
    public JScrollPane wrapInScroller() {
        return new JScrollPane( this );
    }
}
