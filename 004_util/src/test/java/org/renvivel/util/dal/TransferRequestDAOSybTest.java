/*
 * Tests the database-backed transfer request store against the database that StandInDatabase.reset
 * rebuilds once before all tests. Requests are saved with fixed creation times or none, then read
 * back by status, by night and from a start date onwards, moved to another status and deleted. A
 * second test repeats a round trip under another default time zone and locale. Both tests write
 * into the same table, so rows from one stay visible to the other; their ids, dates and statuses
 * keep the queries apart.
 */
package org.renvivel.util.dal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Instant;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.renvivel.util.dal.TransferRequest.FIELDS;
import org.renvivel.util.dal.TransferRequest.Status;
import org.renvivel.util.dal.TransferRequestDAO.SortingOrder;

class TransferRequestDAOSybTest
{
   @BeforeAll
   static void database() throws Exception
   {
      StandInDatabase.reset();
   }

   /**
    * A null created leaves the creation time unset so that the store fills it in, as the G4
    * request shows.
    */
   static TransferRequest request(String id, String created, int priority, Status status)
   {
      TransferRequest r = new TransferRequest();
      r.setRequestId("req-" + id);
      r.setFileId(id);
      r.setFileName(id + ".fits");
      r.setSize(1000L);
      r.setTransferPriority(priority);
      r.setStatus(status);
      if (created != null) r.setCreationTime(Instant.parse(created).toEpochMilli());
      return r;
   }

   /**
    * Joins the file ids with spaces so a whole result and its order can be compared as one string.
    */
   static String ids(List<TransferRequest> requests)
   {
      return requests.stream().map(TransferRequest::getFileId).collect(Collectors.joining(" "));
   }

   @Test
   void requests() throws Exception
   {
      TransferRequestDAO dao = new TransferRequestDAOSyb(StandInDatabase.URL, StandInDatabase.USER,
         StandInDatabase.PASSWORD, "sara..transfer_requests", new DefaultTransferRequestValidator());
      TransferRequest r1 = request("F1", "2026-01-10T13:00:00Z", 1, Status.INCOMING);
      assertEquals(1, dao.save(r1));
      dao.save(request("F2", "2026-01-11T02:00:00Z", 5, Status.INCOMING));
      dao.save(request("F3", "2026-01-11T13:00:00Z", 3, Status.PROCESSED));
      // G4 has no creation time; save gives it the current time, which is checked below to within
      // a minute.
      dao.save(request("G4", null, 2, Status.SUBMITTED));

      assertEquals("F1 F2", ids(dao.findByStatus(Status.INCOMING)));
      TransferRequest now = dao.findByStatus(Status.SUBMITTED).get(0);
      assertTrue(Math.abs(now.getCreationTime() - System.currentTimeMillis()) < 60000, "creation time " + now.getCreationTime());
      assertEquals(Instant.parse("2026-01-10T13:00:00Z").toEpochMilli(),
         dao.findByStatus(Status.INCOMING).get(0).getCreationTime().longValue());

      // the night of 10 January (in the local zone) runs from 12:00 UTC to 12:00 UTC
      assertEquals("F2 F1", ids(dao.findByDate(Date.from(Instant.parse("2026-01-10T12:30:00Z")), null,
         Arrays.asList(Status.ALL), null, Arrays.asList(FIELDS.TRANSFER_PRIORITY), SortingOrder.DESCENDING)));
      // F3 at 13:00 on 11 January falls outside the night that ends at 12:00 UTC that day, and G4
      // was created now. The "F G" and "fits" arguments and the two statuses still keep F1 and F2.
      // Both sizes are 1000, so FILE_ID decides the ascending order.
      assertEquals("F1 F2", ids(dao.findByDate(Date.from(Instant.parse("2026-01-10T12:30:00Z")), "F G",
         Arrays.asList(Status.INCOMING, Status.PROCESSED), "fits", Arrays.asList(FIELDS.SIZE, FIELDS.FILE_ID),
         SortingOrder.ASCENDING)));
      // From midnight on 11 January, F2 (02:00) and F3 (13:00) qualify but F1 (10 January) does
      // not, and G4 is left out by the "F" argument; descending order puts F3 first.
      assertEquals("F3 F2", ids(dao.findByDateGreaterThan(Date.from(Instant.parse("2026-01-11T00:00:00Z")), "F",
         null, FIELDS.SUBMISSION_TIME, SortingOrder.DESCENDING)));

      // updateStatus also stamps the last update time with the current time, which is checked
      // within a minute below.
      assertEquals(1, dao.updateStatus(r1, Status.TRANSFERRED));
      TransferRequest moved = dao.findByStatus(Status.TRANSFERRED).get(0);
      assertTrue(Math.abs(moved.getLastUpdateTime() - System.currentTimeMillis()) < 60000);
      assertEquals(1, dao.delete(r1));
      // Deleting a row that is already gone returns 0 here instead of failing.
      assertEquals(0, dao.delete(r1));
      assertTrue(dao.findByStatus(Status.TRANSFERRED).isEmpty());

      TransferRequest invalid = request("F5", null, 1, Status.INCOMING);
      invalid.setSize(null);
      assertFalse(dao.isValid(invalid));
      // With the size unset the validator refuses the request, and with the file id cleared as
      // well, save throws DAOException.
      invalid.setFileId(null);
      assertThrows(DAOException.class, () -> dao.save(invalid));
   }

   @Test
   void otherZoneAndLanguage() throws Exception
   {
      TimeZone zone = TimeZone.getDefault();
      Locale locale = Locale.getDefault();
      try
      {
         // Switches the default zone and locale so that the store's date handling is checked under
         // them: the saved instant must come back unchanged, and the night of 10 February must
         // still contain 13:00 UTC.
         TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
         Locale.setDefault(Locale.FRANCE);
         TransferRequestDAO dao = new TransferRequestDAOSyb(StandInDatabase.URL, StandInDatabase.USER,
            StandInDatabase.PASSWORD, "sara..transfer_requests", new DefaultTransferRequestValidator());
         assertEquals(1, dao.save(request("H1", "2026-02-10T13:00:00Z", 1, Status.ARCHIVED)));
         assertEquals(Instant.parse("2026-02-10T13:00:00Z").toEpochMilli(),
            dao.findByStatus(Status.ARCHIVED).get(0).getCreationTime().longValue());
         assertEquals("H1", ids(dao.findByDate(Date.from(Instant.parse("2026-02-10T12:30:00Z")), null,
            Arrays.asList(Status.ALL), null, Arrays.asList(FIELDS.FILE_ID), SortingOrder.ASCENDING)));

         // a read that fails part way (here on a row without times) leaves the JVM's time zone as it was
         StandInDatabase.sql("insert into sara..transfer_requests (request_id, file_id, transfer_status) values "
            + "('req-H2', 'H2', " + Status.REJECTED.ordinal() + ")");
         assertThrows(DAOException.class, () -> dao.findByStatus(Status.REJECTED));
         assertEquals("Europe/Berlin", TimeZone.getDefault().getID());
      }
      finally
      {
         // The original zone and locale are restored in finally, so later tests in the same JVM
         // see them even when an assertion fails.
         TimeZone.setDefault(zone);
         Locale.setDefault(locale);
      }
   }
}
