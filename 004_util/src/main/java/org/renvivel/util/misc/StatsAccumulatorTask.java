package org.renvivel.util.misc;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.renvivel.util.stream.Message;
import org.renvivel.util.stream.ProcessingTask;
import org.renvivel.util.stream.TerminatingTask;

/**
 * Statistics accumulator.
 * <p>
 * Consumes messages that implement the 'StatsProvider' interface, computing
 * and logging overall statistics as well as statistics for recent intervals
 * (days, hours, etc.).
 * <p>
 * The number of elements and size statistics are derived by adding the number
 * of elements and size respectively of messages that are consumed and then
 * discarded. Statistics are computed at most once every 'computingPeriod'
 * seconds, when a message is processed.
 * <p>
 * Throughput figures are computed in the following way:
 * <ul>
 * <li> For the overall stats, throughput is the total size accumulated by the
 * task divided by the time since it was constructed.
 * <li> For the recent stats, throughput is the total size of all messages that
 * completed processing in the interval (messages that started before the
 * interval are counted pro rata) divided by the interval (in seconds).
 * </ul>
 * <p>
 * The intervalled statistics also show the maximum throughput computed so far
 * for each interval, in KB/s.
 * <p>
 * The accumulator cannot handle more than 'Integer.MAX_VALUE' messages, and
 * the total number of elements in all messages processed by the accumulator
 * cannot be larger than 'Integer.MAX_VALUE'.
 * <p>
 * The accumulator maintains a history of messages consumed, the depth of
 * which is configurable. When the history exceeds its depth, the oldest
 * element is discarded.
 * <p>
 * Log statement type(s): INFO.
 */
public class StatsAccumulatorTask extends ProcessingTask {


    // Logger
    static final Logger logger = Logger.getLogger(StatsAccumulatorTask.class);


    // Class name for log messages
    private static final String classLogName = "StatsAccumulatorTask";


    // Creation time of this accumulator
    private final long creationTime = System.currentTimeMillis();


    // Total size
    private long totalSize = 0;


    // Total message count
    private int totalMessages = 0;


    // Total element count
    private int totalElements = 0;


    // History elements, containing timestamps, size and element count
    private class HistoryElement {


	/**
	 * endTime is taken when the element is recorded, not when the message reports it finished.
	 * This form counts one element.
	 */
	public HistoryElement(long startTime, long size) {
	    this.startTime = startTime;
	    this.endTime = System.currentTimeMillis();
	    this.size = size;
	    this.numElements = 1;
	}


	   public HistoryElement(long startTime, long size, int numElem) {
	        this.startTime = startTime;
	        this.endTime = System.currentTimeMillis();
	        this.size = size;
	        this.numElements = numElem;
	    }

	/**
	 * Elements are appended in recording order, so endTime never decreases along the queue;
	 * computeRecentStats() relies on this to stop early.
	 */
	final long startTime;
	final long endTime;
	final long size;
	final int numElements;


    }


    // FIFO queue of history elements
    LinkedList<HistoryElement> history = new LinkedList<HistoryElement>();


    // Maximum history depth stored in the history queue
    private int historyDepth;


    // Next computation time for stats
    private Date nextComputingTime;


    // Interval between stats computation epochs, in seconds
    private int computingPeriod;


    // Time intervals handled by this accumulator, in seconds
    private List<Integer> intervals;


    // Short-term maximum throughput, per interval
    private Map<Integer,Float> maxThroughput = new HashMap<Integer, Float>();


    // Cache host name, as this doesn't change
    private String hostname = null;


    // Date format for timestamps in reports
    private final SimpleDateFormat dateFormat = 
	    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");


    // Milliseconds in specified time units
    static final int MILLIS_DAY = 24 * 60 * 60 * 1000;
    static final int MILLIS_HOUR = 60 * 60 * 1000;
    static final int MILLIS_MIN = 60 * 1000;
    static final int MILLIS_SEC = 1000;


    // Bytes in specified data units
    static final int KILOBYTE = 1024;
    static final int MEGABYTE = 1024 * KILOBYTE;
    static final int GIGABYTE = 1024 * MEGABYTE;
    /**
     * 1024^4 overflows an int, so 1024L forces long arithmetic. GIGABYTE (1073741824) still fits
     * in an int.
     */
    static final long TERABYTE = 1024L * GIGABYTE;


