package org.renvivel.util.misc;

/**
 * A message that StatsAccumulatorTask can account for.
 */
public interface StatsProvider {

    // Whether this message carries statistics at all
    public boolean canProvideStats();

    // Number of elements (e.g. files) the message stands for
    public int getNumElements();

    // Size in bytes
    public long getSize();

    // Start time, in milliseconds since the epoch
    public long getStartTime();
}
