/*
 * Exercises the message stream from outside: modules pushed onto a Stream pair a downward task
 * with an upward one, and the tests check that messages travel down, are turned round and come
 * back. They also check that shutdown and finish messages close or end tasks, and that task
 * threads that fail or race with close() never leave a task hung. UpperCaseTask records every
 * thread that ran its process(), so tests can wait on those threads. Waits poll in short sleeps
 * bounded to about five seconds, so a hang shows as a failed test instead of a stuck build.
 */
package org.renvivel.util.stream;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.Test;

class StreamTest
{
   /**
    * A user-type message with mutable text, so a task can change it in place and the test can read
    * the result off the same object.
    */
   static class TextMessage extends Message
   {
      String text;

      TextMessage(String text)
      {
         super(MSG_USER);
         this.text = text;
      }
   }

   /** Upper-cases the text messages it is given. */
   static class UpperCaseTask extends ProcessingTask
   {
      /**
       * Holds every thread that has entered process(). It is a concurrent set because several task
       * threads may add to it at once while awaitBlockedInClose reads it from another thread.
       */
      final Set<Thread> threads = ConcurrentHashMap.newKeySet();

      UpperCaseTask()
      {
         this(1);
      }

      /**
       * numThreads sets how many task threads the base class gets; the shutdown test uses 2 so
       * that two threads each take a shutdown message.
       */
      UpperCaseTask(int numThreads)
      {
         super("upper", numThreads, 1);
      }

      /**
       * Accepts TextMessage alone, so process() may cast every element without a check.
       */
      protected boolean canProcessMessage(Message msg)
      {
         return msg instanceof TextMessage;
      }

      protected void process(List<Message> messageList)
      {
         // Recorded before the loop, so a batch that then throws still marks its thread.
         threads.add(Thread.currentThread());
         for (Message m : messageList)
         {
            ((TextMessage) m).text = ((TextMessage) m).text.toUpperCase();
         }
      }
   }

   @Test
   void messageGoesDownTheStreamAndComesBack()
   {
      // head: processing down, holding up; middle: delay down, pass-through up;
      // tail: turns the messages round
      UpperCaseTask upper = new UpperCaseTask();
      Stream stream = new Stream();
      stream.push(new Module(new CrossOverTask(), null));
      stream.push(new Module(new DelayTask(300, TimeUnit.MILLISECONDS), new PassThroughTask()));
      // Pushed last, this module is the head that put() feeds; CrossOverTask, pushed first, is the
      // tail. open() comes only after all pushes.
      stream.push(new Module(upper, new HoldingTask()));
      stream.open();

      long start = System.nanoTime();
      stream.put(new TextMessage("hello world"));
      Message back = stream.get(5);
      // At least 300 ms must pass because the message crosses the DelayTask on its way down; the
      // upper-cased text proves it went through the head's processing task.
      assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(300));
      assertEquals("HELLO WORLD", ((TextMessage) back).text);

