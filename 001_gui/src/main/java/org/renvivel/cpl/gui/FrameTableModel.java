package org.renvivel.cpl.gui;

import javax.swing.table.AbstractTableModel;

import org.renvivel.cpl.Frame;
import org.renvivel.cpl.FrameGroup;
import org.renvivel.cpl.FrameList;

/**
 * Table model showing a list of frames, one row each, with columns for
 * the file, the tag and the group.  If editable, a frame's tag and group
 * can be changed, which replaces the frame in the list.
 */
public class FrameTableModel extends AbstractTableModel {

    private static final String[] COLUMNS = { "File", "Tag", "Group" };
    private final FrameList frames_;
    private boolean editable_;

    /**
     * Constructor.
     *
     * @param  frames    the list shown
     * @param  editable  whether tags and groups can be changed
     */
    public FrameTableModel( FrameList frames, boolean editable ) {
        frames_ = frames;
        editable_ = editable;
    }

    /**
     * Sets whether tags and groups can be changed.
     *
     * @param  editable  true if they can
     */
    public void setEditable( boolean editable ) {
        editable_ = editable;
    }

    /**
     * Returns the frame shown in a row.
     *
     * @param  row  row index
     * @return  the frame
     */
    public Frame getFrame( int row ) {
        return frames_.get( row );
    }

    public int getRowCount() {
        return frames_.size();
    }

    public int getColumnCount() {
        return COLUMNS.length;
    }

    public String getColumnName( int col ) {
        return COLUMNS[ col ];
    }

    public Class<?> getColumnClass( int col ) {
        return col == 2 ? FrameGroup.class : String.class;
    }

    public Object getValueAt( int row, int col ) {
        Frame frame = frames_.get( row );
        switch (col) {
            case 0:
                return frame.getFile().getPath();
            case 1:
                return frame.getTag();
            default:
                return frame.getGroup();
        }
    }

    public boolean isCellEditable( int row, int col ) {
        return editable_ && col > 0;
    }

    public void setValueAt( Object value, int row, int col ) {
        Frame frame = frames_.get( row );
        frames_.set( row, col == 1
                          ? new Frame( frame.getFile(), (String) value,
                                       frame.getGroup() )
                          : new Frame( frame.getFile(), frame.getTag(),
                                       (FrameGroup) value ) );
        fireTableRowsUpdated( row, row );
    }
}
