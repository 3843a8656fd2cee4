package org.renvivel.util.stream;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Abstract base class for all tasks which perform processing in threads.
 */

public abstract class ProcessingTask implements Task, Runnable{


   //=============================================================================
   //Logging
   static final Logger logger = Logger.getLogger(ProcessingTask.class);

   private static final String classLogName = "ProcessingTask";

   //=============================================================================
   //The containing Module object for this task.

   private Module containingModule = null;


   //=============================================================================
   //overall task name

   private final String taskName;

   private final int numTaskThreads;


   //=============================================================================
   //threads on which this task must run

   private final Thread []taskThreads;

   /**
    * Counts task threads that are not running. The constructor releases numTaskThreads permits,
    * each task thread takes one on start and returns one on exit, however it exits. Permits are
    * only taken with tryAcquire(). The wait in open() uses this object's monitor instead, and a
    * task thread takes its permit while holding that monitor and then calls notify(). The wait in
    * close() uses the task's own monitor, which wait() gives up, so that a task thread can still
    * call close() meanwhile; a task thread returns its permit while holding the task's monitor and
    * then calls notifyAll().
    */
   private final Semaphore threadPermits = new Semaphore(0);

   /**
    * Set by close() before it interrupts the threads, and cleared by open(). A task thread that
    * finds itself interrupted terminates only when this is true; otherwise it throws
    * IllegalStateException.
    */
   private boolean taskClosureEnabled = false;


   //=============================================================================
   //message queue to which this task reads messages

   private final BlockingQueue<Message> msgQueue;


   //=============================================================================
   //maximum time (s) to wait for a message when no event has occurred to wake up the task

   private final long maxBlockPeriod;
   

   //=============================================================================
   //The successor task to this task (may be null)

   private Task nextTask = null;

   //=============================================================================
   //constructor

   /**
    * The constructor defines the task name, the number of task threads
    * and the period of time for which the threads associated with this task
    * will wait for a message if none are pending. If this period 
    * is set to 0 then the threads wait until a new message is received.
    * Messages are queued in arrival order.
    * 
    * @param taskName the name of the task; required; must not be null
    * @param numTaskThreads the number of threads to start for this
    * task; required; must not be less than 1.
    * @param maxBlockPeriod the maximum time the task threads will wait for
    * a task message before going through the processing phase; set to 0 to
    * indicate the threads should only wake for new messages; measured in s.
    * 
    * @throws IllegalArgumentException if numTaskThreads is less than 1.
    * @throws NullPointerException if the taskName is null. 
    */

   public ProcessingTask(String taskName, int numTaskThreads, long  maxBlockPeriod) throws IllegalArgumentException, NullPointerException{

      String logPrefix = classLogName + "::ProcessingTask() [for task " + taskName + "]";
      logger.trace(logPrefix + ".");

      if(taskName == null){
         String errorMessage = logPrefix + " - taskName must not be null.";
         logger.fatal(errorMessage);
         throw new NullPointerException(errorMessage);
      }

      if(numTaskThreads < 1){
         String errorMessage = logPrefix + " - numTaskThreads must not be less than 1.";
         logger.fatal(errorMessage);
         throw new IllegalArgumentException(errorMessage);
      }
         
      this.taskName = taskName;
      this.numTaskThreads = numTaskThreads;
      // maxBlockPeriod is not checked. 0 makes the threads block until a message arrives, and a
      // negative value makes get() poll without waiting.
      this.maxBlockPeriod = maxBlockPeriod;
      // Starting with every permit available is what makes isOpen() report false before open() is
      // called.
      this.threadPermits.release(numTaskThreads);

      this.taskThreads = new Thread[numTaskThreads];

      // Unbounded FIFO queue, so put() never waits for room.
      this.msgQueue = new LinkedBlockingQueue<Message>();
   }
   
   /**
    * As the three-argument constructor, except that messages are queued
    * to this task in the order defined by the given comparator.
    * 
    * @param messagePriorityComparator the ordering of queued messages;
    * must not be null.
    * 
    * @throws IllegalArgumentException if numTaskThreads is less than 1.
    * @throws NullPointerException if the taskName and/or messagePriorityComparator
    * are null. 
    */

