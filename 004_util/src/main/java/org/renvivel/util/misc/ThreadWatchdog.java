package org.renvivel.util.misc;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

// A utility for interrupting a registered thread once a given delay has passed.
// This class makes use of nested classes as a means of hiding the implementation classes from the public API.
// This class includes blocking synchronisation locks to ensure mutually-exclusive modification of the interrupts.
public class ThreadWatchdog
{
   // Standard logging setup.
   final static Logger         logger       = Logger.getLogger(ThreadWatchdog.class);
   private final static String classLogName = "ThreadWatchdog";
   
   // The singleton instance, used to create instances of the inner Interrupter class.
   private final static ThreadWatchdog instance = new ThreadWatchdog();
   
   // A thread executor which will manage the scheduling of interrupts.
   // This class uses only a single thread to manage the scheduling of all interrupts.
   private final static ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(
            1,
            new DefaultDaemonThreadFactory()
         );
   
   // Cancelled interrupts leave the executor's queue at once, not when their delay would pass.
   static
   {
      executor.setRemoveOnCancelPolicy(true);
   }
   
   // Maintain a mapping between registered threads and their interrupts.
   // This map must be accessed only when holding the lock on the interruptSetMap.
   private final static Map<Thread,Set<Interrupt>> interruptSetMap = new HashMap<Thread,Set<Interrupt>>();
   
   // A singleton, so the constructor is private.
   // The constructor does nothing but output a trace logging message.
   private ThreadWatchdog()
   {
      logger.trace(classLogName + "::ThreadWatchdog()");
   }
   
   // This getter returns an instance of the private Interrupter class configured to interrupt the specified thread.
   // The thread will only actually be interrupted if the interrupt is executed, either by the scheduler once its delay has passed or explicitly.
   private Interrupter getInterrupter(final Thread thread)
   {
      logger.trace(classLogName + "::getInterrupter()");
      // Each call returns a new instance, so two registrations of the same thread never share
      // cancel or execute state.
      return new Interrupter(thread);
   }
   
   // Register the specified thread with the watchdog.
   // The specified thread is likely to be the current thread.
   // Unless explicitly cancelled, the specified thread will be interrupted when/if the registration is left for some infinitely long period (i.e. never).
   // The standard interface method Interrupt::cancel() can be called to ensure that the thread is not interrupted by the watchdog.
   public static Interrupt register(final Thread thread)
   {
      logger.trace(classLogName + "::register(Thread)");
      // Long.MAX_VALUE seconds never passes in practice, so this registration only takes effect
      // through execute(); cancel() or unregister() removes it.
      return register(
               thread,
               Long.MAX_VALUE,
               TimeUnit.SECONDS
            );
   }
   
   // Register the specified thread with the watchdog.
   // The specified thread is likely to be the current thread.
   // Unless explicitly cancelled, the specified thread will be interrupted when/if the registration is left for the specified delay time.
   // The standard interface method Interrupt::cancel() can be called to ensure that the thread is not interrupted by the watchdog.
   public static Interrupt register(
            final Thread thread,
            final long   delay, 
            final TimeUnit unit
         )
   throws IllegalArgumentException,NullPointerException
   {
      logger.trace(classLogName + "::register(Thread, long, TimeUnit)");
      
      if
      (
         (thread == null) ||
         (unit == null)
      )
      {
         final String message = 
                  classLogName + "::register(Thread, long, TimeUnit)" +
                  " - thread [" +
                  thread +
                  "] and unit [" +
                  unit +
                  "] must not be null.";
         
         logger.fatal(message);
         throw new NullPointerException(message);
      }
      
      // Unlike DelayTask, a zero delay is rejected here, so the smallest delay is one unit (for
      // example 1 MILLISECONDS).
      if (delay < 1)
      {
         final String message = 
                  classLogName + "::register(Thread, long, TimeUnit)" +
                  " - delay [" +
                  delay +
                  "] must be at least one.";
         
         logger.fatal(message);
         throw new IllegalArgumentException(message);
      }
      
      
      // The interrupter is built outside the lock. It is both the Interrupt handed back to the
      // caller and the Runnable given to the executor.
      final Interrupter interrupter = instance.getInterrupter(thread);
      
      // Access is synchronized to ensure automatic removal from map on interrupt execution/cancellation.
      // Interrupt records are added to the map prior to interrupt scheduling to ensure proper removal should their execution be exceedingly rapid.
      synchronized (interruptSetMap)
      {
         // Add interrupt record to registered interrupts for this thread.
         Set<Interrupt> interruptSet = interruptSetMap.get(thread);
         // A thread gets a set on its first registration only. Interrupter.unregister() drops the
         // set again once it is empty, so a later registration recreates it.
         if (interruptSet == null)
         {
            interruptSet = new HashSet<Interrupt>();
            interruptSetMap.put(
                     thread,
                     interruptSet
                  );
         }
         // Interrupter does not override equals or hashCode, so the set compares by identity.
         // Registering one thread twice gives two separate entries, and each must be cancelled or
         // executed on its own.
         interruptSet.add(interrupter);
         
         // Schedule the interrupt and return the interrupt record.
         // The executor queues a future wrapping the interrupter, which is kept for unregister().
         interrupter.future = executor.schedule(
                  interrupter,
                  delay,
                  unit
               );
      }
      
      // This runs after the lock is released, so a short delay may already have fired by the time
      // this line is logged.
      logger.debug(classLogName + "::register(Thread, long, TimeUnit)" + " - scheduled interrupt in [" + delay + "][" + unit + "] for thread [" + thread.getName() + "].");
      // The caller owns this handle. It is the only way to cancel or execute this one registration
      // without affecting the thread's other interrupts.
      return interrupter;
   }
   
