package org.renvivel.util.stream;

import org.apache.log4j.Logger;

/**
 * This task may be used to create simple sink tasks
 * which just swallow messages passed to them and calmly
 * ignore them without needing to know anything about them.
 */

public class TerminatingTask extends RoutingTask{


   //=============================================================================
   //Logging
   static final Logger logger = Logger.getLogger(TerminatingTask.class);

   private static final String classLogName = "TerminatingTask";


   public TerminatingTask(){

      // Without a name, the task is called "TerminatingTask".
      super(classLogName);

      String logMessage = classLogName + "::" + classLogName + "() [for task " + 
         classLogName + "]";
      logger.trace(logMessage);
   }

   public TerminatingTask(String taskName){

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

       // Returns null at once; there is no queue to read.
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
    * @return this method invariably returns null as no get operations
    * make sense for this routing task.
    */

    @Override
    public final Message get(long waitTime){

       String logPrefix = classLogName + "::get(long) [for task " + this.getTaskName() + "]";
       logger.trace(logPrefix);

       return(null);
    }
   
   /**
    * This method simply calls the putNext method which then
    * discards the message.
    */

   @Override
   public final void put(Message msg){

      String logPrefix = classLogName + "::put() [for task " + this.getTaskName() + "]";
      logger.trace(logPrefix);

      // Handled the same whether the task is open or closed.
      putNext(msg);
   }  

   //=============================================================================
   //putNext
   /**
    * This method drops the message; nothing is sent to any next task.
    */

   @Override
   public final void putNext(Message msg){

      String logPrefix = classLogName + "::putNext() [for task " + this.getTaskName() + "]";
      logger.trace(logPrefix);

      // Every message ends here, including type 0 shutdown messages, so a next task is never
      // reached and may be left null.
      logger.debug(logPrefix + " - dropping message.");
   }  
}
