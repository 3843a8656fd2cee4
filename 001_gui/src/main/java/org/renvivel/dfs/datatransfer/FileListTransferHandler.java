package org.renvivel.dfs.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import org.apache.log4j.Logger;

/**
 * TransferHandler that drags and drops lists of files. A subclass says
 * which files a component gives and what it does with the files it gets.
 */
public abstract class FileListTransferHandler extends TransferHandler {

    static final Logger logger =
        Logger.getLogger( FileListTransferHandler.class );
    private static final String classLogName = "FileListTransferHandler";

    /**
     * Returns the files to drag from a component.
     *
     * @param  comp  the component
     * @return  list of File objects, or null to drag nothing
     */
    protected abstract List exportFileList( JComponent comp );

    /**
     * Takes the files dropped on a component.
     *
     * @param  comp   the component
     * @param  flist  list of File objects
     */
    protected abstract void importFileList( JComponent comp, List flist );

    public boolean canImport( JComponent comp, DataFlavor[] flavors ) {
        for (int i = 0; i < flavors.length; i++) {
            if (DataFlavor.javaFileListFlavor.equals( flavors[ i ] )) {
                return true;
            }
        }
        return false;
    }

    public boolean importData( JComponent comp, Transferable trans ) {
        if (! canImport( comp, trans.getTransferDataFlavors() )) {
            return false;
        }
        try {
            importFileList( comp, (List) trans.getTransferData(
                                      DataFlavor.javaFileListFlavor ) );
            return true;
        }
        catch (UnsupportedFlavorException | IOException e) {
            logger.warn( classLogName + "::importData() - " + e.getMessage() );
            return false;
        }
    }

    public int getSourceActions( JComponent comp ) {
        return COPY;
    }

    protected Transferable createTransferable( JComponent comp ) {
        final List flist = exportFileList( comp );
        if (flist == null) {
            return null;
        }
        return new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] { DataFlavor.javaFileListFlavor };
            }
            public boolean isDataFlavorSupported( DataFlavor flavor ) {
                return DataFlavor.javaFileListFlavor.equals( flavor );
            }
            public Object getTransferData( DataFlavor flavor )
                    throws UnsupportedFlavorException {
                if (! isDataFlavorSupported( flavor )) {
                    throw new UnsupportedFlavorException( flavor );
                }
                return flist;
            }
        };
    }
}
