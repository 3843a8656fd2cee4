package org.renvivel.cpl.gui;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JTable;

/**
 * Mouse listener for a JTable which passes clicks on to cells rendered
 * as buttons, since the components a table renders do not receive
 * mouse events themselves.
 */
public class TableComponentMouseListener extends MouseAdapter {

    public void mouseClicked( MouseEvent evt ) {
        JTable table = (JTable) evt.getSource();
        int row = table.rowAtPoint( evt.getPoint() );
        int col = table.columnAtPoint( evt.getPoint() );
        if (row >= 0 && col >= 0) {
            Component comp =
                table.prepareRenderer( table.getCellRenderer( row, col ),
                                       row, col );
            if (comp instanceof AbstractButton) {
                ((AbstractButton) comp).doClick();
            }
        }
    }
}
