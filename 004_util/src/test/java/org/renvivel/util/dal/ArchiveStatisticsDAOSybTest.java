/*
 * Runs ArchiveStatisticsDAOSyb against StandInDatabase, seeded once for all tests, and checks the
 * stage backlogs, bandwidth and transmission figures, and the per-store searches. The rows are
 * shared, so adding data for one test can change what the others expect.
 */
package org.renvivel.util.dal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ArchiveStatisticsDAOSybTest
{
   static ArchiveStatisticsDAO dao;

   @BeforeAll
   static void database() throws Exception
   {
      StandInDatabase.reset();
      // epochToMjd takes seconds, hence the division by 1000.0. DP3 sits 100 days earlier still,
      // outside the 40-day window used below.
      double twoDaysAgo = ArchiveStatisticsDAOSyb.epochToMjd(System.currentTimeMillis() / 1000.0 - 2 * 86400);
      StandInDatabase.sql(
         "insert into observations..data_products (dp_id, origfile, mjd_obs) values ('DP1', 'orig1.fits', "
            + twoDaysAgo + "), ('DP2', 'orig2.fits', " + twoDaysAgo + "), ('APEX.1', 'a.fits', " + twoDaysAgo
            + "), ('DP3', 'orig3.fits', " + (twoDaysAgo - 100) + ")",
         "insert into sara..dts_files values ('DP2', dateadd(dd, -2, getdate()), 10), "
            + "('T1', dateadd(dd, -1, getdate()), 20), ('OLD', dateadd(dd, -50, getdate()), 5)",
         "insert into sara..dts_files_pastage values ('DP2', dateadd(dd, -1, getdate()), 10), "
            + "('P1', dateadd(dd, -1, getdate()), 30)",
         "insert into sara..pa_files values ('DP2', dateadd(dd, -1, getdate()), 10), "
            + "('A_1', dateadd(dd, -1, getdate()), 40), ('S1', dateadd(dd, -1, getdate()), 50)",
         "insert into ngas..ngas_files_safe (file_id) values ('S1')",
         "insert into sara..usb_disk_files values ('DP2', 'USB-1'), ('DP2', 'USB-2')",
         // archived: 3600 KB sent from 10:10 to 10:20 UTC; and one still being transferred
         "insert into sara..transfer_requests (request_id, file_id, size, transfer_priority, transfer_catg, "
            + "transfer_status, submission_time, last_update_time) values "
            + "('r1', 'T1', 3686400, 7, 'rawfile', 6, 'Jan 10 2026 10:10:00.000', 'Jan 10 2026 10:20:00.000'), "
            + "('r2', 'P1', 1000, 3, 'rawfile', 4, 'Jan 10 2026 10:30:00.000', 'Jan 10 2026 10:40:00.000')");
      dao = new ArchiveStatisticsDAOSyb(StandInDatabase.URL, StandInDatabase.USER, StandInDatabase.PASSWORD,
         "observations..data_products", "sara..dts_files", "sara..dts_files_pastage", "sara..pa_files",
         "ngas..ngas_files_safe", "sara..transfer_requests", "sara..usb_disk_files");
   }

   /**
    * Joined with spaces, so the assertions check order as well as content.
    */
   static String ids(List<Map<String, String>> rows)
   {
      return rows.stream().map(r -> r.get("file_id")).collect(Collectors.joining(" "));
   }

   @Test
   void backlogs() throws Exception
   {
      // DP1 is the only product both recent and absent from dts_files: DP2 has moved on, DP3 is
      // too old, and APEX.1 is also left out.
      assertEquals("DP1", ids(dao.fromOLASToDT(40)));
      List<Map<String, String>> dt = dao.fromDTToPAStage(40);
      // T1 remains because DP2 is already in the PA stage table and OLD, 50 days back, is outside
      // the window. Its priority 7 comes from transfer request r1 and its size 20 from dts_files.
      assertEquals("T1", ids(dt));
      assertEquals("7", dt.get(0).get("file_priority"));
      assertEquals("20", dt.get(0).get("file_size"));
      // P1 remains because DP2 is in pa_files. From pa_files, S1 is in the safe table and A_1 is
      // left out, leaving DP2.
      assertEquals("P1", ids(dao.fromPAStageToPA(40)));
      assertEquals("DP2", ids(dao.fromPAToSA(40)));
   }

   @Test
   void transfers() throws Exception
   {
      Timestamp start = Timestamp.from(Instant.parse("2026-01-10T10:00:00Z"));
      Timestamp end = Timestamp.from(Instant.parse("2026-01-10T12:00:00Z"));
      SortedMap<Timestamp, Double> usage = dao.bandwidthUsage(start, end, 60);
      assertEquals(2, usage.size());
      // 1.0 matches the 3600 KB of r1 (3686400 bytes / 1024) over the 3600 s of the first hourly
      // interval. r2, still in transfer, adds nothing, so the second hour is 0.0.
      assertEquals(1.0, usage.get(start), 1e-9);
      assertEquals(0.0, usage.get(usage.lastKey()), 1e-9);
      // thirty days in hours
      usage = dao.bandwidthUsage(start, new Timestamp(start.getTime() + 30 * 86400000L), 60);
      // 30 days × 24 = 720 hourly entries, the last starting 719 hours after start.
      assertEquals(720, usage.size());
      assertEquals(new Timestamp(start.getTime() + 719 * 3600000L), usage.lastKey());

      List<Map<String, String>> times = dao.transmissionTime(start, end);
      // Only r1 is returned; r2, also in the window, is still being transferred.
      assertEquals(1, times.size());
      assertEquals("7", times.get(0).get("transfer_priority"));
   }

   @Test
   void searches() throws Exception
   {
      assertEquals("DP1", dao.orignameToFileId("orig1.fits"));
      assertTrue(dao.searchInOLAS("DP1"));
      assertFalse(dao.searchInOLAS("T1"));
      assertTrue(dao.searchInStagingChile("T1"));
      assertTrue(dao.searchInStagingGarching("T1"));
      assertFalse(dao.searchInStagingGarching("P1"));
      assertTrue(dao.searchInPA("S1"));
      assertTrue(dao.searchInSA("S1"));
      // The disk names of every match are joined with a comma and space; "---" stands for no
      // match.
      assertEquals("USB-1, USB-2", dao.searchInUSBDisks("DP2"));
      assertEquals("---", dao.searchInUSBDisks("T1"));
   }
}
