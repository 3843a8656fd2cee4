/*
 * Runs SystemCommand with real programs to check the working directory, the captured output and
 * the exit status. It also reuses one command with a new command line, and ends a command by
 * timeout or by an interrupt from another thread. After each ending the command reports that it is
 * no longer executing.
 */
package org.renvivel.util.misc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Path;
import java.util.concurrent.TimeoutException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SystemCommandTest
{
   @TempDir
   Path tmp;

   @Test
   void runsInItsWorkingDirectoryAndKeepsOutputAndStatus() throws Exception
   {
      SystemCommand command = new SystemCommand("pwd");
      command.setWorkingDirectory(tmp.toFile());
      assertEquals(0, command.execute());
      // The canonical path is needed because pwd prints the resolved directory, which can differ
      // from the temporary path when symbolic links are involved.
      assertEquals(tmp.toFile().getCanonicalPath() + "\n", command.getStandardOutputString());
      assertEquals("", command.getStandardErrorString());

      command.setCommandLine("ls no-such-file");
      // ls exits with status 2 for a missing file, and getExitStatus keeps that value after
      // execute returns.
      assertEquals(2, command.execute());
      assertEquals(2, command.getExitStatus());
      assertTrue(command.getStandardErrorString().contains("no-such-file"));
      assertEquals("", command.getStandardOutputString());

      command.setCommandLine("no-such-program-here");
      // A program that cannot be started throws IOException instead of giving a status, and the
      // command is left not executing.
      assertThrows(IOException.class, command::execute);
      assertFalse(command.isExecuting());
   }

   @Test
   void timeoutEndsTheCommand()
   {
      SystemCommand command = new SystemCommand("sleep 30");
      command.setTimeout(1);
      long start = System.nanoTime();
      assertThrows(TimeoutException.class, command::execute);
      assertTrue(System.nanoTime() - start < 10_000_000_000L);
      assertFalse(command.isExecuting());
      // Ending the command by timeout must not leave the caller's interrupt flag set.
      assertFalse(Thread.currentThread().isInterrupted());
   }

   @Test
   void interruptFromAnotherThreadKillsTheCommand() throws Exception
   {
      SystemCommand command = new SystemCommand("sleep 30");
      Thread stopper = new Thread(() -> {
         try
         {
            // Waits until the command has started, so the interrupt has a running process to end;
            // execute then returns a non-zero status instead of throwing.
            while (!command.isExecuting())
            {
               Thread.sleep(20);
            }
            command.interrupt();
         }
         catch (InterruptedException e)
         {
         }
      });
      stopper.start();
      long start = System.nanoTime();
      assertNotEquals(0, command.execute());
      // The command ended well before the 30-second sleep would have finished.
      assertTrue(System.nanoTime() - start < 10_000_000_000L);
      assertFalse(command.isExecuting());
      stopper.join();
   }
}
