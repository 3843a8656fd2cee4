package org.renvivel.util.misc;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.log4j.Logger;

/**
 * Default (daemon) thread factory.
 * <p>
 * Warning: Ensure that terminating this thread will not compromise data.
 */
public class DefaultDaemonThreadFactory implements ThreadFactory {


	// Logger
	static final Logger logger = Logger.getLogger(DefaultDaemonThreadFactory.class);


	// Class name for log messages
	private static final String classLogName = "DefaultDaemonThreadFactory";


	// Default thread factory
	private final ThreadFactory defaultThreadFactory = Executors.defaultThreadFactory();


	// ***** Methods *****


	// Constructor
	public DefaultDaemonThreadFactory() {
		logger.trace(classLogName + "::DefaultDaemonThreadFactory()");
	}




	// Overridden methods from ThreadFactory base class


	@Override
	public Thread newThread(Runnable runnable) {
		logger.trace(classLogName + "::newThread()");

		// Delegating keeps the default factory's naming, group and priority. Only the daemon flag
		// changes, so these threads never keep the JVM from exiting and can be stopped mid-task.
		Thread newThread = defaultThreadFactory.newThread(runnable);
		newThread.setDaemon(true);

		return newThread;
	}


}
