package org.renvivel.cpl;

/**
 * The list of input frames of a request.
 */
public class MarkedFrameList extends FrameList {
}
