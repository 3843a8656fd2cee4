package org.renvivel.util.stream;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.renvivel.util.misc.DefaultDaemonThreadFactory;

/**
 * This task is a "<i>DelayTask</i>".<br>
 * When it receives a {@link Message} using the <code>put(Message)</code>
 * method, this task waits the specified <code>delay</code> before
 * forwarding the message to its next task.
 * <p>
 * This default delay is initialized in the class's constructor,
 * and can be changed later on if the need arises.<br>
 * You may use the {@link #put(Message, long, TimeUnit)} method to specify
 * a different delay for a particular message.
 * <p>
 * The actual forwarding of messages is done using an internal pool of threads.
 * <p>
 * Task naming is as follows: "DelayTask".
 *
 */
public class DelayTask extends RoutingTask
{
    static final Logger logger = Logger.getLogger(DelayTask.class);

    /**
     * The executor below is static with a core size of 1, so every DelayTask in the JVM shares one
     * forwarding thread. All forwards run one after another, and a next task that blocks in put
     * holds up every other DelayTask's messages.
     */
    private static final String classLogName = "DelayTask";

    /** 
     *   Instanciate one executor per JVM.
     *   Asynchronous calls to execute <code>MessageForwarder</code> 
     *   inner-class instances are sent to its internal pool of threads.
     */
    private static final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1,
    																						   new DefaultDaemonThreadFactory());

    /** How much should <code>this</code> DelayTask instance delay message forwarding. */
    private long defaultDelay;
    
    /**
     *   The <code>unit</code> argument to use with <code>defaultDelay</code>. 
     */ 
    private TimeUnit defaultTimeUnit;

    /**
     * Constructs the <code>DelayTask</code> instance.<br>
     * The <code>delay</code> attribute will be initialized
     * with the value specified as the <code>delay</code> argument, and
     * the <code>unit</code> attribute with the other.
     *
     * @param delay  the value of the delay used when receiving a {@link Message}
     *               to forward.
     * @param unit   the unit of the <code>delay</code>.
     *
     * @throws IllegalArgumentException if <code>delay</code> is negative.
     * @throws NullPointerException  if <code>unit</code> is <code>null</code>.
     */
    public DelayTask(final long delay, final TimeUnit unit)
    throws IllegalArgumentException, NullPointerException {
        //  Invoke parent class constructor
        super(classLogName);

        // log the method call
        logger.trace(classLogName + "::DelayTask() [for task " +
                     classLogName + "]");

        //  Check unit argument against null value.
        if (unit == null) {
            // log the error
            logger.fatal(classLogName + "::DelayTask() [for task " +
                         classLogName + "] - unit must not be null.");

            // The unit is checked before the delay, so when both are invalid the
            // NullPointerException is the one thrown. The task name in these texts is classLogName
            // because this constructor passes it to super.
            throw new NullPointerException(classLogName + "::DelayTask() [for task " +
                                           classLogName + "] - unit must not be null.");
        } // end if

        // check the delay for validity
        if (delay < 0L) {
            // log the error
            final String logText = classLogName +
            "::DelayTask() [for task " + 
            classLogName + "] - delay [" + delay +
            "] must not be negative.";
            logger.fatal(logText);

            throw new IllegalArgumentException(logText);
        } // end if

        //  Set the object's default delay to <code>delay</code>,
        //  and its default <code>unit</code>. 
        this.defaultDelay = delay;
        // A delay of 0 is accepted. The message is then forwarded as soon as the executor thread
        // is free, still on that thread and not on the caller's.
        this.defaultTimeUnit   = unit;
    }

    /**
     * Constructs the <code>DelayTask</code> with the provided name.<br>
     * The <code>delay</code> attribute will be initialized
     * with the value specified as the <code>delay</code> argument, and
     * the <code>unit</code> attribute with the other.
     *
     * @param taskName the task's name.
     * @param delay  the value of the delay used when receiving a {@link Message}
     *               to forward.
     * @param unit   the unit of the <code>delay</code>.
     *
     * @throws IllegalArgumentException if <code>delay</code> is negative.
     * @throws NullPointerException  if <code>unit</code> is <code>null</code>.
     */
    public DelayTask(final String taskName, final long delay, final TimeUnit unit)
    throws IllegalArgumentException, NullPointerException {
        // invoke parent class constructor
        super(taskName);

        // log the method call
        final String logText = classLogName +
        "::DelayTask(String) [for task " +
        taskName + "]";
        logger.trace(logText);

        //  Check unit argument against null value.
        if (unit == null) {
            // log the error
            final String errorText = logText + " - unit must not be null."; 
            logger.fatal(errorText);

            throw new NullPointerException(errorText);
        } // end if

        // check the delay for validity
        if (delay < 0L) {
            // log the error
            final String errorText = logText + " - delay [" + delay +
            "] must not be negative.";
            logger.fatal(errorText);

            throw new IllegalArgumentException(errorText);
        } // end if

        //  Initialize the delay and the unit.
        this.defaultDelay = delay;
        this.defaultTimeUnit   = unit;
    }

    /**
     * This method always returns <code>null</code> because this task performs
     * no operation on the stream.
     *
     */
    public final Message get() {
        // log the method call
        final String logText = classLogName + "::get() [for task " +
            getTaskName() + "]";
        logger.trace(logText);

        // Messages are never retained here; they leave only through the scheduled putNext.
        return null;
    }

    /**
     * This method always returns <code>null</code> because this task performs
     * no operation on the stream.
     *
     * @param timeout the maximum of wait as per the parent class
     *                {@link Task#get(long)} documentation.
     */
    public final Message get(final long timeout) {
        // log the method call
        final String logText = classLogName + "::get(long) [for task " +
            getTaskName() + "]";
        logger.trace(logText);

        return null;
    }

    /**
     * This method schedules the provided {@link Message} to be forwarded to the
     * next {@link Task} of this one.
     * <p>
     * The new message will be forwarded to the next <code>Task</code> instance
     * <i>after</i> <code>defaultTimeUnit</code> <code>defaultDelay</code>.
     * <p>
     * You may decide to use the defined default <code>delay</code> and
     * <code>unit</code> that <code>this</code> task will use each time
     * this method is invoked. See {@link #getDefaultDelay()} and
     * {@link #getDefaultUnit()}.<br>
     * If you want to use a particular <code>delay</code> and <code>unit</code> to
     * wait before forwarding <i>one specific</i> message, you may wish to
     * call {@link #put(Message, long, TimeUnit)}.
     *
     * @param message the message that should be routed.
     */
    public final synchronized void put(final Message message) {
        //  Log the method call.
        final String logText = classLogName + "::put(Message) [for task " + getTaskName() + "]";
        logger.trace(logText);

        // Synchronized like setDefaultDelay, so the delay and unit read here always come from the
        // same setDefaultDelay call or constructor, never one old and one new.
        put(message, defaultDelay, defaultTimeUnit);
    }
    
    /**
    *   Schedules the message to be forwarded to the next task after the given delay.
    *   @param  message The message to forward.
    *   @param  delay   delay to wait before forwarding <code>message</code>.
    *   @param  unit    The unit of measure used to interpret <code>delay</code>'s value. 
    */
    public final void put(final Message message, final long delay, final TimeUnit unit)
    throws IllegalArgumentException, NullPointerException {
        //  Log the method call.
        final String logText = classLogName + "::put(Message, long, TimeUnit) [for task " + getTaskName() + "]";
        // Not synchronized: each call schedules on its own, and per-message delays can reorder
        // messages. Example: put(a, 5, SECONDS) then put(b, 1, SECONDS) delivers b about four
        // seconds before a. Messages due at exactly the same time run in submission order.
        logger.trace(logText);

        //  Check unit argument against null value.
        if (unit == null) {
            // log the error
            final String errorText = logText + " - unit must not be null."; 
            // Validation precedes any scheduling, so a rejected call leaves nothing queued on the
            // executor. A null message passes these checks but fails with NullPointerException in
            // the MessageForwarder constructor, also before scheduling.
            logger.fatal(errorText);

            throw new NullPointerException(errorText);
        } // end if

        // check the delay for validity
        if (delay < 0L) {
            // log the error
            final String errorText = logText + " - delay [" + delay +
            "] must not be negative.";
            logger.fatal(errorText);

            throw new IllegalArgumentException(errorText);
        } // end if

        //  Create the runnable task.
        final MessageForwarder forwarder = new MessageForwarder(message);

        //  Asynchronously start the runnable task.
        executor.schedule(forwarder, delay, unit);

        //  Log the success to the debugger.
        logger.debug(
        	logText + " - scheduled message for forwarding in [" + delay + "][" + unit + "].");
    }

    /**
     * This method propagates the {@link Message} to the next {@link Task}.
     *
     * @param message  the {@link Message} to propagate.
     */
    public final void putNext(final Message message) {
        // log the method call
        final String logText = classLogName + "::putNext() [for task " +
            getTaskName() + "]";
        logger.trace(logText);

        // forward the message to the next task
        logger.debug(logText + " - forwarding message to next task.");
        // Called on the executor thread for scheduled messages. The next task is looked up at
        // forwarding time, not at put time, so relinking during the delay changes where the
        // message goes.
        getNextTask().put(message);
    }

    /**
	 *  Accessor.
	 *  Informs you of the default delay to use when forwarding messages.<br>
	 *  For more insight about the default delay value, see the class's description.
	 *  @return	 The default delay to use (expressed under the same unit as 
	 *           <code>defaultTimeUnit</code>). 
	 */
    public final long getDefaultDelay() {
		// log the method call
		final String logText = classLogName + "::getDefaultDelay() [for task " + 
							   getTaskName() + "]";
		logger.trace(logText);

    	// Only meaningful together with getDefaultUnit().
    	return defaultDelay;
    }

    /**
	 *  Accessor.
	 *  Answers you on the unit used to interpret <code>defaultDelay</code>.<br>
	 *  For more insight about the default delay value, see the class's description.
	 *  @return Depending on <code>defaultTimeUnit</code>'s value, the returned value
	 *          may represent <code>NANOSECONDS</code> to <code>DAYS</code>.
	 *          See <code>java.util.concurrent.TimeUnit</code> documention for more
	 *          detail.  
	 */
    public final TimeUnit getDefaultUnit() {
		// log the method call
		final String logText = classLogName + "::getDefaultUnit() [for task " + 
							   getTaskName() + "]";
		logger.trace(logText);

        return defaultTimeUnit;
    }

    /**
     *  Accessor.
     *  Allows you to change the default delay and the related unit.<br>
     *  Note that if you do not call this method, the last <code>delay</code>
     *  and <code>unit</code> values passed to the constructor will be used.
     */
    public final synchronized void setDefaultDelay(final long delay, final TimeUnit unit)
    throws IllegalArgumentException, NullPointerException {
		// log the method call
		final String logText = classLogName + "::setDefaultDelay() [for task " + 
							   getTaskName() + "]";
		logger.trace(logText);

        //  Check unit argument against null value.
        if (unit == null) {
            // log the error
            final String errorText = logText + " - unit must not be null.";
            logger.fatal(errorText);

            throw new NullPointerException(errorText);
        } // end if

        // check the delay for validity
        if (delay < 0L) {
            // log the error
            final String errorText = logText + " - delay [" + delay +
            "] must not be negative.";
            logger.fatal(errorText);

            throw new IllegalArgumentException(errorText);
        } // end if

        //  Set the values if they are valids.
    	this.defaultDelay = delay;
    	// Affects only later put(Message) calls; messages already scheduled keep the delay they
    	// were scheduled with.
    	this.defaultTimeUnit   = unit;
    }

    /**
     *	Class MessageForwarder.
     *  <p>
     *  Instances of this class are sent to the threads within <code>executor</code>
     *  for execution.<br> 
     *  Passed as argument to an <code>executor</code>'s asynchronous processing method,
     *  execution of the <code>run()</code> method by one of the threads in <code>executor</code>
     *  brings about the forwarding of the message maintained by this instance.
     */
    private class MessageForwarder
    implements Runnable {
        /**   Log for class name. We use it to show in logs. */
        private final String classLogName = "MessageForwarder";

        /** Maintains the {@link Message} to be forwarded to next {@link Task}. */
        private final Message message;

        /**
         *  Constructor. Instantiate and initialize <code>MessageForwarder</code> objects.
         *  @param  message The <code>Message</code> to forward to the next <code>Task</code>
         *                  of the containing <code>DelayTask</code> instance.
         *
         *  @exception  NullPointerException if <code>message</code> is <code>null</code>.
         */
        MessageForwarder(final Message message)
        throws NullPointerException {
            // log the method call
            final String logText = classLogName + "::MessageForwarder() [for task " +
                getTaskName() + "]";
            // Inner, non-static class: getTaskName() and putNext() resolve to the enclosing
            // DelayTask, while the local classLogName shadows the outer one so the logs read
            // MessageForwarder.
            logger.trace(logText);

            //  Check for null value.
            if (message == null) {
				// log the error
                final String errorText = logText + " - message must not be null.";
                logger.fatal(errorText);

                // Rejecting null here stops put from scheduling a forward that would hand null to
                // the next task.
                throw new NullPointerException(errorText);
            } // end if

            //  Set the object's <code>message</code> attribute.
            this.message = message;
        }

        /**
         *   Thread's execution body.<br>
         *   Forwards <code>message</code> to the next <code>Task</code>.
         *   <p>
         *   Each time a thread is performing the current asynchronous
         *   call, only the <code>message</code> attribute of the instanciated
         *   <code>MessageForwarder</code> is used for the method call,
         *   so the other attributes will not be overriden by the other threads.<br>
         *   There is no synchronization code to avoid message's alteration because
         *   the Message class has no method that changes its own attributes, and because
         *   no one else has access to the messages <code>MessageForwarder</code> has. 
         */
        public void run() {
            //  Log the method call.
            final String logText = classLogName + "::run() [for task " + getTaskName() + "]";
            // Runs on the shared executor thread once the delay has passed. An exception from
            // putNext, such as a NullPointerException when no next task is linked, would be kept
            // in the ScheduledFuture that put discards, so it is logged here.
            logger.trace(logText);

            //  Send the <code>message</code>.
            try {
                putNext(message);
            } catch (RuntimeException e) {
                logger.error(logText + " - unable to forward message to next task.", e);
            } // end try/catch(RuntimeException)
        } // end run() 
    } // end nested class MessageForwarder
}
