package org.renvivel.dfs.services.data;

import java.io.File;

import org.renvivel.cpl.Frame;
import org.renvivel.cpl.FrameGroup;

/**
 * A file as classified for recipe runs: a frame with its tag and group, and
 * the values that group it with other files.
 */
public class FileAssociationNode extends Frame {

    private final String[] grouping_;

    /**
     * Constructs a node.
     *
     * @param  file      the file
     * @param  tag       its tag, or null if it has none
     * @param  group     its group, or null if it has no tag
     * @param  grouping  its grouping values
     */
    public FileAssociationNode( File file, String tag, FrameGroup group,
                                String[] grouping ) {
        super( file, tag, group );
        grouping_ = grouping;
    }

    public String[] getGrouping() {
        return grouping_;
    }
}
