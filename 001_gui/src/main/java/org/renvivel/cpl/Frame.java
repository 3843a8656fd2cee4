package org.renvivel.cpl;

import java.io.File;
import java.util.Objects;

/**
 * One file given to or written by a recipe, with its tag (the category
 * the recipe knows it by) and its group.
 */
public class Frame {

    private final File file_;
    private final String tag_;
    private final FrameGroup group_;

    /**
     * Constructs a frame.
     *
     * @param  file   the file
     * @param  tag    the tag, or null if the file is not classified
     * @param  group  the group, or null if not known
     */
    public Frame( File file, String tag, FrameGroup group ) {
        file_ = file;
        tag_ = tag;
        group_ = group;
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

    /**
     * Frames are equal when file, tag and group are.
     */
    public boolean equals( Object o ) {
        if (! (o instanceof Frame)) {
            return false;
        }
        Frame other = (Frame) o;
        return Objects.equals( file_, other.file_ )
            && Objects.equals( tag_, other.tag_ )
            && group_ == other.group_;
    }

    public int hashCode() {
        return Objects.hash( file_, tag_, group_ );
    }
}
