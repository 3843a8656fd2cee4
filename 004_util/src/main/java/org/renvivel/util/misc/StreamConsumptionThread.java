package org.renvivel.util.misc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.Semaphore;

import org.apache.log4j.Logger;

/**
 * Thread that consumes InputStreams.
 */
class StreamConsumptionThread extends Thread {


    // Logger
    static final Logger logger = Logger.getLogger(StreamConsumptionThread.class);


    // Class name for log messages
    private static final String classLogName = "StreamConsumptionThread";


    // End-of-line character(s) on this host
    private static final String EOL =
	    System.getProperty("line.separator");


    // Fixed size of read buffer
    private static final int READ_BUFFER_SIZE = 1024;


    // Interval between input stream polling operations, in milliseconds
    private static final int STREAM_POLLING_INTERVAL = 100;


    // Input stream being consumed
    private volatile InputStream inputStream = null;


    // Buffer collecting the contents of the consumed stream
    private StringBuffer consumedStringBuffer = null;


    // String containing consumed characters
    private String consumedString = null;


    // Binary semaphore ensuring no client can take the consumedString away
    // before polling thread has finished polling (or during polling)
    private final Semaphore consumedStringPermit = new Semaphore(0);


    // Binary semaphore, released when a new stream is ready to be consumed
    // and acquired by the consumption thread
    private final Semaphore streamConsumptionPermit = new Semaphore(0);


    // Flag indicating whether a stream has been assigned to the consumer yet
    private boolean newStreamConsumptionThread = true;


    // Flag indicating whether a stream is being consumed
    private volatile boolean isConsumingStream = false;


    // Flag indicating whether stream consumption should be aborted
    private volatile boolean abortStreamConsumption = false;


    // Indicate whether the current stream consumption has been successful
    private volatile boolean good = true;


    // Activation semaphore
    private final Semaphore activationSemaphore = new Semaphore(0);


    // Flag indicating whether this thread should terminate
    private volatile boolean terminate = false;


    // ***** Methods *****


    // Constructor
    StreamConsumptionThread(
	    String consumptionThreadName) {
	// Starts the thread from the constructor and blocks until run() signals, so callers can assign
	// a stream immediately.
	logger.trace(
		classLogName + "::StreamConsumptionThread()");

	// If the thread name was not passed in (consumptionThreadName ==
	// null), do not set it - this way the thread will silently construct
	// itself with the default thread name: Thread-n, where n is a 
	// unique int
	if (consumptionThreadName != null) {
	    logger.debug(
		    classLogName + "::StreamConsumptionThread() - " +
			    "starting stream consumption thread [" +
			    consumptionThreadName + "].");

	    setName(consumptionThreadName);
	} else
	    logger.debug(
		    classLogName + "::StreamConsumptionThread() - " +
			    "starting stream consumption thread.");

	// Daemon, so a thread waiting for a stream never keeps the JVM alive.
	setDaemon(true);
	start();

	// Wait until the thread has started
	activationSemaphore.acquireUninterruptibly();
    }


    // Consume a stream
    // PRECONDITION: No stream is currently being consumed.
    synchronized void consumeStream(InputStream inputStream)
	    throws IllegalStateException, NullPointerException {
	// Synchronized so the busy check and the state reset below cannot interleave with another
	// assignment, an abort or a termination.
	logger.trace(classLogName + "::consumeStream()");

	// Disallow null streams
	if (inputStream == null) {
	    logger.fatal(
		    classLogName + "::consumeStream() - " +
			    "inputStream must not be null.");

	    throw new NullPointerException(
		    classLogName + "::consumeStream() - " +
			    "inputStream must not be null.");
	}

	// Disallow assignment of streams if a stream is currently being
	// consumed by this thread
	if (isConsumingStream) {
	    logger.fatal(
		    classLogName + "::consumeStream() - " +
			    "this StreamConsumptionThread is currently " +
			    "consuming characters from a stream. It is " +
			    "not ready for a new consumeStream() call.");

	    throw new IllegalStateException(
		    classLogName + "::consumeStream() - " +
			    "this StreamConsumptionThread is currently " +
			    "consuming characters from a stream. It is " +
			    "not ready for a new consumeStream() call.");
	}

	// For an existing thread, take the consumedStringPermit, waiting
	// until consumption of the previous stream has finished
	if (newStreamConsumptionThread) {
	    // The first stream has no predecessor whose permit could be taken.
	    logger.debug(
		    classLogName + "::consumeStream() - " +
			    "this is a new StreamConsumptionThread.");
	    newStreamConsumptionThread = false;
	} else {
	    // Waits for run() to publish the previous string and keeps the permit, so
	    // getConsumedString() blocks until this new stream is finished.
	    consumedStringPermit.acquireUninterruptibly();
	}

	// After the acquire, a binary semaphore must have no permits left; any remaining permit means
	// a release was duplicated.
	if (consumedStringPermit.availablePermits() != 0) {
	    logger.fatal(
		    classLogName + "::consumeStream() - " +
			    "[consumedStringPermit] binary " +
			    "semaphore violation detected.");

	    throw new AssertionError(
		    classLogName + "::consumeStream() - " +
			    "[consumedStringPermit] binary " +
			    "semaphore violation detected.");
	}

	logger.debug(
		classLogName + "::consumeStream() - " +
			"setting new input stream.");

	// Set the stream and reset the consumed string buffer and string
	this.inputStream = inputStream;
	// All state is set before the release below; the semaphore handoff makes these writes visible
	// to run().
	abortStreamConsumption = false;
	consumedStringBuffer = new StringBuffer();
	consumedString = null;
	// Set here rather than in run(), so a second call fails at once, even before run() picks the
	// stream up.
	isConsumingStream = true;
	good = true;

	// Activate stream consumption
	streamConsumptionPermit.release();
    }