   public ProcessingTask(String taskName, int numTaskThreads, long  maxBlockPeriod, 
         Comparator <Message> messagePriorityComparator) throws IllegalArgumentException, NullPointerException{

      String logPrefix = classLogName + "::ProcessingTask() [for task " + taskName + "]";
      logger.trace(logPrefix + ".");

      if((taskName == null)||(messagePriorityComparator == null)){
         String errorMessage = logPrefix + " - taskName [" + 
            taskName + "] and messagePriorityComparator [" + 
            messagePriorityComparator + "] must not be null.";
         logger.fatal(errorMessage);
         throw new NullPointerException(errorMessage);
      }

      if(numTaskThreads < 1){
         String errorMessage = logPrefix + " - numTaskThreads must not be less than 1.";
         logger.fatal(errorMessage);
         throw new IllegalArgumentException(errorMessage);
      }
         
      this.taskName = taskName;
      this.numTaskThreads = numTaskThreads;
      this.maxBlockPeriod = maxBlockPeriod;
      this.threadPermits.release(numTaskThreads);
      
      this.taskThreads = new Thread[numTaskThreads];

      // 11 is only the initial capacity. The queue is unbounded, and messages that compare equal
      // have no defined order among themselves.
      this.msgQueue = new PriorityBlockingQueue<Message>(11, messagePriorityComparator);
   }

   //=============================================================================
   //open
   /**
    * this method opens the task's processing threads.
    * when this method has returned, the task will be running; the calling
    * thread waits until every task thread has started.
    */
   public final synchronized void open() {

      String logPrefix = classLogName + "::open() [for task " + taskName + "]";
      logger.trace(logPrefix + ".");
                                                                                                          
      logger.debug(logPrefix + " - opening task with " + numTaskThreads + (numTaskThreads == 1 ? " thread." : " threads."));

      // Calling open() on an open task does nothing, so a second set of threads is never started.
      if(!this.isOpen()){

         logger.debug(logPrefix + " - disabling task closure.");

         taskClosureEnabled = false;

         for(int threadIndex = 0; threadIndex < numTaskThreads; threadIndex++){

            // For example, a task named "reader" with 3 threads gives "reader[0]", "reader[1]" and
            // "reader[2]", while a single thread is just "reader".
            String threadName = taskName + (numTaskThreads == 1 ? "" : "[" + threadIndex + "]");

            logger.debug(logPrefix + " - starting task thread [" + threadName + "].");
            taskThreads[threadIndex] = new Thread(this,threadName);
            taskThreads[threadIndex].start();
         }
         
         // Wait for every task thread to acquire its permit.
         boolean interruptStatus = Thread.interrupted();
         // The caller's interrupt flag was cleared just above so that wait() does not throw at
         // once. An interrupt during the wait is recorded and the wait resumes, so open() never
         // returns before every thread holds a permit. The flag is restored afterwards.
         synchronized(threadPermits){
            // Zero available permits means every task thread has reached run() and taken its
            // permit.
            while(threadPermits.availablePermits() != 0){
               try{
                  threadPermits.wait();
               }
               catch(InterruptedException ie){
                  logger.debug(logPrefix + " - interrupt received whilst waiting" +
                        " for all task threads to exit.");
                  interruptStatus = true;
               }
            }
         }
         if(interruptStatus) Thread.currentThread().interrupt();
         
         logger.debug(logPrefix + " - task open.");
      }
      else{
         logger.debug(logPrefix + " - task already open.");
      }
   }

   //isOpen
   /**
    * Returns the open state of the receiver.
    */

   public final synchronized boolean isOpen(){

      String logPrefix = classLogName + "::isOpen() [for task " + taskName + "]";
      logger.trace(logPrefix + ".");
                                                                                                          
      // The task is open while any permit is held. When close() runs on a task thread, that thread
      // still holds its permit after close() returns, so the task reports open until that thread
      // leaves run().
      return (threadPermits.availablePermits() != numTaskThreads);
   }

   //close
   /**
    * this method requests shutdown of the task's processing threads.
    * when this method returns, the task will be closed, unless it is
    * called from one of the task threads, in which case this method returns
    * while the task is still closing.
    * all task threads are interrupted; each one terminates once it
    * finishes its current pass of the processing loop.
    */

