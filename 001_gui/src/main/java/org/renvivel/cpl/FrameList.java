package org.renvivel.cpl;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * An ordered list of frames.
 */
public class FrameList extends ArrayList<Frame> {

    /**
     * Returns the frames of this list that belong to a group, in order.
     *
     * @param  group  the group
     * @return  a new list holding those frames
     */
    public FrameList selectByGroup( FrameGroup group ) {
        FrameList selected = new FrameList();
        for (Iterator<Frame> it = iterator(); it.hasNext();) {
            Frame frame = it.next();
            if (frame.getGroup() == group) {
                selected.add( frame );
            }
        }
        return selected;
    }
}
