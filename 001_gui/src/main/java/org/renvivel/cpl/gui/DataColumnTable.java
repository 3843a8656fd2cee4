/*
 * Sizes each column to the widest of its rendered header and cells, measured again after every
 * model change, with fixed padding added.
 */
package org.renvivel.cpl.gui;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Table whose columns are made wide enough for their header and data
 * each time the data change.
 */
public class DataColumnTable extends JTable {

    /**
     * Constructs an empty table.
     */
    public DataColumnTable() {
        // Without this, the table would stretch or shrink columns to fit its width and override
        // the preferred widths set below.
        setAutoResizeMode( AUTO_RESIZE_OFF );
    }

    public void tableChanged( TableModelEvent evt ) {
        // Runs first so the column model and rows match the new data before they are measured.
        super.tableChanged( evt );
        for (int ic = 0; ic < getColumnCount(); ic++) {
            TableColumn column = getColumnModel().getColumn( ic );
            TableCellRenderer hr = getTableHeader() == null
                                 ? null
                                 : getTableHeader().getDefaultRenderer();
            int width = hr == null
                      ? 0
                      : hr.getTableCellRendererComponent( this,
                              column.getHeaderValue(), false, false, -1, ic )
                          .getPreferredSize().width;
            for (int ir = 0; ir < getRowCount(); ir++) {
                width = Math.max( width,
                                  prepareRenderer( getCellRenderer( ir, ic ),
                                                   ir, ic )
                                 .getPreferredSize().width );
            }
            // Pads by the cell spacing on both sides plus 8 pixels; for example, a widest cell of
            // 50 with spacing 1 gives 60.
            column.setPreferredWidth( width + 2 * getIntercellSpacing().width
                                      + 8 );
        }
    }
}
