package org.renvivel.dfs.services.data;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.renvivel.cpl.AssociationUtils;
import org.renvivel.dfs.services.ServiceException;

/**
 * The data model of the files known to the program, each classified
 * from its FITS header.
 */
public class AssociationService {

    private static AssociationService instance_;
    private final Map<File, FileAssociationNode> nodes_ =
        new LinkedHashMap<File, FileAssociationNode>();

    /**
     * Returns the one instance.
     *
     * @return  the service
     */
    public static synchronized AssociationService getInstance() {
        if (instance_ == null) {
            instance_ = new AssociationService();
        }
        return instance_;
    }

    /**
     * Registers files, such as the products of a recipe run. If one of them
     * cannot be read, none is registered.
     *
     * @param  files  the files
     * @throws ServiceException  if a file cannot be read
     */
    public void addFiles( File[] files ) throws ServiceException {
        FileAssociationNode[] nodes = new FileAssociationNode[ files.length ];
        for (int i = 0; i < files.length; i++) {
            try {
                nodes[ i ] = AssociationUtils.classifyFile( files[ i ] );
            }
            catch (IOException e) {
                throw new ServiceException( "Cannot read " + files[ i ] + ": "
                                            + e.getMessage(), e );
            }
        }
        synchronized (nodes_) {
            for (int i = 0; i < files.length; i++) {
                nodes_.put( files[ i ], nodes[ i ] );
            }
        }
    }

    /**
     * Returns the node of a registered file.
     *
     * @param  file  the file
     * @return  its node, or null if it is not registered
     */
    public FileAssociationNode getNode( File file ) {
        synchronized (nodes_) {
            return nodes_.get( file );
        }
    }
}
