package org.renvivel.util.misc;

import java.io.InputStream;

import org.apache.log4j.Logger;

/**
 * Stream consumer.
 * <p>
 * Consumes characters from an input stream (e.g., the Java Process 'error
 * stream' or 'output stream') in a separate daemon thread. When consumption is
 * complete, the consumed characters are available in a string.
 * <p>
 * The consumption thread is started when the consumer is constructed. Several
 * streams can be passed in, one after another, to a stream consumer. Each
 * stream is consumed until it ends or consumption is aborted.
 * <p>
 * consumeStream() throws IllegalStateException if a stream is currently being
 * consumed; this can be determined by calling isConsumingStream(). Otherwise
 * it blocks until the consumption of the previous stream has finished.
 * <p>
 * A stream consumer can be constructed with an InputStream (i.e., consumption
 * begins immediately) or assigned a stream in the following way:
 * <pre>
 * StreamConsumer consumer = new StreamConsumer();
 * consumer.consumeStream(inputStream);
 * </pre>
 * <p>
 * Every StreamConsumer instance has a good() method to indicate whether errors
 * occured whilst reading the stream. If an error occurs, the stream goodness
 * is set to false. It is reset when a new stream is assigned to the
 * StreamConsumer.
 */
public class StreamConsumer {


    // Logger
    static final Logger logger = Logger.getLogger(StreamConsumer.class);


    // Class name for log messages
    private static final String classLogName = "StreamConsumer";


    // Stream consumption thread
    private final StreamConsumptionThread thread;


    // ***** Methods *****


    // Constructor
    public StreamConsumer() {
	// Every constructor starts a daemon consumption thread at once and returns only after that
	// thread is running.
	logger.trace(classLogName + "::StreamConsumer()");

	// This StreamConsumptionThread will silently construct itself with the
	// default thread name of 'Thread-n', where n is an integer
	thread = new StreamConsumptionThread(null);
    }


    // Constructor with thread name
    public StreamConsumer(String threadName) throws NullPointerException {
	logger.trace(classLogName + "::StreamConsumer(String)");

	// A null name is rejected; use the no-argument constructor for a default thread name.
	if (threadName == null) {
	    logger.fatal(
		    classLogName + "::StreamConsumer(String) - threadName " +
			    "must not be null.");

	    throw new NullPointerException(
		    classLogName + "::StreamConsumer(String) - threadName " +
			    "must not be null.");
	}

	thread = new StreamConsumptionThread(threadName);
    }


    // Constructor with input stream
    public StreamConsumer(InputStream inputStream)
	    throws NullPointerException {
	logger.trace(classLogName + "::StreamConsumer(InputStream)");

	// This StreamConsumptionThread will silently construct itself with
	// the default thread name of 'Thread-n', where n is an integer
	thread = new StreamConsumptionThread(null);

	// We can only have an exception here if the input stream is null
	thread.consumeStream(inputStream);
    }


    // Constructor with input stream and thread name
    public StreamConsumer(InputStream inputStream, String threadName)
	    throws NullPointerException {
	logger.trace(
		classLogName + "::StreamConsumer(InputStream, String)");

	if (threadName == null) {
	    logger.fatal(
		    classLogName +
			    "::StreamConsumer(InputStream, String) - " +
			    "threadName must not be null.");

	    throw new NullPointerException(
		    classLogName +
			    "::StreamConsumer(InputStream, String) - " +
			    "threadName must not be null.");
	}

	thread = new StreamConsumptionThread(threadName);

	// We can only have an exception here if the input stream is null
	thread.consumeStream(inputStream);
    }


    /**
     * Throws IllegalStateException while a stream is being consumed. Otherwise it blocks until the
     * previous stream's string has been published.
     */
    public void consumeStream(InputStream inputStream)
	    throws IllegalStateException, NullPointerException {
	logger.trace(classLogName + "::consumeStream()");

	thread.consumeStream(inputStream);
    }


    public boolean isConsumingStream() {
	logger.trace(classLogName + "::isConsumingStream()");

	return thread.isConsumingStream();
    }


    /**
     * Returns null once the stream has ended, or when none was ever assigned.
     */
    public InputStream getInputStream() {
	logger.trace(classLogName + "::getInputStream()");

	return thread.getInputStream();
    }


    /**
     * Stays false after a read error until the next consumeStream() call.
     */
    public boolean good() {
	logger.trace(classLogName + "::good()");

	return thread.good();
    }


    // Await the consumption of the input stream, either through successful
    // reading to end of stream or by stream consumption abortion
    public void awaitStreamConsumption() {
	// Blocks indefinitely if no stream was ever assigned, because the permit is first released
	// when a stream ends. getConsumedString() behaves the same way.
	logger.trace(classLogName + "::awaitStreamConsumption()");

	thread.awaitStreamConsumption();
    }


    // Return the stream contents in a string
    // Attempt to acquire consumedStringPermit each time this is called; this
    // will block until consumedStringPermit is free
    public String getConsumedString() {
	logger.trace(classLogName + "::getConsumedString()");

	return thread.getConsumedString();
    }


    // Abort stream consumption
    synchronized void abortStreamConsumption() {
	logger.trace(classLogName + "::abortStreamConsumption()");

	thread.abortStreamConsumption();
    }


    // Finalizer
    @Override
    public void finalize() {
	logger.trace(classLogName + "::finalize()");

	logger.debug(classLogName + "::finalize() - finalising.");

	// Ends the consumption thread when this consumer is collected. The thread holds no reference
	// back to the consumer, so it does not prevent collection.
	thread.terminate();
    }


}
