package org.renvivel.util.datatransfer;

/**
 * Implemented by the messages whose figures StatsKeeperTask collects.
 */
public interface StatsInfo {

    /**
     * @return true if the figures of this message are to be counted
     */
    public boolean canProcessInfo();

    public long getStartTime();

    public long getSize();

    public int getNumRequests();
}