    // Default maximum history depth
    static final int MAX_HISTORY_DEPTH = 100000;


    // ***** Methods *****


    // Constructor, with default history depth of MAX_HISTORY_DEPTH
    public StatsAccumulatorTask(
	    int computingPeriod,
	    List<Integer> intervals) throws NullPointerException {
	super("StatsAccumulatorTask", 1,
		computingPeriod);

	init(computingPeriod, intervals, MAX_HISTORY_DEPTH);
    }


    // Constructor, with given history depth
    public StatsAccumulatorTask(
	    int computingPeriod,
	    List<Integer> intervals,
	    int historyDepth) throws NullPointerException {
	super("StatsAccumulatorTask", 1,
		computingPeriod);

	init(computingPeriod, intervals, historyDepth);
    }


    /**
     * Rejects a non-positive computingPeriod or historyDepth. intervals must be non-null because
     * the loop below dereferences it, and it is kept by reference. Each interval needs the
     * maxThroughput entry seeded here, or unboxing it later throws.
     */
    private void init(
	    int computingPeriod,
	    List<Integer> intervals,
	    int historyDepth) throws NullPointerException {
	logger.trace(classLogName + "::init()");

	if (computingPeriod <= 0)
	    throw new IllegalArgumentException(
		    classLogName + "::init() - computingPeriod must be " +
			    "greater than 0.");
	if (historyDepth <= 0)
	    throw new IllegalArgumentException(
		    classLogName + "::init() - historyDepth must be " +
			    "greater than 0.");

	try {
	    hostname = InetAddress.getLocalHost().getHostName();
	} catch (UnknownHostException ex) {
	    logger.warn(
		    classLogName + "::init() - could not get hostname : " +
			    ex.getMessage());
	    hostname = "UnknownHost";
	}

	// Set to the construction time so the first process() call computes stats straight away.
	nextComputingTime = new Date();
	this.computingPeriod = computingPeriod;
	this.historyDepth = historyDepth;
	this.intervals = intervals;

	// Set the maximum throughput to 0 for each interval
	for (int interval : this.intervals)
	    this.maxThroughput.put(interval, 0.0f);
    }


    // Overridden methods from ProcessingTask base class


    @Override
    protected boolean canProcessMessage(Message message) {
	logger.trace(classLogName + "::canProcessMessage()");

	try {
	    // Messages that are not StatsProvider are rejected with a warning instead of failing later
	    // at the cast in process().
	    return ((StatsProvider)message).canProvideStats();
	} catch (ClassCastException ce) {
	    logger.warn(
		    classLogName + "::canProcessMessage() - " +
			    "Cannot convert message: " +
			    ce.getMessage());
	    return false;
	}
    }


    /**
     * Stats are computed before this batch is added to history, so a batch first shows up in the
     * next computation.
     */
    @Override
    protected void process(List<Message> messages) {
	logger.trace(classLogName + "::process()");

	// Recompute the statisics if enough time has elapsed
	if (System.currentTimeMillis() >= nextComputingTime.getTime()) {
	    computeOverallStats();

	    // Compute recent stats if the intervals list was passed in
	    if (intervals != null)
		for (int interval : intervals)
		    computeRecentStats(interval);

	    // Record the next computation time
	    nextComputingTime.setTime(
		    System.currentTimeMillis() + (computingPeriod * 1000L));
	    logger.debug(classLogName + "::process() - next computing time: " +
		    dateFormat.format(nextComputingTime) + ".");
	}

	// Update history
	// Consume consumable elements
	StatsProvider statsElem = null;
	for (Message message : messages) {
	    // Because of the preconditions on these messages, we know that
	    // the following casting operation will succeed
	    
	    statsElem = (StatsProvider)message;

	    // Retain only 'historyDepth' elements to conserve memory
	    // Remove the oldest element if necessary
	    history.add(new HistoryElement(statsElem.getStartTime(),
		    statsElem.getSize(),
		    statsElem.getNumElements()
	    		));
	    if (history.size() > historyDepth) history.removeFirst();
	    // These are int counters, matching the documented Integer.MAX_VALUE limit on messages and
	    // elements.
	    totalMessages++;
	    totalElements += statsElem.getNumElements();
	    totalSize += statsElem.getSize();
	}
    }




