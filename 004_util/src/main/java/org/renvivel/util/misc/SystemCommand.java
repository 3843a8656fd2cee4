package org.renvivel.util.misc;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.log4j.Logger;

/**
 * System command.
 * <p>
 * Runs an external command line (split into words at white space by
 * Runtime.exec) in a working directory, with an optional timeout in
 * seconds (0 means none). The exit status, standard output and standard error
 * of the last execution are kept. isExecuting() and interrupt() may be called
 * from another thread; interrupt() kills the running process.
 */
public class SystemCommand {


    // Logger
    static final Logger logger = Logger.getLogger(SystemCommand.class);


    // Class name for log messages
    private static final String classLogName = "SystemCommand";


    private String commandLine = null;
    private File workingDirectory = null;
    private long timeout = 0;
    private int exitStatus = -1;
    private String standardOutput = null;
    private String standardError = null;
    private Process process = null;


    // ***** Methods *****


    public SystemCommand() {
    }


    public SystemCommand(String commandLine) {
	this.commandLine = commandLine;
    }


    public void setCommandLine(String commandLine) {
	this.commandLine = commandLine;
    }


    public String getCommandLine() {
	return commandLine;
    }


    // Timeout in seconds; 0 waits for ever.
    public void setTimeout(long timeout) {
	this.timeout = timeout;
    }


    public void setWorkingDirectory(File workingDirectory) {
	this.workingDirectory = workingDirectory;
    }


    public File getWorkingDirectory() {
	return workingDirectory;
    }


    public int getExitStatus() {
	return exitStatus;
    }


    public String getStandardOutputString() {
	return standardOutput;
    }


    public String getStandardErrorString() {
	return standardError;
    }


    public synchronized boolean isExecuting() {
	return process != null;
    }


    // Kills the running process, if any; execute() then returns its exit status.
    public synchronized void interrupt() {
	logger.trace(classLogName + "::interrupt()");
	if (process != null) {
	    process.destroy();
	}
    }


    // Runs the command line and waits for it to end; returns its exit status.
    public int execute() throws IOException, InterruptedException,
	    TimeoutException, IllegalStateException {
	logger.trace(classLogName + "::execute()");

	Process started;
	synchronized (this) {
	    if (process != null) {
		throw new IllegalStateException(classLogName + "::execute() - command is already executing.");
	    }
	    exitStatus = -1;
	    standardOutput = null;
	    standardError = null;
	    process = Runtime.getRuntime().exec(commandLine, null, workingDirectory);
	    started = process;
	}

	StreamConsumer output = new StreamConsumer(started.getInputStream());
	StreamConsumer error = new StreamConsumer(started.getErrorStream());
	ThreadWatchdog.Interrupt watchdog = (timeout > 0)
		? ThreadWatchdog.register(Thread.currentThread(), timeout, TimeUnit.SECONDS)
		: null;
	try {
	    exitStatus = started.waitFor();
	    standardOutput = output.getConsumedString();
	    standardError = error.getConsumedString();
	    return exitStatus;
	} catch (InterruptedException e) {
	    started.destroyForcibly();
	    output.abortStreamConsumption();
	    error.abortStreamConsumption();
	    if (watchdog != null && watchdog.executed()) {
		throw new TimeoutException(classLogName + "::execute() - command [" + commandLine
			+ "] timed out after " + timeout + " s.");
	    }
	    throw e;
	} finally {
	    if (watchdog != null) {
		watchdog.cancel();
		if (watchdog.executed()) {
		    // the timeout fell just after the process ended
		    Thread.interrupted();
		}
	    }
	    synchronized (this) {
		process = null;
	    }
	}
    }
}
