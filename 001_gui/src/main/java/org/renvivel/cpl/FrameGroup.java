package org.renvivel.cpl;

/**
 * The group a frame belongs to in a recipe's set of frames.
 */
public enum FrameGroup {

    /** Raw data, as taken by the instrument. */
    RAW,

    /** Calibration data, such as the products of earlier recipe runs. */
    CALIB,

    /** A product written by a recipe run. */
    PRODUCT
}