   // Unregister the given thread immediately.
   // This automatically cancels any scheduled interrupts they have scheduled, as per the Interrupt interface.
   // No interrupts for the specified thread will subsequently be executed.
   // Any interrupts already executed remain executed.
   public static void unregister(final Thread thread)
   throws NullPointerException
   {
      logger.trace(classLogName + "::unregister()");

      if (thread == null)
      {
         final String message =
                  classLogName + "::unregister()" +
                  " - thread must not be null.";
         
         logger.fatal(message);
         throw new NullPointerException(message);
      }
      
      // Retrieve the list of interruptor instances and cancel them.
      // Ensure that no new interruptor instances can be accessed or created for this thread at this time.
      synchronized (interruptSetMap)
      {
         // See if any interrupts are registered against this thread.
         final Set<Interrupt> set = interruptSetMap.get(thread);
         // A missing set means the thread was never registered here, or every interrupt it had has
         // already run or been cancelled.
         if (set == null) 
         {
            logger.debug(classLogName + "::unregister()" + " - thread [" + thread.getName() + "] not registered with watchdog.");
            return;
         }

         // Cancel all registered interrupts for this thread.
         for (final Iterator<Interrupt> iterator = new HashSet<Interrupt>(set).iterator(); iterator.hasNext(); )
         {
            final Interrupt interrupt = iterator.next();
            // cancel() removes the interrupt from the live set, and may remove the set from the
            // map, which is why the loop walks a copy. Iterating the live set would throw
            // ConcurrentModificationException.
            interrupt.cancel();
         }
      }
      
      logger.debug(
               classLogName + "::unregister()" +
               " - all interrupts cancelled; thread [" + 
               thread.getName() + 
               "] unregistered from watchdog."
            );
   }
   
