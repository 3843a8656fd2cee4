package org.renvivel.util.stream;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * This task is used to hold a message in a buffer until someone or something
 * tries to retrieve it.
 * <p>
 * <code>put(Message)</code> always returns immediately, which is not necessary
 * the case of <code>get()</code> if there is no {@link Message} available.
 * <p>
 * Task naming is as follows: "HoldingTask".
 *
 */
public class HoldingTask
extends RoutingTask {
    private static final String classLogName = "HoldingTask";
    static final Logger logger = Logger.getLogger(HoldingTask.class);

    /**
     * Unbounded (capacity Integer.MAX_VALUE) and FIFO: put never waits for space in practice, and
     * get returns messages in arrival order. The queue supplies all the thread safety; nothing in
     * this class is synchronized.
     */
    private final LinkedBlockingQueue<Message> msgQueue = new LinkedBlockingQueue<Message>();

    /**
     * Constructs a <code>HoldingTask</code> with the default name.
     *
     */
    public HoldingTask() {
        // invoke parent class constructor
        super("HoldingTask");

        // log the method call
        logger.trace(classLogName + "::HoldingTask() [for task " +
                                  classLogName + "]");
    }

    /**
     * Constructs a <code>HoldingTask</code> with the provided name.
     *
     * @param taskName the task's name.
     */
    public HoldingTask(final String taskName) {
        // invoke parent class constructor
        super(taskName);

        // log the method call
        final String logText =
            classLogName + "::HoldingTask(String) [for task " +
            taskName + "]";
        logger.trace(logText);
    }

    /**
     * This methods calls {@link #get(long)} with a timeout value of 0.
     */
    public final Message get() {
        // log the method call
        final String logText = classLogName + "::get() [for task " +
            getTaskName() + "]";
        logger.trace(logText);

        // A timeout of 0 selects take(), so this waits until a message arrives or the thread is
        // interrupted.
        return get(0);
    }

    
    /**
     * This method will hold the calling thread's execution 
     * until a message is available from the message queue.
     * Upon receiving such a message, it is returned to the caller.<br>
     * If the <code>timeout</code> argument is not zero,
     * the method will give up if it cannot obtain a message after
     * having waited that many seconds. First see 
     * {@link org.renvivel.util.stream.Message Message} class, 
     * then the table below for the actual values returned that should
     * be checked by the caller.
     * <table border = "1">
     * <caption><b>get(long)'s different outcomes</b></caption>
     * <tr><th align="left">Case</th><th align="left">description</th><th>Message info</th></tr>
     * <tr><td align="left">#1</td><td>interrupted whilst waiting</td><td>no message retrieved</td></tr>
     * <tr><td align="left">#2</td><td>timeout reactched</td><td>no message retrieved</td></tr>
     * <tr><td align="left">#3</td><td>normal</td><td>one message retrieved</td></tr>
     * </table>
     *
     * @param timeout  the timeout in second for the caller to give up and 
     *                 return if it fails to obtain a message from the queue
     *                 , or 0 to wait forever.
     * @return either <code>null</code> if it reached the timeout value
     *         before it could retrieved a message, or the first retrieved message.
     */
    public final Message get(final long timeout) {
        // log the method call
        final String logText = classLogName + "::get(long) [for task " +
            getTaskName() + "]";
        logger.trace(logText);

        //  Prepare the variable who will hold the retrieved Message.
        Message message = null;
        try {
            //  A timeout of 0 means waiting forever.
            if (timeout == 0) {
                // Example: get(5) waits up to 5 seconds through poll. A negative timeout makes
                // poll return at once, with null if the queue is empty.
                message = msgQueue.take();
            } else {
                //  Otherwise wait the specified period of time.
                message = msgQueue.poll(timeout, TimeUnit.SECONDS);
            }
        }

        //  If an InterruptedException is caught, restore the interrupt status.
        catch (InterruptedException e) {
            // log the exception
            logger.debug(logText +
                " - interrupt received whilst waiting for message.");
            
            // The message stays null, so to the caller an interrupt looks like a timeout; only the
            // re-set interrupt flag tells them apart.
            Thread.currentThread().interrupt();
        } // end try/catch(InterruptedException)

        //  Log the success or failure to retrieve a message and return.
        if (message == null) {
            logger.debug(logText + " - no message retrieved.");
        } else {
            logger.debug(logText + " - message retrieved.");
        } // end if
        return message;
    }

    /**
     *  Put the provided message at the bottom of this task's message queue.
     *
     *  @param   message the {@link Message} to offer to the queue.
     */
    public final void put(final Message message) {
        // log the method call
        final String logText = classLogName + "::put() [for task " +
            getTaskName() + "]";
        logger.trace(logText);

        // The flag is cleared first because LinkedBlockingQueue.put throws InterruptedException at
        // once on an interrupted thread, so the loop would never insert. It is set again before
        // returning.
        boolean interrupted = Thread.interrupted();
        for (;;) {
            //  Try to put <code>message</code> in the queue.
            try {
                // A null message makes the queue throw NullPointerException, which escapes the
                // loop.
                msgQueue.put(message);
                logger.debug(logText + " - added message to queue.");
                //  Succeeding means leaving the method after restoring
                //  the <code>Thread</code>'s interruption state if needed.
                if (interrupted) Thread.currentThread().interrupt();
                return;
            } 

            //  An <code>InterruptionException</code> occurred,
            //  remember to restore the interruption state and retry.
            catch (InterruptedException e) {
                // log the exception
                logger.debug(logText + 
                    " - interrupt received whilst waiting to queue a message.");
                
                // Retry instead of giving up: an interrupt never causes a message handed to put to
                // be dropped.
                interrupted = true;
            } // end try/catch(InterruptedException)
        } // end for
    }

    /**
     * This method simply delegates the call to the {@link #put(Message)}.
     * See that method's documentation for further information.
     *
     * @param message  the {@link Message} to propagate.
     */
    public final void putNext(final Message message) {
        // log the method call
        final String logText = classLogName + "::putNext() [for task " +
            getTaskName() + "]";
        logger.trace(logText);

        // delegate to put()
        logger.debug(logText + " - delegating to put().");
        // Queues locally instead of forwarding: messages leave this task only through get, never
        // through getNextTask().
        put(message);
    }
}