   public final synchronized void close(){

      String logPrefix = classLogName + "::close() [for task " + taskName + "]";
      logger.trace(logPrefix + ".");

      logger.debug(logPrefix + " - closing task.");

      if(this.isOpen()){

         logger.debug(logPrefix + " - enabling task closure.");

         // True when another close() is already under way, perhaps waiting for this very thread.
         boolean closureInProgress = taskClosureEnabled;

         // This must be set before the interrupts below. Otherwise a thread that sees its
         // interrupt first would treat it as unexpected and throw IllegalStateException.
         taskClosureEnabled = true;

         boolean currentThreadInList = false;

         logger.debug(logPrefix + " - interrupting task threads.");

         Thread currentThread = Thread.currentThread();

         for(int threadIndex = 0; threadIndex < numTaskThreads; threadIndex++){

            if(currentThread == taskThreads[threadIndex]) currentThreadInList = true;
            // The interrupt wakes a thread blocked in get(). A thread busy in process() or
            // forwarding only sees it at the check that ends its loop pass, so every message it
            // has already taken is processed or forwarded first.
            taskThreads[threadIndex].interrupt();
         }
         
         // Wait for the other task threads to return their permits.
         boolean interruptStatus = Thread.interrupted();
         // A task thread calling close(), for example on a shutdown message, cannot return its own
         // permit while it is in here. Only the other threads are waited for; with 4 threads the
         // wait ends at 3 available permits. The caller returns its permit when its loop reaches
         // the interrupt check. A task thread that finds another close() under way does not wait
         // at all, since that close() may be waiting for this thread's permit. The wait gives up
         // this task's monitor, so that such a task thread can get in here.
         int permitsToReclaim = currentThreadInList ? (numTaskThreads - 1) : numTaskThreads;
         synchronized(this){
            while(!(currentThreadInList && closureInProgress) && threadPermits.availablePermits() != permitsToReclaim){
               try{
                  this.wait();
               }
               catch(InterruptedException ie){
                  logger.debug(logPrefix + " - interrupt received whilst waiting" +
                        " for all task threads to exit.");
                  interruptStatus = true;
               }
            }
         }
         // This matters when close() runs on a task thread. Thread.interrupted() above cleared the
         // interrupt that the loop sent to this thread, and run() needs that flag set again in
         // order to terminate.
         if(interruptStatus) currentThread.interrupt();
         logger.debug(logPrefix + (currentThreadInList ? " - task closing." : " - task closed."));
      }
      else{
         logger.debug(logPrefix + " - task already closed.");
      }
   }

   //=============================================================================
   //restart
   /**
    * This method instructs the task to close and then reopen.
    * The method must not be called from one of the tasks's threads, as
    * the method performs a close and cannot sensibly wait for it to
    * complete whilst also restarting the task.
    */

   public final synchronized void restart(){

      final String logPrefix = classLogName + "::restart() [for task " + taskName + "]";
      logger.trace(logPrefix + ".");

      boolean currentThreadInList = false;

      for(int threadIndex = 0; threadIndex < numTaskThreads; threadIndex++){

         if(Thread.currentThread() == taskThreads[threadIndex]) currentThreadInList = true;
      }
      
      // From a task thread, close() returns before that thread has exited, so the task still
      // counts as open and open() would do nothing. The call is refused instead.
      if(currentThreadInList){
         String errorMessage = logPrefix + " - this method must not be called from a task thread.";
         logger.fatal(errorMessage);
         throw new AssertionError(errorMessage);
      }
         
      logger.debug(logPrefix + " - restarting task.");

      // Afterwards the task is open whether or not it was open before the call.
      this.close();
      this.open();
      
   }

   //=============================================================================
   //run
   /**
    * The run method defines the execution loop that a task thread runs.
    * A call to the open() method spawns the number of task threads defined
    * by the task creator; each task thread runs this method. The task
    * threads terminate when they are interrupted after the close() method
    * has been called.
    *
    * @throws IllegalStateException if a task thread is interrupted
    * without task closure having been initiated.
    */

