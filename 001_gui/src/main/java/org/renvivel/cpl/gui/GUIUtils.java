package org.renvivel.cpl.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.renvivel.dfs.datatransfer.FileListTransferHandler;

/**
 * Static helpers for laying out the components of the recipe window.
 */
public class GUIUtils {

    /**
     * Sets up a table of frames: columns keep their order, some rows show.
     *
     * @param  table  the table
     */
    public static void configureTable( JTable table ) {
        table.getTableHeader().setReorderingAllowed( false );
        table.setPreferredScrollableViewportSize( new Dimension( 500, 100 ) );
    }

    /**
     * Lets the files of the selected rows of a table of frames be dragged
     * out as a file list; nothing can be dropped on it.
     *
     * @param  comp  a JTable whose model is a FrameTableModel
     */
    public static void enableFileListDragDrop( JComponent comp ) {
        final JTable table = (JTable) comp;
        table.setDragEnabled( true );
        table.setTransferHandler( new FileListTransferHandler() {
            protected List exportFileList( JComponent c ) {
                List<File> files = new ArrayList<File>();
                FrameTableModel model = (FrameTableModel) table.getModel();
                for (int row : table.getSelectedRows()) {
                    files.add( model.getFrame( row ).getFile() );
                }
                return files;
            }
            public boolean canImport( JComponent c, DataFlavor[] flavors ) {
                return false;
            }
            protected void importFileList( JComponent c, List flist ) {
            }
        } );
    }

    /**
     * Returns a scroll pane holding a component.
     *
     * @param  comp  the component
     * @return  the scroll pane
     */
    public static JScrollPane wrapInScroller( Component comp ) {
        return new JScrollPane( comp );
    }

    /**
     * Gives a component a titled border.
     *
     * @param  comp   the component, whose border is set
     * @param  title  the title
     * @return  the same component
     */
    public static JComponent wrapInBorder( JComponent comp, String title ) {
        comp.setBorder( BorderFactory.createTitledBorder( title ) );
        return comp;
    }
}
