package org.renvivel.util.stream;

import org.apache.log4j.Logger;

/**
 * This task routes message up and down the stream.
 * <p>
 * All the calls to <code>put(Message)</code> are forwarded to the
 * sibling {@link Task}. It never returns any {@link Message} when requested,
 * nor does it send a {@link Message} to its following {@link Task}.
 * <p>
 * Task naming is as follows: "CrossOverTask".
 *
 */
public class CrossOverTask
extends RoutingTask {

  static final Logger logger = Logger.getLogger(CrossOverTask.class);

  private static final String classLogName = "CrossOverTask";

  /**
   * Constructs a <code>CrossOverTask</code>.
   *
   */
  public CrossOverTask() {
    // invoke parent class constructor
    super("CrossOverTask");

    // log the method call
    logger.trace(classLogName + "::CrossOverTask() [for task " +
        classLogName + "]");
  }

  /**
   * Constructs a <code>CrossOverTask</code> with the provided name.
   *
   * @param taskName the task's name.
   */
  public CrossOverTask(final String taskName) {
    // invoke parent class constructor
    super(taskName);

    // log the method call
    final String logText =
      classLogName + "::CrossOverTask(String) [for task " +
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

    // Never holds a message, since put hands every message straight to the sibling.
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
   * This method forwards the specified {@link Message} to the
   * sibling {@link Task} of this one within the containing {@link Module}.
   *
   * @param message  the message that should be routed.
   */
  public final void put(final Message message) {
    // log the method call
    final String logText = classLogName + "::put() [for task " +
      getTaskName() + "]";
    logger.trace(logText);

    // forward the message to the sibling task
    putNext(message);
  }

  /**
   * This method propagates the {@link Message} to the
   * sibling {@link Task}.
   *
   * @param message  the {@link Message} to propagate.
   */
  public final void putNext(final Message message) {
    // log the method call
    final String logText = classLogName + "::putNext() [for task " +
      getTaskName() + "]";
    logger.trace(logText);

    // forward the message to the sibling task
    logger.debug(logText + " - forwarding message to sibling task.");
    // Routes across the module, not along the chain: a message put into the downstream task
    // continues through the upstream task, and the reverse. getSiblingTask returns null when this
    // task is neither of the module's tasks, and the call then throws NullPointerException. Two
    // CrossOverTasks in one module would pass each message back and forth without end.
    getContainingModule().getSiblingTask(this).put(message);
  }
}
