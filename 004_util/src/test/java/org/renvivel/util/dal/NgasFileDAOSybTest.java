/*
 * Checks NgasFileDAOSyb on the ngas files table, both with its own URL-based connection and on a
 * caller's connection inside the caller's transaction. It also checks FileIngestionService's
 * ingest with its error message, and the older NgasFileDAO and SybaseConnectionService from the
 * datatransfer package. The database is reset before every case, so each case starts from the same
 * reset state.
 */
package org.renvivel.util.dal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.renvivel.util.datatransfer.NgasFileDAO;
import org.renvivel.util.datatransfer.SybaseConnectionService;

class NgasFileDAOSybTest
{
   static final String FILES = "ngas..ngas_files";

   @BeforeEach
   void database() throws Exception
   {
      StandInDatabase.reset();
   }

   /**
    * The file name is the id plus ".fits", the uncompressed size is twice the given size, the
    * ingestion date is now, and the version is 1.
    */
   static NgasFile file(String diskId, String fileId, long size)
   {
      NgasFile f = new NgasFile();
      f.setDiskId(diskId);
      f.setFileName(fileId + ".fits");
      f.setFileId(fileId);
      f.setFormat("image/x-fits");
      f.setFileSize(size);
      f.setUncompressedFileSize(2 * size);
      f.setIngestionDate(new Date());
      f.setFileVersion(1);
      return f;
   }

   @Test
   void fileRecords() throws Exception
   {
      NgasFileDAOSyb files = new NgasFileDAOSyb(StandInDatabase.URL, StandInDatabase.USER,
         StandInDatabase.PASSWORD, FILES);
      files.save(file("D1", "A", 100));
      files.save(file("D2", "A", 100));
      files.save(file("D1", "B", 250));
      files.save(file("D2", "C", 1000));

      assertEquals(2, files.findByFileId("A").size());
      assertEquals(250L, files.find("B", "D1", 1).get(0).getFileSize());
      // Version 2 of B was never saved. In the size check below, 350 is 100 for A plus 250 for B,
      // and X, which has no row, adds nothing.
      assertTrue(files.find("B", "D1", 2).isEmpty());
      // A stored on two disks counts once
      assertEquals(350L, files.getSize(Arrays.asList("A", "B", "X")));

      // D1 holds A and B, so two rows go; A remains once, on D2.
      assertEquals(2, files.deleteByDiskId("D1"));
      // B was only on D1, so a find with disk and version left null now returns nothing.
      assertTrue(files.find("B", null, null).isEmpty());
      assertEquals(1, files.findByFileId("A").size());
   }

   /** A DAO on the caller's connection leaves its transaction to the caller, and the connection open */
   @Test
   void callersTransaction() throws Exception
   {
      List<Statement> made = new ArrayList<Statement>();
      try (Connection c = StandInDatabase.tracking(StandInDatabase.connect(), made))
      {
         // With autocommit off, every write below stays in one transaction that the rollback can
         // undo.
         c.setAutoCommit(false);
         NgasFileDAOSyb files = new NgasFileDAOSyb(c, FILES);
         // The first call inserts and returns false. The second finds the row and returns true,
         // and the count below shows no second row was added.
         assertFalse(files.saveIfNotFound(file("D1", "A", 100)));
         assertTrue(files.saveIfNotFound(file("D1", "A", 100)));
         assertEquals(1, files.findByFileId("A").size());
         assertEquals(100L, files.getSize(Arrays.asList("A")));
         c.rollback();
         // The row is gone after the caller's rollback, so the DAO did not commit on its own.
         assertTrue(files.findByFileId("A").isEmpty());
         // Every statement the DAO made is closed while the connection itself stays open.
         for (Statement s : made) assertTrue(s.isClosed());
      }
   }

   @Test
   void sizeWithoutServer()
   {
      // nothing listens on port 1
      assertThrows(DAOException.class, () -> new NgasFileDAOSyb("localhost:1", StandInDatabase.USER,
         StandInDatabase.PASSWORD, FILES).getSize(Arrays.asList("A")));
   }

   @Test
   void ingestionCommitsOrRollsBack() throws Exception
   {
      // Reuses the disk builder from NgasDiskDAOSybTest.
      NgasDisk disk = NgasDiskDAOSybTest.disk("D1", "USB-1", "2020-01-02");
      new FileIngestionService(StandInDatabase.URL, StandInDatabase.USER, StandInDatabase.PASSWORD,
         "ngas..ngas_disks", FILES).ingestIntoDb(file("D1", "A", 100), disk);
      assertEquals("100", StandInDatabase.value("select file_size from ngas..ngas_files where file_id = 'A'"));

      // The files table here does not exist, so the ingest fails. The message must start with the
      // file and disk ids, here B and D1.
      DAOException e = assertThrows(DAOException.class, () -> new FileIngestionService(StandInDatabase.URL,
         StandInDatabase.USER, StandInDatabase.PASSWORD, "ngas..ngas_disks", "ngas..no_table")
         .ingestIntoDb(file("D1", "B", 100), disk));
      assertTrue(e.getMessage().startsWith("Error while ingesting file B on disk D1"), e.getMessage());
   }

   @Test
   void legacyInsert() throws Exception
   {
      NgasFile f = file("D3", "L", 42);
      f.setCompression("gzip");
      f.setIgnore(0);
      f.setChecksum("123");
      f.setChecksumPlugin("crc32");
      f.setFileStatus("00000000");
      f.setCreationDate(new Date());
      SybaseConnectionService service = new SybaseConnectionService(StandInDatabase.URL,
         StandInDatabase.USER, StandInDatabase.PASSWORD);
      // insert gives the row count, 1, on success and -1 when the table is absent, rather than
      // throwing.
      assertEquals(1, new NgasFileDAO(FILES, service).insert(f));
      assertEquals("gzip", StandInDatabase.value("select compression from ngas..ngas_files where file_id = 'L'"));
      assertEquals(-1, new NgasFileDAO("ngas..no_table", service).insert(f));

      // the rows handed back can be read once the connection is released
      ResultSet[] rows = new ResultSet[1];
      // executeQuery returns true and places the result set in rows[0]. It is then read both by
      // column name and by position 2.
      assertTrue(service.executeQuery("select file_id, compression from " + FILES, rows));
      assertTrue(rows[0].next());
      assertEquals("L", rows[0].getString("file_id"));
      assertEquals("gzip", rows[0].getString(2));
   }
}