    // Return whether we are consuming a stream currently
    boolean isConsumingStream() {
	logger.trace(classLogName + "::isConsumingStream()");

	return isConsumingStream;
    }


    // Return the input stream being consumed, if any
    InputStream getInputStream() {
	logger.trace(classLogName + "::getInputStream()");

	return inputStream;
    }


    // Overridden methods from Thread base class


    /**
     * Continuously read from the input stream until no more characters can be
     * read.
     * 
     * Empty lines are retained.
     * 
     * If no characters can be read, then - whilst we haven't reached the end
     * of the input stream - the thread sleeps for a short time so as to not
     * continuously poll the stream.
     */
    @Override
    public void run() {
	logger.trace(classLogName + "::run()");
	logger.debug(
		classLogName + "::run() - stream " +
			"consumption thread started.");

	// Let the constructor, which waits for this thread to start, complete
	activationSemaphore.release();

	// Polling thread is notified of new streams and reads each stream
	// in turn until all contents are read or abortStreamConsumption
	// is signalled
	BufferedReader reader = null;
	// The buffer is reused for every stream; only the first numCharsRead characters of each read
	// are valid.
	char readBuffer[] = new char[READ_BUFFER_SIZE];
	int numCharsRead = 0;

	streamLoop:
	while (!terminate) {
	    logger.debug(
		    classLogName + "::run() - " +
			    "waiting for a new input stream.");

	    // Wait for a new stream by acquiring the streamConsumptionPermit
	    while (true) {
		// An abort between the release in consumeStream() and this acquire makes acquire throw.
		// The retry still takes the permit, and the read loop then exits on the abort flag.
		try { streamConsumptionPermit.acquire(); break; }
		catch (InterruptedException ie) {
		    if (terminate) {
			logger.debug(
				classLogName + "::run() - stream " +
					"consumption thread interrupted for " +
					"termination whilst acquiring semaphore.");
			break streamLoop;
		    } else if (abortStreamConsumption) {
			continue;
		    } else
			logger.debug(
				classLogName + "::run() - unexpected " +
					"interrupt received whilst waiting " +
					"for stream consumption permit.");

		    continue;
		}
	    }

	    if (streamConsumptionPermit.availablePermits() != 0) {
		logger.fatal(classLogName + "::run() - " +
			"[streamConsumptionPermit] binary " +
			"semaphore violation detected.");

		throw new AssertionError(classLogName + "::run() - " +
			"[streamConsumptionPermit] binary " +
			"semaphore violation detected.");
	    }

	    logger.debug(
		    classLogName + "::run() - " +
			    "new input stream set; preparing to consume it.");

	    // Decodes with the platform default charset.
	    reader = new BufferedReader(new InputStreamReader(inputStream));

	    // Now read from the stream
	    try {
		// The flags are checked only between reads, so an abort or termination takes effect after
		// the current read returns.
		while (true) {
		    // Stop consuming if consumption is aborted; leave the
		    // thread at once if it should terminate
		    if (abortStreamConsumption) {
			logger.debug(
				classLogName + "::run() - " +
					"stream consumption aborted.");

			break;
		    } else if (terminate) {
			logger.debug(
				classLogName + "::run() - " +
					"terminating stream consumption " +
					"thread.");

			// Leaving here skips the permit release at the end of the outer loop, so callers
			// waiting for this stream's string stay blocked.
			break streamLoop;
		    }

		    // Read the next block of characters
		    numCharsRead = reader.read(
			    readBuffer, 0, READ_BUFFER_SIZE);

		    // Break if the number of characters read is negative
		    // (end of stream); if zero characters were read, more
		    // characters may still be received
		    if (numCharsRead < 0) {    // EOF
			logger.debug(
				classLogName + "::run() - " +
					"stream consumption complete.");

			break;
		    }

		    // Only append if numCharsRead is greater than zero
		    // If numCharsRead is zero then we simply sleep
		    if (numCharsRead > 0)
			consumedStringBuffer.append(
				readBuffer, 0, numCharsRead);

		    // Wait for a while before polling
		    if (numCharsRead <= 0)
			try { sleep(STREAM_POLLING_INTERVAL); }
		    catch (InterruptedException ie)	{
			// The interrupt only ends the sleep; the loop checks the flags again at its top.
			if (abortStreamConsumption || terminate)
			    logger.debug(
				    classLogName + "::run() - " +
					    "stream consumption " +
					    "thread interrupted" +
					    (abortStreamConsumption ? 
							    " to abort consumption" :
							    " for termination") +
							    " whilst sleeping.");
			else
			    logger.debug(
				    classLogName + "::run() - " +
					    "unexpected interrupt " +
					    "received whilst waiting to " +
					    "poll stream for data.");
		    }
		}
	    } catch (IOException ioe) {
		logger.error(
			classLogName + "::run() - error [" +
				ioe.getMessage() + "] whilst reading from " +
				"input stream.");

		// Characters read before the error are kept and still published.
		good = false;
	    }

	    reader = null;
	    inputStream = null;

	    // Cleared before the string is published, so a new consumeStream() can pass its busy check
	    // and then wait on the permit until the release below.
	    isConsumingStream = false;

	    logger.debug(
		    classLogName + "::run() - finished with input stream.");

	    // Transfer output from StringBuffer to consumedString. Concurrency
	    // is taken care of through semaphores.
	    consumedString = consumedStringBuffer.toString();

	    // Signal that the consumed string is available
	    consumedStringPermit.release();
	}

	logger.debug(
		classLogName + "::run() - stream " +
			"consumption thread terminated.");
    }


