package org.renvivel.util.stream;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class StreamTest
{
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
      UpperCaseTask()
      {
         super("upper", 1, 1);
      }

      protected boolean canProcessMessage(Message msg)
      {
         return msg instanceof TextMessage;
      }

      protected void process(List<Message> messageList)
      {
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
      stream.push(new Module(upper, new HoldingTask()));
      stream.open();

      long start = System.nanoTime();
      stream.put(new TextMessage("hello world"));
      Message back = stream.get(5);
      assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(300));
      assertEquals("HELLO WORLD", ((TextMessage) back).text);

      // a shutdown message closes the processing task on its way through
      stream.put(new Message(Message.MSG_SHUTDOWN));
      assertEquals(Message.MSG_SHUTDOWN, stream.get(5).getMessageType());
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
      stream.push(new Module(new CrossOverTask(), new SystemPassThroughTask()));
      stream.push(new Module(null, new HoldingTask()));
      stream.open();
      stream.put(new TextMessage("dropped"));
      stream.put(new Message(Message.MSG_FINISH));
      assertEquals(Message.MSG_FINISH, stream.get(5).getMessageType());
      assertNull(stream.get(1));
      stream.close();

      // a terminating tail: nothing comes back
      stream.pop();
      stream.pop();
      stream.push(new Module(new TerminatingTask(), null));
      stream.push(new Module(null, new HoldingTask()));
      stream.open();
      stream.put(new Message(Message.MSG_FINISH));
      assertNull(stream.get(1));
      stream.close();
   }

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
