/*
 * Checks three lookup DAOs against rows inserted by hand: the safe-file table by file id and
 * version, deletion from the mdfiles table, and the mapping between data product ids and CDB file
 * names. The reset runs once per class, so each case writes to its own table and counts only its
 * own rows.
 */
package org.renvivel.util.dal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LookupDAOsTest
{
   static final String URL = StandInDatabase.URL, USER = StandInDatabase.USER, PW = StandInDatabase.PASSWORD;

   @BeforeAll
   static void database() throws Exception
   {
      StandInDatabase.reset();
   }

   @Test
   void safeFiles() throws Exception
   {
      StandInDatabase.sql("insert into ngas..ngas_files_safe values "
         + "('F1', '2020-01-02', 1), ('F1', '2020-02-03', 2), ('F2', '2020-01-02', 1)");
      NgasFileSafeDAO dao = new NgasFileSafeDAOSyb(URL, USER, PW, "ngas..ngas_files_safe");
      // F1 has two versions, yet findByFileId returns one row while findByFileIdIgnoreVersion
      // returns both.
      assertEquals(1, dao.findByFileId("F1").size());
      assertTrue(dao.findByFileIdAndVersion("F1", 2).get(0).toString().contains("ingestion_date 2020-02-03"));
      assertEquals(2, dao.findByFileIdIgnoreVersion("F1").size());
      // An unknown id gives an empty list, not null.
      assertTrue(dao.findByFileIdIgnoreVersion("F3").isEmpty());

      // on a connection that stays open, the queries' statements are closed
      List<Statement> made = new ArrayList<Statement>();
      try (Connection c = StandInDatabase.tracking(StandInDatabase.connect(), made))
      {
         // This constructor works on the caller's connection; made.get(0) is the one statement
         // this query opened.
         assertEquals(2, new NgasFileSafeDAOSyb(c, "ngas..ngas_files_safe").findByFileIdIgnoreVersion("F1").size());
         assertTrue(made.get(0).isClosed());
      }
   }

   @Test
   void mdFileDelete() throws Exception
   {
      StandInDatabase.sql("insert into tempdb..mdfiles values ('USB-1', 'F1'), ('USB-1', 'F1'), ('USB-1', 'F2')");
      MdFileDAO dao = new MdFileDAOSyb(URL, USER, PW, "tempdb..mdfiles");
      // The two identical USB-1/F1 rows are both deleted, giving 2. USB-2 has no rows, giving 0.
      // Only USB-1/F2 is left, so the count below is 1.
      assertEquals(2, dao.deleteByDiskNameAndFileId("USB-1", "F1"));
      assertEquals(0, dao.deleteByDiskNameAndFileId("USB-2", "F2"));
      assertEquals("1", StandInDatabase.value("select count(*) from tempdb..mdfiles"));
   }

   @Test
   void dataProducts() throws Exception
   {
      StandInDatabase.sql("insert into observations..data_products (dp_id, cdbfile) values ('DP.1', 'cdb1.fits')");
      DataProductsDAO dao = new DataProductsDAOSyb(URL, USER, PW, "observations..data_products");
      assertEquals("cdb1.fits", dao.getCdbFile("DP.1"));
      assertEquals("DP.1", dao.getDpId("cdb1.fits"));
      assertTrue(dao.findDpId("DP.1"));
      assertFalse(dao.findDpId("DP.2"));
      // An unknown id makes findDpId return false, while an unknown file name makes getDpId return
      // null.
      assertNull(dao.getDpId("cdb2.fits"));
   }
}