   public final void run() throws IllegalStateException{

      final String logPrefix = classLogName + "::run() [for task " + taskName + "]";
      logger.trace(logPrefix + ".");

      logger.debug(logPrefix + " - task thread started.");

      // Housekeeping to ensure we know how many tasks threads are running
      // for a shutdown sequence
      
      Message givenMessage = null;
      
      // Reused on every pass. It is emptied by forwarding before the next pass begins.
      LinkedList<Message> messageList = new LinkedList<Message>();
      
      // Take this thread's permit and wake the thread waiting in open().

      synchronized(threadPermits){
         // Each thread takes exactly one permit. A failure here means more threads are running
         // than numTaskThreads.
         if(!threadPermits.tryAcquire()){
            String errorMessage = logPrefix + " - unable to acquire thread permit.";
            logger.fatal(errorMessage);
            throw new AssertionError(errorMessage);
         }
         // Wakes open(), which rechecks the count after each notify.
         threadPermits.notify();
      }
      
      // The permit is returned in the finally below however the loop ends: at closure, or by an
      // unchecked exception from process() or forwarding, or an unexpected interrupt.
      try{
      while(true){

         // The list is drained at the end of every pass, so a non-empty list here breaks that rule
         // and stops the thread.
         if(!messageList.isEmpty()){
            String errorMessage = logPrefix + " - message list not empty [" + messageList.size() + " elements] at start of task thread loop.";
            logger.fatal(errorMessage);
            throw new AssertionError(errorMessage);
         }
         
         logger.debug(logPrefix + " - waiting on message queue.");

            // Wait for a message to arrive or the specified timeout to elapse
            // before continuing and performing the task processing.

         if((givenMessage = this.get(maxBlockPeriod)) == null){

            // Either maxBlockPeriod elapsed or the wait was interrupted. process() still runs
            // below, with an empty list.
            logger.debug(logPrefix + " - no messages available.");
         }
         else{

               // A stream shutdown message (type 0) initiates task closure.

            if(givenMessage.getMessageType() == Message.MSG_SHUTDOWN){

               logger.debug(logPrefix + " - stream shutdown command received;" +
                     " initiating task closure.");

               // close() runs on this thread. It interrupts all threads, waits for the others to
               // exit, unless another close() is already under way, and returns. This thread still
               // finishes the pass, so the shutdown message is then processed or forwarded
               // downstream like any other.
               this.close();
            }

               // Process the message if the task is able to; otherwise
               // it is forwarded on unprocessed.
            
            if(canProcessMessage(givenMessage)){

               logger.debug(logPrefix + " - message received for this task to process.");

               // Clearing givenMessage stops it from being forwarded a second time below.
               messageList.add(givenMessage); givenMessage = null;
            }
         }
         
          // Perform the task-specific processing, whether or not
          // a message was received.

         logger.debug(logPrefix + " - starting task-specific processing.");

         // Runs on every pass, including timeouts and interrupted waits.
         process(messageList);

         logger.debug(logPrefix + " - task-specific processing complete.");

            // forward any remaining messages to the next task.

         if(!messageList.isEmpty()){

            logger.debug(logPrefix + " - forwarding processed messages to next task.");
         }

         while(!messageList.isEmpty()){

            // Whatever process() leaves in the list is forwarded in list order.
            this.putNext(messageList.getFirst());
            messageList.removeFirst();
         }
         
         // A message that canProcessMessage() rejected goes downstream after the processed
         // messages from the same pass.
         if(givenMessage != null){

            logger.debug(logPrefix + " - forwarding unprocessed message to next task.");
            this.putNext(givenMessage);
         }

         // The interrupt is only checked here, at the end of a pass, after all messages taken in
         // the pass have gone downstream. Thread.interrupted() also clears the flag.
         if(Thread.interrupted()){

            if(this.taskClosureEnabled){

               logger.debug(logPrefix + " - task thread interrupted;" +
                     " task closure in progress. Terminating now.");

               return;
            }
            else{
               
               // If we get here then something prematurely interrupted
               // the thread.

               String errorMessage = logPrefix + " - task thread received an unexpected interrupt.";
               logger.fatal(errorMessage);
               throw new IllegalStateException(errorMessage);
            }
         }
      }
      }
      finally{
         // Returning the permit under the task's monitor and notifying lets a waiting close() see
         // the new count.
         synchronized(this){
            threadPermits.release();
            // More than numTaskThreads available means a permit was returned that was never
            // taken.
            if(threadPermits.availablePermits() > numTaskThreads){
               String errorMessage = logPrefix + " - too many thread permits released.";
               logger.fatal(errorMessage);
               throw new AssertionError(errorMessage);
            }
            this.notifyAll();
         }
      }
   }

