/*
 * Checks StreamConsumer on a child process's standard output and error, and ThreadWatchdog's
 * delayed interrupt, its cancellation and its release of finished entries. It also checks the
 * conversion of a Modified Julian Date to a Java date.
 */
package org.renvivel.util.misc;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class MiscTest
{
   @Test
   void streamConsumerReadsAProcessOutput() throws Exception
   {
      Process process = new ProcessBuilder("sh", "-c", "echo out; echo err >&2").start();
      // The consumer built with a stream starts reading it at once; the one built empty reads only
      // after consumeStream is called.
      StreamConsumer out = new StreamConsumer(process.getInputStream(), "out");
      StreamConsumer err = new StreamConsumer();
      err.consumeStream(process.getErrorStream());
      assertEquals(0, process.waitFor());
      assertEquals("out\n", out.getConsumedString());
      assertEquals("err\n", err.getConsumedString());
      assertTrue(out.good());
      assertFalse(out.isConsumingStream());
   }

   @Test
   void watchdogInterruptsARegisteredThread()
   {
      ThreadWatchdog.Interrupt interrupt = ThreadWatchdog.register(Thread.currentThread(), 100, TimeUnit.MILLISECONDS);
      // The watchdog interrupts this thread after 100 ms, cutting the 5-second sleep short.
      assertThrows(InterruptedException.class, () -> Thread.sleep(5000));
      assertTrue(interrupt.executed());

      ThreadWatchdog.Interrupt cancelled = ThreadWatchdog.register(Thread.currentThread(), 100, TimeUnit.MILLISECONDS);
      cancelled.cancel();
      // The interrupt was cancelled before it fell due, so this 300 ms sleep runs to its end.
      assertDoesNotThrow(() -> Thread.sleep(300));
      assertFalse(cancelled.executed());
   }

   @Test
   void watchdogLetsGoOfACancelledOrExecutedInterrupt() throws Exception
   {
      // with the default delay the interrupt would never fall due
      Thread cancelledThread = new Thread(() -> {});
      Thread executedThread = new Thread(() -> {});
      WeakReference<Thread> cancelled = new WeakReference<Thread>(cancelledThread);
      WeakReference<Thread> executed = new WeakReference<Thread>(executedThread);
      ThreadWatchdog.register(cancelledThread).cancel();
      ThreadWatchdog.register(executedThread).execute();
      cancelledThread = null;
      executedThread = null;
      // Runs the garbage collector up to 50 times, 20 ms apart, until both threads are gone; if
      // the watchdog still held either thread, its reference would never clear.
      for (int i = 0; i < 50 && (cancelled.get() != null || executed.get() != null); i++)
      {
         System.gc();
         Thread.sleep(20);
      }
      assertNull(cancelled.get());
      assertNull(executed.get());
   }

   @Test
   void mjdIsConvertedToADate()
   {
      // MJD 40587 is the Unix epoch, so 40588.5 is 1.5 days later: 1.5 × 86 400 000 ms = 129 600
      // 000 ms.
      assertEquals(129600000L, Conversions.convertMjdObsToJavaDate(40588.5).getTime());
   }
}
