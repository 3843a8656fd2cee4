/*
 * Runs disk records through NgasDiskDAOSyb's save, lookups, update and delete on the ngas disk and
 * file tables. disk builds a complete record whose id, logical name and installation date vary per
 * call. The steps depend on each other, since each find sees the rows written before it.
 */
package org.renvivel.util.dal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class NgasDiskDAOSybTest
{
   @BeforeAll
   static void database() throws Exception
   {
      StandInDatabase.reset();
   }

   static NgasDisk disk(String id, String logicalName, String installed)
   {
      NgasDisk d = new NgasDisk();
      d.setDiskId(id);
      d.setArchive("ARC");
      d.setInstallationDate(Date.valueOf(installed));
      d.setType("USB");
      d.setLogicalName(logicalName);
      d.setNumberOfFiles(3);
      d.setAvailableMb(100);
      // 123456789012 is above the int maximum of 2147483647, so the check below shows the column
      // keeps the full value as a BigDecimal.
      d.setBytesStored(new BigDecimal("123456789012"));
      d.setCompleted((short) 0);
      return d;
   }

   @Test
   void diskRecords() throws Exception
   {
      NgasDiskDAO dao = new NgasDiskDAOSyb(StandInDatabase.URL, StandInDatabase.USER,
         StandInDatabase.PASSWORD, "ngas..ngas_disks", "ngas..ngas_files");
      dao.save(disk("D1", "USB-1", "2020-01-02"));
      dao.saveIfNotFound(disk("D2", "USB-2", "2021-03-04"));
      // D1 is already stored, so saveIfNotFound with that id throws; the stored row keeps USB-1,
      // as the next checks show.
      assertThrows(DAOException.class, () -> dao.saveIfNotFound(disk("D1", "USB-9", "2022-01-01")));

      assertEquals(2, dao.findAll().size());
      assertEquals("USB-1", dao.findByDiskId("D1").get(0).getLogicalName());
      assertEquals(new BigDecimal("123456789012"), dao.findByDiskId("D1").get(0).getBytesStored());
      assertEquals("D2", dao.findByLogicalName("USB-2").get(0).getDiskId());
      // D2 is both the disk saved last and the one with the later installation date, so this check
      // passes under either ordering.
      assertEquals("D2", dao.findLastEntry().getDiskId());

      StandInDatabase.sql("insert into ngas..ngas_files (disk_id, file_name, file_id, file_size) "
         + "values ('D1', 'a.fits', 'A', 10), ('D1', 'b.fits', 'B', 20), ('D2', 'c.fits', 'C', 30)");
      // Two of the three file rows are on D1.
      assertEquals(2, dao.findFilesByDiskId("D1").size());

      NgasDisk changed = disk("D1", "USB-1", "2020-01-02");
      changed.setMounted((short) 1);
      changed.setHostId("host1");
      // The same id with mounted and host id set; the findByDiskId calls after it read the new
      // values back.
      dao.update(changed);
      assertEquals("host1", dao.findByDiskId("D1").get(0).getHostId());
      assertEquals(1, dao.findByDiskId("D1").get(0).getMounted().intValue());

      dao.delete(changed);
      assertTrue(dao.findByDiskId("D1").isEmpty());
      assertEquals(1, dao.findAll().size());
   }
}