   //=============================================================================
   //get
   /**
    * This method is used to retrieve messages. If no messages are available
    * in the queue, then the thread will wait indefinitely until an interrupt
    * is received or a message arrives.
    *
    * @return Message the next message to be processed if a message is
    * available, null if an interrupt is received whilst waiting.
    */

   public final Message get(){

      String logPrefix = classLogName + "::get() [for task " + taskName + "]";
      logger.trace(logPrefix + ".");
                                                                                                                              
      // 0 selects take(), which waits without limit.
      return(this.get(0));
   }

   //=============================================================================
   //get
   /**
    * This method is used to retrieve messages. If no messages are available
    * in the queue, then the thread will wait for the given time period for
    * one to arrive. If no messages arrive in the given time, then the method
    * returns null.
    *
    * @param waitTime the maximum time to wait for a message to arrive; if
    * set to zero then the method will wait forever for a message to arrive;
    * measured in s.
    * 
    * @return Message the next message to be processed if a message is
    * available (or becomes available within the specified time window),
    * null if the time window expires without a message becoming available
    * or an interrupt is received whilst waiting.
    */

   public final Message get(long waitTime){

      String logPrefix = classLogName + "::get(long) [for task " + taskName + "]";
      logger.trace(logPrefix + ".");

      Message receivedMessage = null;
                                                                                                                              
      try{
         // 0 waits forever. Any other value goes to poll(), which returns null at the timeout, or
         // at once when the value is negative and the queue is empty.
         if(waitTime == 0)
            receivedMessage = msgQueue.take();
         else
            receivedMessage = msgQueue.poll(waitTime, TimeUnit.SECONDS);
      }
      catch(InterruptedException ie){
         logger.debug(logPrefix + " - interrupt received whilst waiting for message.");
         // The flag is restored so that the end-of-pass check in run() sees the interrupt from
         // close(). If it were swallowed, the thread would block again on the next pass.
         Thread.currentThread().interrupt();
      }
      if(receivedMessage == null){
         logger.debug(logPrefix + " - no message retrieved.");
      }
      else{
          logger.debug(logPrefix + " - message retrieved.");
      }
      
      return(receivedMessage);
   }

   //=============================================================================
   //put
   /**
    * This method places the given message on the task's queue, or sends
    * it on immediately if the task cannot process it and the message
    * permits fast forwarding.
    */

   public final void put(Message msg){

      String logPrefix = classLogName + "::put() [for task " + taskName + "]";
      logger.trace(logPrefix + ".");

      // A message is queued when this task can process it or when it must not skip ahead.
      // Otherwise it goes straight to the next task and may overtake messages still queued here.
      if(this.canProcessMessage(msg) || !msg.permitsFastForwarding()){

         // The flag is cleared first so that a pending interrupt cannot make put() refuse the
         // message. Interrupts are recorded, the put is retried until it succeeds, and the flag is
         // restored. A message handed in here, even by an upstream task thread that is being
         // closed, is never lost to an interrupt.
         boolean interruptStatus = Thread.interrupted();
         for(;;){
            try{
               this.msgQueue.put(msg);
               logger.debug(logPrefix + " - added message to queue.");
               break;
            }
            catch(InterruptedException ie){
               // We logger.debug and continue in an attempt
               // to put the message to the queue.
               logger.debug(logPrefix + " - interrupt received whilst waiting" +
                     " to queue a message.");
               interruptStatus = true;
            }
         }
         if(interruptStatus) Thread.currentThread().interrupt();

      }
      else{

         this.putNext(msg);
      }
   }  

   //=============================================================================
   //putNext
   /**
    * This method sends a message on to the next task in the stream.
    * It is generally only be called by the task's own threads.
    */

