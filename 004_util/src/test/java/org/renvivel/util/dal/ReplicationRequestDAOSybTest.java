/*
 * Checks ReplicationRequestDAOSyb on a queue table. It covers inserts with and without the
 * optional fields, finds by status in submission order, update and delete, and submission times
 * that keep their time of day through a read and a write. The reset runs once, so both cases share
 * the table and use distinct file ids and statuses.
 */
package org.renvivel.util.dal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.renvivel.util.dal.ReplicationRequest.Status;

class ReplicationRequestDAOSybTest
{
   @BeforeAll
   static void database() throws Exception
   {
      StandInDatabase.reset();
   }

   static ReplicationRequest request(String fileId, String submitted, Status status)
   {
      ReplicationRequest r = new ReplicationRequest();
      r.setFileId(fileId);
      r.setSubmitterId("ops");
      // A null argument skips its setter and leaves that field unset.
      if (submitted != null) r.setSubmissionTime(Date.valueOf(submitted));
      if (status != null) r.setStatusId(status);
      return r;
   }

   @Test
   void queue() throws Exception
   {
      ReplicationRequestDAO dao = new ReplicationRequestDAOSyb(StandInDatabase.URL, StandInDatabase.USER,
         StandInDatabase.PASSWORD, "testdb..ra_test_queue");
      dao.insert(request("F1", "2020-01-01", Status.PENDING));
      dao.insert(request("F2", "2020-03-01", Status.PENDING));
      dao.insert(request("F3", "2020-02-01", Status.PENDING));
      // only file id and submitter are mandatory
      dao.insert(request("F4", null, null));

      // F4 was inserted without a status, and after F3 leaves PENDING below only two pending rows
      // remain, so F4 is not among them.
      List<ReplicationRequest> pending = dao.findByStatus(Status.PENDING);
      // The rows come newest first: F2 from March, F3 from February, then F1 from January, not the
      // order they were inserted.
      assertEquals("F2 F3 F1", pending.get(0).getFileId() + " " + pending.get(1).getFileId() + " "
         + pending.get(2).getFileId());

      // done carries only file id, submitter, status and message. The stored submission time,
      // 2020-02-01, survives the update, as checked below.
      ReplicationRequest done = request("F3", null, Status.REPLICATED);
      done.setMessage("copied");
      dao.update(done);
      assertEquals(2, dao.findByStatus(Status.PENDING).size());
      assertEquals("copied", dao.findByStatus(Status.REPLICATED).get(0).getMessage());
      assertEquals("2020-02-01", dao.findByStatus(Status.REPLICATED).get(0).getSubmissionTime().toString());

      // The same thin object is enough to delete the row.
      dao.delete(done);
      assertTrue(dao.findByStatus(Status.REPLICATED).isEmpty());
   }

   @Test
   void timesKeepTheirTimeOfDay() throws Exception
   {
      ReplicationRequestDAO dao = new ReplicationRequestDAOSyb(StandInDatabase.URL, StandInDatabase.USER,
         StandInDatabase.PASSWORD, "testdb..ra_test_queue");
      ReplicationRequest r = request("T1", null, Status.ERROR);
      // A java.sql.Date built from milliseconds still carries 10:11:12, which the insert must
      // keep.
      r.setSubmissionTime(new Date(Timestamp.valueOf("2020-04-05 10:11:12").getTime()));
      dao.insert(r);
      // read back and written back
      ReplicationRequest read = dao.findByStatus(Status.ERROR).get(0);
      // Equal millisecond values show that reading the row back lost nothing.
      assertEquals(r.getSubmissionTime().getTime(), read.getSubmissionTime().getTime());
      read.setMessage("retried");
      dao.update(read);
      // After the row is written back, the column still holds the full time of day.
      assertEquals("2020-04-05 10:11:12", StandInDatabase.value("select submission_time from testdb..ra_test_queue where file_id = 'T1'"));
   }
}