    // Compute recent stats
    private void computeRecentStats(int interval) {
	logger.trace(classLogName + "::computeRecentStats()");

	// Return if we have no history yet
	if (history.isEmpty())
	    return;

	// Get the timestamp 'interval' seconds in the past
	long startTimestamp = System.currentTimeMillis() - (interval * 1000L);

	// But if that time is earlier than when we were created, skip back to
	// that time
	if (startTimestamp < creationTime) startTimestamp = creationTime;

	// Iterate through message history, from most recent message going back
	// to startTimestamp
	long size = 0;
	int numMessages = 0;
	// Shadows the field of the same name; it counts only elements inside the window.
	int totalElements = 0;

	// Build temporary array of history, in FIFO order
	// This shouldn't be a large overhead anyway...
	HistoryElement[] elements =
		history.toArray(new HistoryElement[history.size()]);

	// Move backwards through the array
	for (int pos = elements.length - 1; pos >= 0; pos--) {
	    // Walking back from the newest element, the loop can stop at the first one outside the
	    // window because endTime never decreases along the queue.
	    HistoryElement elem = elements[pos];

	    // Stop at the first element that ended before the start of the
	    // current window
	    if (elem.endTime <= startTimestamp)
		break;
	    // A message straddling the window start counts fully toward the message and element
	    // totals; only its size is prorated.
	    ++numMessages;

	    // If the starting timestamp extends back before the start of the
	    // interval, compute how much of the message should
	    // be included in the output stats
	    // Otherwise the entire message must have occurred since startTime
	    if (elem.startTime > startTimestamp)
		size += elem.size;
	    else {
		// Portion of message occurring since startTimestamp
		// is as follows
		long actualSize = (long)((float)
			(elem.endTime - startTimestamp) /
			(elem.endTime - elem.startTime) *
			elem.size);

		// The fraction above never divides by zero, because here startTime <= startTimestamp <
		// endTime. For example, start 0, end 1000, window start 600 and size 1000 give 400.
		logger.debug(
			"Total size: " + elem.size + ", " +
				"actual size: " + actualSize);

		size += actualSize;
	    }

	    totalElements += elem.numElements;
	}

	// Build preamble; the interval is in seconds
	String preamble = "last ";

	// Exact day, hour, minute and second intervals get singular names. Other multiples are scaled:
	// 7200 gives "last 2 hrs stats" and 90 gives "last 90 secs stats".
	if (interval == 86400)
	    preamble += "day stats";
	else if (interval == 3600)
	    preamble += "hr stats";
	else if (interval == 60)
	    preamble += "min stats";
	else if (interval == 1)
	    preamble += "sec stats";
	else if (interval % 86400 == 0)
	    preamble += interval / 86400 + " days stats";
	else if (interval % 3600 == 0)
	    preamble += interval / 3600 + " hrs stats";
	else if (interval % 60 == 0)
	    preamble += interval / 60 + " mins stats";
	else
	    preamble += interval + " secs stats";

	// Get current throughout and compare with existing max
	float throughput = size / (float)KILOBYTE / interval;
	// This is KB/s over the full interval; 204800 bytes in a 2-second window gives 100. The
	// division ignores the clamp to creationTime, so windows longer than the uptime read lower.
	// maxThroughput.get() needs the entry seeded in init().
	if (throughput > maxThroughput.get(interval))
	    maxThroughput.put(interval, throughput);

	// Log the stats
	logger.info(
		format(preamble, null,
			numMessages, totalElements, size, interval,
			maxThroughput.get(interval)));
    }


