/*
 * Sends two messages through a StatsAccumulatorTask and checks the report lines it logs, which an
 * appender collects as rendered messages. Each Transfer reports 3 elements and 1024 bytes. The
 * task is given two windows, 60 seconds and thirty days, and the test waits up to five seconds for
 * the last-minute line before closing the task.
 */
package org.renvivel.util.misc;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.Test;
import org.renvivel.util.stream.Message;
import org.renvivel.util.stream.TerminatingTask;

class StatsAccumulatorTaskTest
{
   static class Transfer extends Message implements StatsProvider
   {
      final long start = System.currentTimeMillis();

      Transfer()
      {
         super(MSG_USER);
      }

      public boolean canProvideStats()
      {
         return true;
      }

      public int getNumElements()
      {
         return 3;
      }

      public long getSize()
      {
         return 1024;
      }

      public long getStartTime()
      {
         return start;
      }
   }

   @Test
   void reportCountsTheMessages() throws Exception
   {
      // The test thread reads this list while the appender may be adding to it from the task's
      // thread.
      List<String> lines = new CopyOnWriteArrayList<String>();
      AppenderSkeleton appender = new AppenderSkeleton()
      {
         protected void append(LoggingEvent event)
         {
            lines.add(event.getRenderedMessage());
         }

         public boolean requiresLayout()
         {
            return false;
         }

         public void close()
         {
         }
      };
      Logger logger = Logger.getLogger(StatsAccumulatorTask.class);
      logger.setLevel(Level.INFO);
      logger.addAppender(appender);

      StatsAccumulatorTask task = new StatsAccumulatorTask(1, List.of(60, 30 * 86400));
      task.setNextTask(new TerminatingTask());
      task.open();
      task.put(new Transfer());
      task.put(new Transfer());
      try
      {
         for (int i = 0; i < 50 && !reported(lines, "[last min stats] 2 msgs"); i++)
         {
            Thread.sleep(100);
         }
      }
      finally
      {
         task.close();
         logger.removeAppender(appender);
      }
      assertTrue(reported(lines, "[overall stats] host "), lines.toString());
      // No rate may be printed as NaN, even though the task has run for well under a second.
      assertFalse(reported(lines, "NaN"), lines.toString());
      // The totals are 2 messages, 2 × 3 = 6 items and 2 × 1024 bytes = 2 KB.
      assertTrue(reported(lines, ", 2 msgs, 6 items, 2 KB, "), lines.toString());
      // 2 KB over the 60-second window gives 2 / 60 ≈ 0.033 KB/s, and the max shown is the same
      // value.
      assertTrue(reported(lines, "[last min stats] 2 msgs, 6 items, 2 KB, 0.033 KB/s, max 0.033 KB/s"), lines.toString());
      assertTrue(reported(lines, "[last 30 days stats] 2 msgs, 6 items, 2 KB, "), lines.toString());
   }

   private static boolean reported(List<String> lines, String text)
   {
      return lines.stream().anyMatch(line -> line.contains(text));
   }
}
