package org.renvivel.util.stream;

import org.apache.log4j.Logger;

/**
 * A RoutingTask provides support for abstract tasks
 * which require no thread of execution and simply
 * re-route data messages to other objects within
 * the stream.
 * By default, the open state of a RoutingTask is false.
 */

public abstract class RoutingTask implements Task{


   //=============================================================================
   //Logging
   static final Logger logger = Logger.getLogger(RoutingTask.class);

   private static final String classLogName = "RoutingTask";

   //=============================================================================
   //The containing Module object for this task.

   private Module containingModule = null;


   //=============================================================================
   //overall task name

   private final String taskName;

   //=============================================================================
   //open state

   private boolean taskOpen;


   //=============================================================================
   //The successor task to this task (may be null)

   private Task nextTask = null;

   //=============================================================================
   //no argument constructor

   public RoutingTask(){

      super();

      // taskName is not assigned yet, so the class log name is used in the trace instead.
      String logPrefix = classLogName + "::" + classLogName + "() [for task " + classLogName + "]";
      logger.trace(logPrefix);

      // Every task made with this constructor has the name "RoutingTask".
      this.taskName = classLogName;

      this.taskOpen = false;
   }

   //=============================================================================
   //constructor

   /**
    * @param taskName String name of the task; cannot be null.
    *
    * @throws NullPointerException if the taskName is null.
    */

   public RoutingTask(String taskName) throws NullPointerException{

      String logPrefix = classLogName + "::" + classLogName + "(String) [for task " + taskName + "]";
      logger.trace(logPrefix);

      if(taskName == null){
         String errorMessage = logPrefix + " - taskName must not be null.";
         logger.fatal(errorMessage);
         throw new NullPointerException(errorMessage);
      }

      this.taskName = taskName;

      // A new routing task starts closed, so setNextTask() and setContainingModule() are allowed
      // until open() is called.
      this.taskOpen = false;
   }


   //=============================================================================
   //open
   /**
    * this method opens the task.
    */

   public final void open() {

      String logPrefix = classLogName + "::open() [for task " + taskName + "]";
      logger.trace(logPrefix);
                                                                                                          
      logger.debug(logPrefix + " - opening task.");

      // No threads are started. The flag only changes what isOpen() reports, and that is what
      // blocks the setters below.
      this.taskOpen = true;
   }

   //=============================================================================
   //isOpen
   /**
    * Returns the open state of the receiver.
    */

   public final boolean isOpen(){

      String logPrefix = classLogName + "::isOpen() [for task " + taskName + "]";
      logger.trace(logPrefix);

      return(this.taskOpen);
   }

   //=============================================================================
   //close
   /**
    * this method closes the task.
    */

   public final void close(){

      String logPrefix = classLogName + "::close() [for task " + taskName + "]";
      logger.trace(logPrefix);

      logger.debug(logPrefix + " - closing task.");

      // Nothing is waited for; closing only clears the flag.
      this.taskOpen = false;
   }

   //=============================================================================
   //restart
   /**
    * This method instructs the task to close and then reopen.
    */

   public final void restart(){

      String logPrefix = classLogName + "::restart() [for task " + taskName + "]";
      logger.trace(logPrefix);

      logger.debug(logPrefix + " - restarting task.");

      // The task ends up open even if it was closed before the call.
      this.close();
      this.open();
   }

   //=============================================================================
   //get
   /**
    * This method is used to retrieve messages from the task.
    *
    * @return Message the next message, if the implementation provides one;
    * null otherwise.
    */

    public abstract Message get();

    //=============================================================================
   //get
   /**
    * This method is used to retrieve messages from the task, waiting
    * at most the given period.
    *
    * @param waitTime the maximum time to wait for a message; measured in s.
    *
    * @return the next message, if the implementation provides one;
    * null otherwise.
    */

    public abstract Message get(long waitTime);

   //=============================================================================
   //put
   /**
    * This method can only be called by other objects in the stream and
    * is used to notify the task of a message. Unlike, ProcessingTask's
    * this method does not place the message directly on the task's queue
    * (as it has no queue) but instead simply reroutes it to the next
    * node in the stream.
    */

   public abstract void put(Message msg);

   //=============================================================================
   //putNext
   /**
    * This method sends a message on to the next task in the stream.
    */

   public abstract void putNext(Message msg);

   //=============================================================================
   //accessor methods

   public final String getTaskName(){

      String logPrefix = classLogName + "::getTaskName() [for task " + taskName + "]";
      logger.trace(logPrefix);

      return(this.taskName);
   }

  
   public final Task getNextTask(){

      String logPrefix = classLogName + "::getNextTask() [for task " + taskName + "]";
      logger.trace(logPrefix);

      return(this.nextTask);
   }

   //=============================================================================
   //mutator methods

   /**
    * This method allows the next downstream task to be adjusted.
    * This setter may only be called with the task closed.
    *
    * @param nextTask the Task that will receive messages from this
    * task.
    *
    * @return Task a reference to the previous setting for nextTask;
    * null if no prior setting had occurred.
    *
    * @throws AssertionError if this method is called with the task open.
    */

   public final Task setNextTask(Task nextTask){

      String logPrefix = classLogName + "::setNextTask() [for task " + taskName + "]";
      logger.trace(logPrefix);

      if(this.isOpen()){
         String errorMessage = logPrefix + " - task must not be open when calling this method.";
         logger.fatal(errorMessage);
         throw new AssertionError(errorMessage);
      }

      Task oldTask = this.nextTask;

      this.nextTask = nextTask;

      logger.debug(logPrefix + " - next task set [previously: " +
                   (oldTask == null ? "null][now: " : oldTask.getTaskName() + "][now: ") +
                   (nextTask == null ? "null]." : nextTask.getTaskName() + "]."));

      return(oldTask);
   }

   public final Module getContainingModule(){

      String logPrefix = classLogName + "::getContainingModule() [for task " + taskName + "]";
      logger.trace(logPrefix);

      return(this.containingModule);
   }

   /**
    * @throws AssertionError if the task is open.
    */

   public final Module setContainingModule(Module containingModule){

      String logPrefix = classLogName + "::setContainingModule() [for task " + taskName + "]";
      logger.trace(logPrefix);

      // Same rule as setNextTask(): refused while open.
      if(this.isOpen()){
         String errorMessage = logPrefix + " - task must not be open when calling this method.";
         logger.fatal(errorMessage);
         throw new AssertionError(errorMessage);
      }

      Module oldModule = this.containingModule;

      this.containingModule = containingModule;

      logger.debug(logPrefix + " - containing module set.");

      return(oldModule);
   }
}
