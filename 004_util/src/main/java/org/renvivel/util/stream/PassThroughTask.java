package org.renvivel.util.stream;

import org.apache.log4j.Logger;

/**
 * This task is a "<i>pass through</i>" task: it forwards
 * any incoming {@link Message} to its next task.
 * <p>
 * Task naming is as follows: "PassThroughTask".
 *
 */
public class PassThroughTask
extends RoutingTask {

  static final Logger logger = Logger.getLogger(PassThroughTask.class);

  private static final String classLogName = "PassThroughTask";

  /**
   * Constructs a <code>PassThroughTask</code> with the default name.
   *
   */
  public PassThroughTask() {
    // invoke parent class constructor
    super("PassThroughTask");

    // log the method call
    logger.trace(classLogName + "::PassThroughTask() [for task " +
        classLogName + "]");
  }

  /**
   * Constructs a <code>PassThroughTask</code> with the provided name.
   *
   * @param taskName the task's name.
   */
  public PassThroughTask(final String taskName) {
    // invoke parent class constructor
    super(taskName);

    // log the method call
    final String logText =
      classLogName + "::PassThroughTask(String) [for task " +
      taskName + "]";
    logger.trace(logText);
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

    // Nothing is retained, because put hands every message on through putNext, so there is never
    // one to return.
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
   * This method simply delegates the call to the {@link #putNext(Message)}.
   * See that method's documentation for further information.
   *
   * @param message  the {@link Message} to propagate to the next task.
   */
  public final void put(final Message message) {
    // log the method call
    final String logText = classLogName + "::put() [for task " +
      getTaskName() + "]";
    logger.trace(logText);

    // forward the message
    putNext(message);
  }

  /**
   * This method simply forwards the specified {@link Message} to its next task.
   *
   * @param message  the {@link Message} to propagate to the next task.
   */
  public final void putNext(final Message message) {
    // log the method call
    final String logText = classLogName + "::putNext() [for task " +
      getTaskName() + "]";
    logger.trace(logText);

    // forward the message to the next task
    logger.debug(logText + " - forwarding message to next task.");
    // Runs on the caller's thread and finishes only when the next task's put returns. If no next
    // task is linked, this throws NullPointerException.
    getNextTask().put(message);
  }
}
