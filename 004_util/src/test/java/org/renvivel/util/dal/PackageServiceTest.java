/*
 * Checks PackageService against the archive package tables. It covers package ids from the key
 * source, inserting and finding a whole package with reports, files and aux files, package sizes
 * from the ngas files table, file ids from file names, and release-date updates that send a notice
 * through a local GreenMail SMTP server. Before each case the database is reset and a new service
 * is configured with all eight tables. statementsClosed checks that three package DAOs close every
 * statement they open on one connection.
 */
package org.renvivel.util.dal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jakarta.mail.internet.MimeMessage;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

class PackageServiceTest
{
   /**
    * Rebuilt before every test by database, so no case sees another's service.
    */
   PackageService service;

   @BeforeEach
   void database() throws Exception
   {
      StandInDatabase.reset();
      service = new PackageService(StandInDatabase.URL, StandInDatabase.USER, StandInDatabase.PASSWORD);
      service.configureTables("archive..pi_packages", "archive..pi_reports", "archive..pi_files",
         "observations..data_products", "observations..calib_data_products", "archive..pi_aux_files",
         "ngas..ngas_files", "archive..opc_get_key");
   }

   /**
    * The file id is the name without ".fits", so "R.1.fits" gives "R.1". The file type comes from
    * PackageFile.Type.fromName on the same name.
    */
   static PackageFile file(Integer packageId, String name, String acquired)
   {
      PackageFile f = new PackageFile();
      f.setPackageId(packageId);
      f.setFilePath("/data/60.A-0001/");
      f.setFileName(name);
      f.setFileId(name.replace(".fits", ""));
      f.setFileType(PackageFile.Type.fromName(name));
      f.setIngestionDate(Timestamp.valueOf("2026-01-12 08:00:00"));
      f.setAcquisitionDate(Timestamp.valueOf(acquired));
      return f;
   }

   @Test
   void packages() throws Exception
   {
      Integer id = service.getPackageId("60.A-0001", "MUSE");
      // No package is stored yet, so each call hands out the next number: id, then id + 1.
      assertEquals(id + 1, service.getPackageId("60.A-0001", "MUSE").intValue());

      PackageInfo info = new PackageInfo();
      info.setPackageId(id);
      info.setRunId("60.A-0001");
      info.setInstrument("MUSE");
      info.setStatus(PackageInfo.Status.OPEN);
      PackageReport report = new PackageReport();
      report.setPackageId(id);
      report.setFileUrl("http://reports.example/r1");
      report.setReport("all fine");
      Map<String, List<String>> aux = new HashMap<String, List<String>>();
      aux.put("S.1", Arrays.asList("A.1.fits", "A.2.fits"));
      Package p = new Package();
      p.setInfo(info);
      p.setReports(Arrays.asList(report));
      p.setFiles(Arrays.asList(file(id, "R.1.fits", "2026-01-10 12:00:00"), file(id, "S.1.fits", "2026-01-12 12:00:00")));
      p.setAuxFiles(aux);
      service.insertPackage(p);
      // a second insert adds nothing
      service.insertPackage(p);
      assertEquals("2", StandInDatabase.value("select count(*) from archive..pi_files"));
      assertEquals(id, service.getPackageId("60.A-0001", "MUSE"));

      // The window from 2026-01-10 to 2026-01-11 holds R.1, acquired 2026-01-10 12:00, but not
      // S.1, acquired 2026-01-12. So only R.1 comes back, typed RAW, while the info, reports and
      // aux files come back whole.
      Package found = service.findPackage("60.A-0001", "MUSE", Timestamp.valueOf("2026-01-10 00:00:00"),
         Timestamp.valueOf("2026-01-11 00:00:00"));
      assertEquals(PackageInfo.Status.OPEN, found.getInfo().getStatus());
      assertEquals("all fine", found.getReports().get(0).getReport());
      assertEquals(Arrays.asList("R.1"), found.getFileIds());
      assertEquals(PackageFile.Type.RAW, found.getFiles().get(0).getFileType());
      assertEquals(aux, found.getAuxFiles());

      StandInDatabase.sql("insert into ngas..ngas_files (disk_id, file_name, file_id, file_size) values "
         + "('D1', 'R.1.fits', 'R.1', 100), ('D2', 'R.1.fits', 'R.1', 100), ('D1', 'S.1.fits', 'S.1', 20)");
      // R.1 is on two disks at 100 each but counts once, plus 20 for S.1, giving 120.
      assertEquals(120L, service.getPackageSize(p).longValue());

      assertTrue(service.findByQCFilename(id, "/data/60.A-0001/", "S.1.fits"));
      assertFalse(service.findByQCFilename(id, "/data/60.A-0001/", "S.2.fits"));
   }

