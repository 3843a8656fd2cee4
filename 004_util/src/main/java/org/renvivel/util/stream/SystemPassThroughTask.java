package org.renvivel.util.stream;

import org.apache.log4j.Logger;

/**
 * This task may be used to create simple pass-through routing tasks
 * which only pass through system messages (message types below 6);
 * all other messages are dropped.
 */

public class SystemPassThroughTask extends RoutingTask{


   //=============================================================================
   //Logging
   static final Logger logger = Logger.getLogger(SystemPassThroughTask.class);

   private static final String classLogName = "SystemPassThroughTask";


   public SystemPassThroughTask(){

      // Without a name, the task is called "SystemPassThroughTask".
      super(classLogName);

      String logMessage = classLogName + "::" + classLogName + "() [for task " + 
         classLogName + "]";
      logger.trace(logMessage);
   }

   public SystemPassThroughTask(String taskName){

      super(taskName);

      String logMessage = classLogName + "::" + classLogName + "(String) [for task " + 
         taskName + "]";
      logger.trace(logMessage);
   }

   //=============================================================================
   //get
   /**
    * This method is disabled as a get operation must not be allowed
    * for such a task
    *
    * @return Message null always.
    */

    @Override
    public final Message get(){

       String logPrefix = classLogName + "::get() [for task " + this.getTaskName() + "]";
       logger.trace(logPrefix);

       // Returns at once, so a Stream.get() that reaches this task never waits.
       return(null);
    }
                                                                                                                                                                                                        
    //=============================================================================
   //get
   /**
    * This method is disabled as a get operation must not be allowed
    * for such a task; it returns immediately.
    *
    * @param waitTime ignored.
    *
    * @return this methods invariably returns null as no get operation 
    * makes sense for this routing task.
    */

    @Override
    public final Message get(long waitTime){

       String logPrefix = classLogName + "::get(long) [for task " + this.getTaskName() + "]";
       logger.trace(logPrefix);

       return(null);
    }
   
   /**
    * This method simply passes the message to putNext().
    */

   @Override
   public final void put(Message msg){

      String logPrefix = classLogName + "::put() [for task " + this.getTaskName() + "]";
      logger.trace(logPrefix);

      // Forwards whether or not the task is open. The open flag only guards the setters.
      putNext(msg);
   }  

   //=============================================================================
   //putNext
   /**
    * This method sends a system message on to the next task in the
    * stream and drops any other message.
    */

   @Override
   public final void putNext(Message msg){

      String logPrefix = classLogName + "::putNext() [for task " + this.getTaskName() + "]";
      logger.trace(logPrefix);

      // message types below 6 are system messages
      if(msg.getMessageType() < Message.MSG_USER){

         // For example, type 0, the stream shutdown message of ProcessingTask, is forwarded, while
         // type 6 and above is dropped. With no next task set, forwarding a system message throws
         // NullPointerException.
         logger.debug(logPrefix + " - forwarding system message to next task.");
         this.getNextTask().put(msg);
      }
      else{

         // Dropped messages are only logged.
         logger.debug(logPrefix + " - dropping non-system message.");
      }
   }  
}