    boolean good() {
	logger.trace(classLogName + "::good()");

	return good;
    }


    // Await consumption of the existing input stream
    void awaitStreamConsumption() {
	logger.trace(classLogName + "::awaitStreamConsumption()");

	// Wait in case the consumed string buffer is still being filled. This
	// blocks until stream consumption ends but only releases the permit
	// because we do not really care about the consumedString
	consumedStringPermit.acquireUninterruptibly();

	if (consumedStringPermit.availablePermits() != 0) {
	    logger.fatal(classLogName + "::awaitStreamConsumption() - " +
		    "[consumedStringPermit] binary " +
		    "semaphore violation detected.");

	    throw new AssertionError(classLogName + "::awaitStreamConsumption() - " +
		    "[consumedStringPermit] binary " +
		    "semaphore violation detected.");
	}

	// Returns the permit at once so later getConsumedString() calls can still take it.
	consumedStringPermit.release();
    }


    // Return the stream contents in a string
    // Attempt to acquire consumedStringPermit each time this is called; this
    // will block until consumedStringPermit is free
    String getConsumedString() {
	logger.trace(classLogName + "::getConsumedString()");

	// Acquire and release act as a pair, so repeated calls return the same string until the next
	// consumeStream() keeps the permit.
	consumedStringPermit.acquireUninterruptibly();

	if (consumedStringPermit.availablePermits() != 0) {
	    logger.fatal(classLogName + "::getConsumedString() - " +
		    "[consumedStringPermit] binary " +
		    "semaphore violation detected.");

	    throw new AssertionError(classLogName + "::getConsumedString() - " +
		    "[consumedStringPermit] binary " +
		    "semaphore violation detected.");
	}

	String tmpConsumedString = consumedString;

	consumedStringPermit.release();

	return tmpConsumedString;
    }


    synchronized void abortStreamConsumption() {
	logger.trace(classLogName + "::abortStreamConsumption()");

	// Do nothing if we are not consuming a stream currently
	if (isConsumingStream) {
	    // The flag is set before interrupt() so the woken thread sees it when it rechecks.
	    abortStreamConsumption = true;
	    logger.debug(
		    classLogName + "::abortStreamConsumption() - thread [" +
			    getName() + "] aborting stream consumption.");

	    // If this thread is sleeping, then wake it now
	    interrupt();
	} else {
	    logger.debug(
		    classLogName + "::abortStreamConsumption() - thread [" +
			    getName() + "]: no stream is being consumed.");
	}
    }


    // Set the terminate flag and interrupt this thread
    synchronized void terminate() {
	logger.trace(classLogName + "::terminate()");

	// Same order as in abortStreamConsumption(): set the flag first, then interrupt.
	terminate = true;

	logger.debug(
		classLogName + "::terminate() - terminating; " +
			"interrupting thread [" + getName() + "].");

	// If this thread is sleeping, then wake it now
	interrupt();
    }


}
