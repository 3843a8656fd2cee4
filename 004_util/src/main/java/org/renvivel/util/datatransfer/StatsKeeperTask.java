/*
 * Periodically logs throughput statistics for a stream of messages that carry request counts, byte
 * sizes and start times. Each batch given to process first triggers, if the computing deadline has
 * passed, an overall report from running totals and a running report from a bounded history list,
 * and only then folds the new messages into both, so a report never includes the batch that
 * triggered it. The deadline starts at construction time, so the first processed batch always
 * reports, then moves forward by computingInterval seconds after each report. Every message is
 * cast to StatsInfo without a check.
 */
package org.renvivel.util.datatransfer;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.renvivel.util.stream.Message;
import org.renvivel.util.stream.ProcessingTask;
import org.renvivel.util.stream.TerminatingTask;

/**
 * <code>StatsKeeperTask</code> is a processing task to compute statistics
 * on the received messages.
 */
public class StatsKeeperTask extends ProcessingTask {

    /**
     * Constructor
     */
    public StatsKeeperTask(int computingInterval, int historyDepth) throws NullPointerException {
        super("StatsKeeperTask", // name
                1, // maxNumMsg
                computingInterval); // max wait time in seconds
        final String location = classLogName + "::StatsKeeperTask()";
        logger.trace(location);

        // Set to now so the first process call reports at once; later it is changed in place with
        // setTime rather than replaced, which is why the field can be final.
        nextComputingTime = new Date();
        this.computingInterval = computingInterval;
        this.historyDepth = historyDepth;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.renvivel.util.stream.ProcessingTask#canProcessMessage(org.renvivel.util.stream.Message)
     */
    @Override
    protected boolean canProcessMessage(Message message) {
        final String location = classLogName + "::canProcessMessage()";
        logger.trace(location);

        // Leaves the decision to the message itself; a message that does not implement StatsInfo
        // throws ClassCastException here.
        return ((StatsInfo) message).canProcessInfo();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.renvivel.util.stream.ProcessingTask#process(java.util.List)
     */
    @Override
    protected void process(List<Message> messages) {
        final String location = classLogName + "::process()";
        logger.trace(location);

        if (System.currentTimeMillis() >= nextComputingTime.getTime()) {
            computeStats();
            computeRunningStats();

            // The deadline counts from after the report, not from the old deadline, so a late
            // batch shifts every later report; computingInterval is in seconds, e.g. 60 gives now
            // plus 60000 ms.
            nextComputingTime.setTime(System.currentTimeMillis() + computingInterval * MILLIS_SEC);

            logger.debug(location + " - next computing time: " + dateFormat.format(nextComputingTime) + ".");
        }

        for (Message message : messages) {
            StatsInfo statsInfo = (StatsInfo) message;

            // Each entry pairs the sender's start time with the receipt time stamped by
            // HistoryElement, and the list keeps only the historyDepth newest entries; a depth of
            // 0 leaves it always empty, so running stats are never logged.
            history.add(new HistoryElement(statsInfo.getStartTime(), statsInfo.getSize(), statsInfo.getNumRequests()));
            if (history.size() > historyDepth) {
                history.removeFirst();
            }

            // Update totals
            ++totMessages;
            totRequests += statsInfo.getNumRequests();
            totSize += statsInfo.getSize();

        }
    }

    private void computeRunningStats() {
        logger.trace(classLogName + "::computeRunningStats()");

        if (history.isEmpty()) {
            return;
        }

        long size = 0;
        for (HistoryElement element : history) {
            size += element.size;
        }

        String running = history.size() + " msgs";
        // The rate spans from the oldest entry's start to the newest entry's receipt, e.g. 4096
        // bytes over 2000 ms gives 4096 / 1024 / 2000 * 1000 = 2.0 KB/s; float division keeps the
        // fraction.
        String rate = size / 1024.0f / (history.getLast().endTime - history.getFirst().startTime) * MILLIS_SEC + " KB/s";

        String info = "[running stats] " + running + ", " + rate;
        logger.info(info);

    }

    private void computeStats() {
        logger.trace(classLogName + "::computeStats()");

        // Compute uptime
        long uptime = System.currentTimeMillis() - creationTime;
        int days = (int) (uptime / MILLIS_DAY);
        // Casting the remainder to int cannot overflow because it is below MILLIS_DAY; e.g. an
        // uptime of 90061000 ms gives 1 day, rest 3661000, then 1 hour, 1 minute and 1 second,
        // shown as up 1 days 01:01:01.
        int rest = (int) (uptime % MILLIS_DAY);
        int hours = rest / MILLIS_HOUR;
        rest = rest % MILLIS_HOUR;
        int minutes = rest / MILLIS_MIN;
        rest = rest % MILLIS_MIN;
        int seconds = rest / MILLIS_SEC;

        DecimalFormat decimalFormat = new DecimalFormat("00");

        String up = "up " + days + " days " + decimalFormat.format(hours) + ":" + decimalFormat.format(minutes) + ":" + decimalFormat.format(seconds);

        // Anything to report ?
        String messages = totMessages + " msgs";
        String requests = totRequests + " reqs";

        // Format totSize in Bytes
        String size;
        // The comparisons are strict, so a total of exactly 1048576 bytes is shown as 1024.0 KB
        // rather than 1.0 MB.
        if (totSize > TERABYTE) {
            size = totSize / (float) TERABYTE + " TB";
        } else if (totSize > GIGABYTE) {
                size = totSize / (float) GIGABYTE+ " GB";
            } else if (totSize > MEGABYTE) {
                    size = totSize / (float) MEGABYTE+ " MB";
            } else {
                size = totSize / (float) KILOBYTE+ " KB";
            }

        // Average over the whole uptime in KB per second, scaling from milliseconds by MILLIS_SEC.
        String rate = ((totSize / (float) KILOBYTE) / uptime * MILLIS_SEC) + " KB/s";
        String info = "[overall stats] " + up + ", " + messages + ", " + requests + ", " + size + ", " + rate;
        logger.info(info);
    }

    // Fields
    private final long creationTime = System.currentTimeMillis();
    private long totSize = 0;
    private int totMessages = 0;
    private int totRequests = 0;

    // Internal class to keep history data
    private class HistoryElement {
        public HistoryElement(long startTime, long size, int numRequests) {
            this.startTime = startTime;
            // endTime is the receipt time, stamped when process builds the element, not a value
            // carried by the message.
            this.endTime = System.currentTimeMillis();
            this.size = size;
            this.numRequests = numRequests;
        }

        public HistoryElement(long startTime, long size) {
            this.startTime = startTime;
            this.endTime = System.currentTimeMillis();
            this.size = size;
            this.numRequests = 1;
        }

        final long startTime; // Request StartTime
        final long endTime; // System Time when the message has been received
        final long size;
        final int numRequests; // Request numRequests
    }

    /**
     * A LinkedList gives cheap removal of the oldest entry at the head and direct access to the
     * first and last entries for the running rate.
     */
    LinkedList<HistoryElement> history = new LinkedList<HistoryElement>();
    private final int historyDepth;

    private final Date nextComputingTime;

    private final int computingInterval;

    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

    ///////////////////////////////
    // Constants
    ///////////////////////////////
    /** Class name for logging. */
    private static final String classLogName = "StatsKeeperTask";

    /**
     * Used for logging
     */
    final static Logger logger = Logger.getLogger(StatsKeeperTask.class);

    final static int MILLIS_DAY = 24 * 60 * 60 * 1000;

    final static int MILLIS_HOUR = 60 * 60 * 1000;

    final static int MILLIS_MIN = 60 * 1000;

    final static int MILLIS_SEC = 1000;

    final static int KILOBYTE = 1024;

    final static int MEGABYTE = KILOBYTE * KILOBYTE;

    final static int GIGABYTE = KILOBYTE * MEGABYTE;

    /**
     * Cast to long before multiplying, because 1024 * 1073741824 is 2^40 and overflows int;
     * GIGABYTE itself, 2^30, still fits in an int.
     */
    final static long TERABYTE = (long)KILOBYTE * GIGABYTE;

    /**
     * @param args
     */
    public static void main(String[] args) {
        BasicConfigurator.configure();
        Logger.getLogger("org.renvivel.util").setLevel(Level.INFO);

        // Reports at most once per second and keeps up to 100 history entries.
        StatsKeeperTask statsKeeper = new StatsKeeperTask(1, 100);

        statsKeeper.setNextTask(new TerminatingTask());

        statsKeeper.open();

        for (int i = 0; i < 1000; i++) {
            class TestMessage extends Message implements StatsInfo {

                public TestMessage(int numRequests, long size) {
                    super(MSG_USER);
                    this.numRequests = numRequests;
                    this.size = size;
                }

                public boolean canProcessInfo() {
                    return true;
                }

                public int getNumRequests() {
                    return numRequests;
                }

                public long getSize() {
                    return size;
                }

                public long getStartTime() {
                    return creationTime;
                }

                long creationTime = System.currentTimeMillis();
                final long size;
                final int numRequests;

            }

            // Message i carries i requests and 100 * i * i bytes, so sizes grow quadratically,
            // e.g. message 10 is 10000 bytes.
            Message message = new TestMessage(i, 100 * i * i);
            statsKeeper.put(message);

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}