   // Implementation class for inner public interface representing interruptors.
   // Instances of this class are created by the singleton instance of the outer class.
   private class Interrupter
   implements Interrupt,Runnable
   {
      // Standard logging setup.
      private final String classLogName = "Interrupter";
      
      // The thread to potentially be interrupted by this instance.
      private final Thread thread;
      
      // A boolean flag representing whether this interrupt has been cancelled (true) or not (false) in the past.
      // No operations will be performed after a cancel.
      // The volatile tag is for thread-safety in reading the cancelled field from the cancelled method.
      private volatile boolean cancelled = false;
      
      // A boolean flag representing whether this interrupt has been executed (true) or not (false) in the past.
      // The volatile tag is for thread-safety in reading the executed field from the executed method.
      private volatile boolean executed = false;
      
      // The future that the executor holds for this interrupt; set by register() under the map lock.
      private ScheduledFuture<?> future;
      
      // Default constructor.
      Interrupter(final Thread thread)
      throws NullPointerException
      {
         logger.trace(classLogName + "::" + classLogName + "()");
         
         // An Interrupter without a thread could never deliver its interrupt, so construction
         // fails first.
         if (thread == null)
         {
            final String message = 
                     classLogName + "::" + classLogName + "()" +
                     " - thread must not be null.";
            
            logger.fatal(message);
            throw new NullPointerException(message);
         }
         
         this.thread = thread;
      }
      
      public void cancel()
      {
         logger.trace(classLogName + "::cancel()");
         
         // This shares the map lock with run(), so cancel and run never interleave. Once cancel()
         // returns, a later run() sees cancelled and does nothing. An interrupt already delivered
         // is not undone.
         synchronized (interruptSetMap)
         {
            // Only the cancelled flag is checked. Cancelling an interrupt that has already
            // executed still sets cancelled, so both flags can end up true.
            if (cancelled)
            {
               logger.debug(classLogName + "::cancel()" + " - interrupt already cancelled.");
               return;
            }

            // Remove interrupt from management in the executor and in the interruptSetMap.
            unregister();

            // Set this interrupt as cancelled.
            cancelled = true;

            logger.debug(classLogName + "::cancel()" + " - interrupt cancelled for thread [" + thread.getName() + "].");
         }
      }
      
      public boolean cancelled()
      {
         logger.trace(classLogName + "::cancelled()");
         // The volatile read lets this be called without the map lock. The result can change right
         // after it is returned.
         return cancelled;
      }
      
      public void execute()
      {
         // run() executes on the calling thread. If the caller is the registered thread, it
         // interrupts itself.
         logger.trace(classLogName + "::executed()");
         
         // Run inline - this runs in the current thread!
         run();
      }
      
      public boolean executed()
      {
         logger.trace(classLogName + "::executed()");
         return executed;
      }
      
      // Since the Interrupter instance is of Runnable type, this method will be called by the executor once the scheduled delay has passed.
      // Public interface code should use execute() instead.
      public void run()
      {
         logger.trace(classLogName + "::run()");
         
         synchronized (interruptSetMap)
         {
            // The flags, read under the map lock, are what stop a second delivery, whether from
            // the scheduler after execute() or from execute() after the scheduler.
            if (cancelled == true)
            {
               logger.debug(classLogName + "::run()" + " - this interrupt has been cancelled.");
               return;
            }
            
            // Each Interrupter interrupts its thread at most once.
            if (executed == true)
            {
               logger.debug(classLogName + "::run()" + " - this interrupt has already been executed.");
               return;
            }
            
            // Remove interrupt from management in the executor and in the interruptSetMap.
            unregister();
            
            // Set this interrupt as executed.
            executed = true;
            
            // Interrupt the associated thread.
            thread.interrupt();
            
            logger.debug(classLogName + "::run()" + " - interrupt executed on thread [" + thread.getName() + "].");
         }
      }
      
      // Perform the unregistration operations this class's cancel and run methods have in common.
      // Failure to call this when performing either of these methods can lead to memory leaks, as the interruptor instance would be maintained in the interruptSetMap without cause.
      // This method synchronizes on the interruptSetMap.
      private void unregister()
      {
         logger.trace(classLogName + "::unregister()");

         // Callers already hold this monitor. Java monitors are re-entrant, so the nested
         // synchronized does not block.
         synchronized (interruptSetMap)
         {
         
            // Access registered interrupters for this thread and remove this interrupter.
            final Set<Interrupt> set = interruptSetMap.get(thread);
            future.cancel(false);

            // The thread may already have been unregistered, e.g. when an executed interrupt is cancelled.
            if (set == null) return;

            // Removing by identity touches only this registration. Other interrupts for the same
            // thread stay scheduled.
            set.remove(this);

            logger.debug(classLogName + "::unregister()" + " - interrupt unregistered for thread [" + thread.getName() + "].");

            // If the set of interrupters for this thread is now empty, remove the thread from the map.
            if (set.isEmpty())
            {
               // Dropping the empty set means the map keeps no reference to a thread that has no
               // pending interrupts.
               interruptSetMap.remove(thread);
               logger.debug(
                        classLogName + "::unregister()" +
                        " - no further interrupts scheduled; unregistering thread [" +
                        thread.getName() +
                        "] from watchdog."
                     );
            }
         
         }
      }
   }
   
   /**
    * Callers see only this interface. The nested Interrupter is its only implementation in this
    * class.
    */
   public static interface Interrupt
   {
      /**
       * Cancel this interrupt, so that it will not subsequently be executed.
       * If the interrupt has already been cancelled, this has no effect.
       */
      public void cancel();
      
      /**
       * Returns if the interrupt has been cancelled.
       *
       * @return true, if the interrupt has been cancelled.
       */
      public boolean cancelled();
      
      /**
       * This method can be called to immediately execute this interrupt 'inline',
       * rather than waiting for it to be executed by the scheduler.
       * This call is made by the calling thread.
       */
      public void execute();
      
      /**
       * Returns if the interrupt has been executed.
       *
       * @return true, if the interrupt has been executed.
       */
      public boolean executed();
   }
}