   public final void putNext(Message msg){

      String logPrefix = classLogName + "::putNext() [for task " + taskName + "]";
      logger.trace(logPrefix + ".");

      logger.debug(logPrefix + " - forwarding message to next task.");
      // With no next task set, as setNextTask() allows for the last task of a stream, the message
      // is dropped.
      if(nextTask != null) nextTask.put(msg);
   }  

   //=============================================================================
   //accessor methods

   public final String getTaskName(){

      String logPrefix = classLogName + "::getTaskName() [for task " + taskName + "]";
      logger.trace(logPrefix + ".");

      return(this.taskName);
   }

   public final int getNumTaskThreads(){

      String logPrefix = classLogName + "::getNumTaskThreads() [for task " + taskName + "]";
      logger.trace(logPrefix + ".");

      return(this.numTaskThreads);
   }

   public final long getMaxBlockPeriod(){

      String logPrefix = classLogName + "::getMaxBlockPeriod() [for task " + taskName + "]";
      logger.trace(logPrefix + ".");

      return(this.maxBlockPeriod);
   }

   public final Task getNextTask(){

      String logPrefix = classLogName + "::getNextTask() [for task " + taskName + "]";
      logger.trace(logPrefix + ".");

      return(this.nextTask);
   }

   //=============================================================================
   //mutator methods

   /**
    * This method sets the next downstream task; null is an
    * acceptable argument to state an absence of any downstream tasks.
    * This setter may only be called with the task closed.
    *
    * @param task the Task that will receive messages from this
    * task after they have been processed by this task.
    *
    * @return Task a reference to the previous setting for nextTask;
    * null if no prior setting had occurred.
    *
    * @throws AssertionError if the task is open.
    */

   public final Task setNextTask(Task task){

      String logPrefix = classLogName + "::setNextTask() [for task " + taskName + "]";
      logger.trace(logPrefix + ".");

      // Refused while any task thread holds a permit, that is, while threads may be forwarding
      // through nextTask.
      if(this.isOpen()){
         String errorMessage = logPrefix + " - task must not be open when calling this method.";
         logger.fatal(errorMessage);
         throw new AssertionError(errorMessage);
      }

      Task oldTask = this.nextTask;

      this.nextTask = task;

      logger.debug(logPrefix + " - next task set [previously: " +
                   (oldTask == null ? "null][now: " : oldTask.getTaskName() + "][now: ") +
                   (nextTask == null ? "null]." : nextTask.getTaskName() + "]."));

      return(oldTask);
   }

   public final Module getContainingModule(){

      String logPrefix = classLogName + "::getContainingModule() [for task " + taskName + "]";
      logger.trace(logPrefix + ".");

      return(this.containingModule);
   }

   public final Module setContainingModule(Module module){

      String logPrefix = classLogName + "::setContainingModule() [for task " + taskName + "]";
      logger.trace(logPrefix + ".");

      // Same rule as setNextTask(): refused while open.
      if(this.isOpen()){
         String errorMessage = logPrefix + " - task must not be open when calling this method.";
         logger.fatal(errorMessage);
         throw new AssertionError(errorMessage);
      }

      Module oldModule = this.containingModule;

      this.containingModule = module;

      logger.debug(logPrefix + " - containing module set.");

      return(oldModule);
   }

   //=============================================================================
   //configurable parameters
   
   /**
    * This method allows a task to accept or reject a given
    * message based on its current state.
    * It is called by put() to decide whether a message is queued or
    * forwarded on, and by the task threads for each message taken from
    * the queue to decide whether it is processed or forwarded unprocessed.
    *
    * @param msg the message for which the task will determine a processing
    * mechanism
    *
    * @return boolean true if the task can and wants to process the message
    * in its current state, false otherwise.
    */

   protected abstract boolean canProcessMessage(Message msg);

   /**
    * This method is the main configurable element of the class.
    * It allows inheriting classes to perform whatever message processing
    * is required. It is called by each task thread on every pass of its
    * loop, with an empty list if no message was received.
    * Unchecked exceptions thrown by this method terminate the
    * calling task thread.
    *
    * @param messageList the collection of messages to process. Any
    * messages still in the list when this method returns are forwarded
    * to the next task.
    */

   protected abstract void process(List<Message>messageList);
}