      // a shutdown message closes the processing task on its way through
      stream.put(new Message(Message.MSG_SHUTDOWN));
      assertEquals(Message.MSG_SHUTDOWN, stream.get(5).getMessageType());
      // Polls up to 50 times 100 ms, about five seconds, because the task closes on its own thread
      // after the shutdown message has passed.
      for (int i = 0; i < 50 && upper.isOpen(); i++)
      {
         sleep(100);
      }
      assertFalse(upper.isOpen());
      stream.close();
   }

   @Test
   void systemPassThroughDropsUserMessagesAndTerminatingTaskEndsAll()
   {
      Stream stream = new Stream();
      // The upward SystemPassThroughTask forwards system messages only, so the user message put
      // first never comes back while MSG_FINISH does.
      stream.push(new Module(new CrossOverTask(), new SystemPassThroughTask()));
      stream.push(new Module(null, new HoldingTask()));
      stream.open();
      stream.put(new TextMessage("dropped"));
      stream.put(new Message(Message.MSG_FINISH));
      assertEquals(Message.MSG_FINISH, stream.get(5).getMessageType());
      // The test expects get(1) to give null when nothing arrives, which shows the dropped text
      // message did not come back late.
      assertNull(stream.get(1));
      stream.close();

      // a terminating tail: nothing comes back
      stream.pop();
      stream.pop();
      // A TerminatingTask tail with no upward task: MSG_FINISH ends there, so the get that follows
      // expects null.
      stream.push(new Module(new TerminatingTask(), null));
      stream.push(new Module(null, new HoldingTask()));
      stream.open();
      stream.put(new Message(Message.MSG_FINISH));
      assertNull(stream.get(1));
      stream.close();
   }

   @Test
   void aTaskThreadThatFailsOrHasNoNextTaskLeavesTheTaskClosable()
   {
      // process() throws NullPointerException on a null text: the task still closes and reopens
      UpperCaseTask upper = new UpperCaseTask();
      HoldingTask out = new HoldingTask();
      // Used without a Stream: setNextTask links the task straight to a holding task the test can
      // read from.
      upper.setNextTask(out);
      upper.open();
      // The null text makes toUpperCase throw inside process() on the task thread; the test then
      // expects the task to report itself closed.
      upper.put(new TextMessage(null));
      // assertTimeoutPreemptively runs the block on another thread and aborts it after five
      // seconds, so a hang in close() fails the test instead of blocking it.
      assertTimeoutPreemptively(Duration.ofSeconds(5), () ->
      {
         while (upper.isOpen())
         {
            Thread.sleep(10);
         }
         upper.close();
      });
      // Reopening after the failure must give a working task again.
      upper.open();
      upper.put(new TextMessage("again"));
      assertEquals("AGAIN", ((TextMessage) out.get(5)).text);
      assertTimeoutPreemptively(Duration.ofSeconds(5), upper::close);

      // the last task of a stream has no next task: its messages end there
      UpperCaseTask last = new UpperCaseTask();
      // No next task is set, so the messages are only changed in place.
      last.open();
      TextMessage first = new TextMessage("a");
      TextMessage second = new TextMessage("b");
      last.put(first);
      last.put(second);
      // Waits for the second message only; the test relies on the single task thread handling the
      // two messages in order, so the first is upper-cased by then too.
      for (int i = 0; i < 50 && !"B".equals(second.text); i++)
      {
         sleep(100);
      }
      assertEquals("A", first.text);
      assertEquals("B", second.text);
      assertTimeoutPreemptively(Duration.ofSeconds(5), last::close);
      assertFalse(last.isOpen());
   }

   @Test
   void closeWhileTaskThreadsHandleShutdownMessagesDoesNotHang()
   {
      // another thread closes the task while its thread is about to close it for a shutdown message;
      // holding the task's monitor keeps the task thread waiting at its close() until then
      UpperCaseTask upper = new UpperCaseTask();
      HoldingTask out = new HoldingTask();
      upper.setNextTask(out);
      upper.open();
      upper.put(new TextMessage("a"));
      assertNotNull(out.get(5));
      assertTimeoutPreemptively(Duration.ofSeconds(5), () ->
      {
         // awaitBlockedInClose returns only once the task thread is BLOCKED with close on its
         // stack, so the race is set up before this thread calls close() itself.
         synchronized (upper)
         {
            upper.put(new Message(Message.MSG_SHUTDOWN));
            awaitBlockedInClose(upper.threads);
            upper.close();
         }
      });
      assertFalse(upper.isOpen());
      // The shutdown message is still forwarded to the next task after both threads have closed
      // the task.
      assertEquals(Message.MSG_SHUTDOWN, out.get(5).getMessageType());

      // two task threads each take a shutdown message
      UpperCaseTask pair = new UpperCaseTask(2);
      pair.setNextTask(out);
      pair.open();
      // Polls up to about five seconds for both threads to show up in threads; the loop ends
      // either way and the test goes on.
      for (int i = 0; i < 50 && pair.threads.size() < 2; i++)
      {
         sleep(100);
      }
      assertTimeoutPreemptively(Duration.ofSeconds(5), () ->
      {
         synchronized (pair)
         {
            pair.put(new Message(Message.MSG_SHUTDOWN));
            pair.put(new Message(Message.MSG_SHUTDOWN));
            awaitBlockedInClose(pair.threads);
         }
         // After the monitor is released, waits for a task thread's close() to finish.
         while (pair.isOpen())
         {
            Thread.sleep(10);
         }
      });
      // One shutdown message per thread reaches out; the shutdown message from the first part was
      // already taken above.
      assertEquals(Message.MSG_SHUTDOWN, out.get(5).getMessageType());
      assertEquals(Message.MSG_SHUTDOWN, out.get(5).getMessageType());
   }

   @Test
   void delayTaskLogsAMessageItCannotForward()
   {
      // CopyOnWriteArrayList because log4j may call append on another thread while the test thread
      // streams over the list.
      List<LoggingEvent> events = new CopyOnWriteArrayList<LoggingEvent>();
      // An appender that keeps events in memory; requiresLayout is false because events are
      // stored, not formatted.
      AppenderSkeleton appender = new AppenderSkeleton()
      {
         protected void append(LoggingEvent event)
         {
            events.add(event);
         }

         public boolean requiresLayout()
         {
            return false;
         }

         public void close()
         {
         }
      };
      // Attached to the DelayTask class logger only and removed in finally, so later tests are not
      // affected.
      Logger logger = Logger.getLogger(DelayTask.class);
      logger.addAppender(appender);
      try
      {
         // no next task is linked
         new DelayTask(0, TimeUnit.MILLISECONDS).put(new TextMessage("lost"));
         // Polls up to about five seconds for an ERROR event, in case it is logged after put()
         // returns.
         for (int i = 0; i < 50 && events.stream().noneMatch(e -> e.getLevel() == Level.ERROR); i++)
         {
            sleep(100);
         }
      }
      finally
      {
         logger.removeAppender(appender);
      }
      assertTrue(events.stream().anyMatch(e -> e.getLevel() == Level.ERROR));
   }

   /**
    * Spins until every thread in the set is BLOCKED with a frame named close on its stack, that
    * is, waiting for a monitor inside some close(). It has no timeout of its own, so callers wrap
    * it in assertTimeoutPreemptively.
    */
   private static void awaitBlockedInClose(Set<Thread> threads) throws InterruptedException
   {
      while (!threads.stream().allMatch(t -> t.getState() == Thread.State.BLOCKED
            && Arrays.stream(t.getStackTrace()).anyMatch(e -> e.getMethodName().equals("close"))))
      {
         Thread.sleep(10);
      }
   }

   /**
    * Turns an interrupt into an AssertionError, so tests can sleep without declaring
    * InterruptedException.
    */
   private static void sleep(long ms)
   {
      try
      {
         Thread.sleep(ms);
      }
      catch (InterruptedException e)
      {
         throw new AssertionError(e);
      }
   }
}