   @Test
   void statementsClosed() throws Exception
   {
      List<Statement> statements = new ArrayList<Statement>();
      try (Connection c = StandInDatabase.tracking(StandInDatabase.connect(), statements))
      {
         // The three DAO calls open four statements between them, and all must be closed while the
         // connection is still open.
         assertFalse(new PackageAuxFilesDAOSyb(c, "archive..pi_aux_files").findPackageAuxFile(1, "S.1", "A.1.fits"));
         assertEquals(1, new PackageInfoDAOSyb(c, "archive..pi_packages", "archive..opc_get_key")
            .getPackageId("60.A-0001", "MUSE").intValue());
         assertTrue(new PackageReportsDAOSyb(c, "archive..pi_reports").find(1).isEmpty());
         assertEquals(4, statements.size());
         for (Statement s : statements) assertTrue(s.isClosed());
      }
   }

   @Test
   void fileIds() throws Exception
   {
      StandInDatabase.sql("insert into observations..data_products (dp_id) values ('DP.1')",
         "insert into observations..calib_data_products values ('M.DP.2', 'calib2.fits')");
      // DP.1.fits maps to the data product id DP.1. calib2.fits maps through the calibration table
      // row to M.DP.2.
      assertEquals("DP.1", service.fileIdFromFilename("DP.1.fits"));
      assertEquals("M.DP.2", service.fileIdFromFilename("calib2.fits"));
   }

   @SuppressWarnings("deprecation")
   @Test
   void releaseDates(@TempDir Path dir) throws Exception
   {
      // DP.A's release date is one year after its exposure, DP.B's was moved by hand
      StandInDatabase.sql("insert into observations..data_products (dp_id, dp_cat, exp_start, rel_date) values "
         + "('DP.A', 'SCIENCE', dateadd(dd, -10, getdate()), dateadd(yy, 1, dateadd(dd, -10, getdate()))), "
         + "('DP.B', 'SCIENCE', dateadd(dd, -10, getdate()), dateadd(dd, 100, getdate()))");
      Path periods = Files.writeString(dir.resolve("periods"), "99.X-0001 x 180 y\n");
      GreenMail smtp = new GreenMail(new ServerSetup(0, "localhost", "smtp"));
      // The server is started before the mail code runs. Its actual port is read back and handed
      // to the mail code through the mail.smtp.port system property.
      smtp.start();
      try
      {
         System.setProperty("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
         service.updateReleaseDates("60.A-0001", Arrays.asList(file(1, "DP.A.fits", "2026-01-10 20:00:00"),
            file(1, "DP.B.fits", "2026-01-10 20:00:00")), "pipeline", "ops@example.org", "release", periods.toString());

         MimeMessage[] mails = smtp.getReceivedMessages();
         // Only DP.B, whose date was moved by hand, produces a mail.
         assertEquals(1, mails.length);
         assertEquals("Release date of file DP.B has been modified by hand, not updating it",
            GreenMailUtil.getBody(mails[0]).trim());
      }
      finally
      {
         smtp.stop();
         // Cleared in finally so that later tests do not send mail to a stopped server.
         System.clearProperty("mail.smtp.port");
      }
      // DP.A's release date is now more than 360 days away, so it was updated. DP.B's stays under
      // 101 days away, at its hand-set 100, so it was left alone.
      assertEquals("1", StandInDatabase.value("select count(*) from observations..data_products "
         + "where dp_id = 'DP.A' and rel_date > dateadd(dd, 360, getdate())"));
      assertEquals("1", StandInDatabase.value("select count(*) from observations..data_products "
         + "where dp_id = 'DP.B' and rel_date < dateadd(dd, 101, getdate())"));
      // Both files are recorded in rel_files for the program.
      assertEquals("2", StandInDatabase.value("select count(*) from observations..rel_files where prog_id = '60.A-0001'"));
      // The three rel_progs columns are joined into one string so one query checks them all.
      assertEquals("DBPI FTP 1", StandInDatabase.value("select request_type + ' ' + transfer_method + ' ' + "
         + "cast(status as varchar) from archive..rel_progs where prog_id = '60.A-0001' and source = 'pipeline'"));
   }
}
