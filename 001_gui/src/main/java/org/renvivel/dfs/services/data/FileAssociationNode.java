package org.renvivel.dfs.services.data;

import java.io.File;

import org.renvivel.cpl.FrameGroup;

/**
 * A file as classified for recipe runs: its tag, its group and the values
 * that group it with other files.
 */
public class FileAssociationNode {

    private final File file_;
    private final String tag_;
    private final FrameGroup group_;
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
        file_ = file;
        tag_ = tag;
        group_ = group;
        grouping_ = grouping;
    }

    public File getFile() {
        return file_;
    }

    public String getTag() {
        return tag_;
    }

    public FrameGroup getGroup() {
        return group_;
    }

    public String[] getGrouping() {
        return grouping_;
    }
}
