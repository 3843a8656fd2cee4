/*
 * Feeds two messages through a StatsKeeperTask and reads back the statistics it logs, captured by
 * an appender on its logger. TransferMessage supplies the request count, size and start time that
 * the task adds up. The test waits up to ten seconds for a running stats line before closing the
 * task, then checks both the overall and the running lines.
 */
package org.renvivel.util.datatransfer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringWriter;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.Test;
import org.renvivel.util.stream.Message;
import org.renvivel.util.stream.TerminatingTask;

class StatsKeeperTaskTest {

    /**
     * Each message reports a fixed request count and size, and a start time taken when it is
     * built.
     */
    static class TransferMessage extends Message implements StatsInfo {
        final long size;
        final int numRequests;
        final long startTime = System.currentTimeMillis();

        TransferMessage(int numRequests, long size) {
            super(Message.MSG_USER);
            this.numRequests = numRequests;
            this.size = size;
        }

        public boolean canProcessInfo() {
            return true;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getSize() {
            return size;
        }

        public int getNumRequests() {
            return numRequests;
        }
    }

    @Test
    void reportsTotalsOfTheMessagesGiven() throws Exception {
        StringWriter log = new StringWriter();
        WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
        Logger logger = Logger.getLogger(StatsKeeperTask.class);
        logger.addAppender(appender);
        logger.setLevel(Level.INFO);
        StatsKeeperTask task = new StatsKeeperTask(1, 10);
        task.setNextTask(new TerminatingTask());
        try {
            task.open();
            task.put(new TransferMessage(2, 1024));
            task.put(new TransferMessage(3, 2048));
            long deadline = System.currentTimeMillis() + 10000;
            // Polls until the running report appears or ten seconds pass, so a slow report fails
            // the test instead of hanging it.
            while (!log.toString().contains("[running stats]") && System.currentTimeMillis() < deadline) {
                Thread.sleep(100);
            }
        } finally {
            // Removing the appender after closing keeps log output from later tests out of this
            // writer.
            task.close();
            logger.removeAppender(appender);
        }
        String text = log.toString();
        assertTrue(text.contains("[overall stats] up 0 days 00:00:0"), text);
        // The totals are 2 messages, 2 + 3 = 5 requests and 1024 + 2048 = 3072 bytes, shown as 3.0
        // KB.
        assertTrue(text.contains(", 2 msgs, 5 reqs, 3.0 KB, "), text);
        assertTrue(text.contains("[running stats] 2 msgs, "), text);
    }
}