    // Compute overall stats
    private void computeOverallStats() {
	logger.trace(classLogName + "::computeOverallStats()");

	// Calculate uptime
	long uptime = System.currentTimeMillis() - creationTime;
	// remaining_millis fits in an int because it is below one day. For example, 90061000 ms
	// formats as "1 days 01:01:01".
	int uptime_days = (int)(uptime / MILLIS_DAY);
	int remaining_millis = (int)(uptime % MILLIS_DAY);
	int uptime_hours = remaining_millis / MILLIS_HOUR;
	remaining_millis %= MILLIS_HOUR;
	int uptime_mins = remaining_millis / MILLIS_MIN;
	remaining_millis %= MILLIS_MIN;
	int uptime_secs = remaining_millis / MILLIS_SEC;

	DecimalFormat format = new DecimalFormat("00");
	String uptimeString = "host " + hostname + ", up " +
		uptime_days + " days " +
		format.format(uptime_hours) + ":" +
		format.format(uptime_mins) + ":" +
		format.format(uptime_secs);

	// Log the stats; the first report comes within a second of creation, so
	// the throughput is taken over at least one second, not 0 (NaN KB/s)
	logger.info(
		this.format(
			"overall stats", uptimeString,
			totalMessages, totalElements, totalSize, Math.max(uptime/1000, 1), null));
    }


    // Format a stats line with counts, size and throughput
    private String format(
	    String preamble,
	    String uptimeString,
	    int numMessages,
	    int numElements,
	    long size,
	    long intervalSecs,
	    Float maxThroughput) {
	DecimalFormat format = new DecimalFormat("0.###");

	String countString = numMessages + " msgs";
	String elementsString = numElements + " items";
	String sizeString;
	// The thresholds are strict, so exactly 1 MB (1048576 bytes) prints as "1024 KB".
	if (size > TERABYTE)
	    sizeString = "" + format.format((float)size / TERABYTE) + " TB";
	else if (size > GIGABYTE)
	    sizeString = "" + format.format((float)size / GIGABYTE) + " GB";
	else if (size > MEGABYTE)
	    sizeString = "" + format.format((float)size / MEGABYTE) + " MB";
	else
	    sizeString = "" + format.format((float)size / KILOBYTE) + " KB";

	String throughputString =
		"" + format.format((float)size / KILOBYTE / intervalSecs) + " KB/s";

	String formattedString =
		"[" + preamble + "] ";
	if (uptimeString != null) formattedString += uptimeString + ", ";
	formattedString +=
		countString + ", " +
			elementsString + ", " +
			sizeString + ", " +
			throughputString;
	// Only recent stats pass a maximum; overall stats pass null and omit it.
	if (maxThroughput != null) formattedString +=
		", max " + format.format(maxThroughput) + " KB/s";

	return formattedString;
    }




    public int getHistoryDepth() { return historyDepth; }


    /**
     * Set the history depth. If less than the current value, no history is 
     * discarded.
     */
    public void setHistoryDepth(int historyDepth) {
	// Lowering the depth never trims history: process() removes one element per element added, so
	// the queue stays at its current length.
	this.historyDepth = historyDepth;
    }

    /**
     * Demo that computes stats every second with a 2-second window, over 2000 messages of 100
     * bytes sent one every 100 ms.
     */
    public static void main(String[] args) {
	// Configure logging for this test application
	BasicConfigurator.configure();
	Logger.getLogger("org.renvivel.util").setLevel(Level.INFO);


	List<Integer> intervals = new LinkedList<Integer>();
	intervals.add(2);
	int computingPeriod = 1;	// Seconds
	StatsAccumulatorTask task = new StatsAccumulatorTask(
		computingPeriod,
		intervals);
	task.setNextTask(new TerminatingTask());
	task.open();

	TestMessage msg = null;
	final long msgSize = 100;
	final int numElements = 1;
	for (int u = 0; u < 2000; u++)
	{
	    msg = new TestMessage(numElements, msgSize);
	    task.put(msg);

	    try { Thread.sleep(100); } catch (InterruptedException e) { e.printStackTrace(); }
	}

    }

    /**
     * Simple test message class that implements the StatsProvider interface.
     */
    private static class TestMessage extends Message implements StatsProvider {

	private final long size;
	private final int numElements;
	long creationTime;


	public TestMessage(int numElements, long msgSize) {
	    super(MSG_USER);

	    // A start time 500 ms in the past makes messages near the window start straddle it, which
	    // exercises the prorated branch in computeRecentStats().
	    creationTime = System.currentTimeMillis() - 500;
	    this.numElements = numElements;
	    this.size = msgSize;
	}



	@Override
	public boolean canProvideStats() {
	    return true;
	}

	@Override
	public int getNumElements() {
	    return this.numElements;
	}

	@Override
	public long getSize() {
	    return size;
	}

	@Override
	public long getStartTime() {
	    return creationTime;
	}

    }

}
