/*
 * Builds a disk record by hand and stores it through the DAO if its id is not yet present. It then
 * prints the rows found under that id and deletes the record.
 */
package org.renvivel.util.dal.example;

import java.math.BigDecimal;
import java.sql.Date;

import org.apache.log4j.Logger;
import org.renvivel.util.dal.DAOException;
import org.renvivel.util.dal.NgasDisk;
import org.renvivel.util.dal.NgasDiskDAO;
import org.renvivel.util.dal.NgasDiskDAOSyb;

/**
 * Example: saves an NGAS disk record through NgasDiskDAOSyb, reads it back and deletes it again.
 * Arguments: [host:port [user password]], by default localhost:5432 renvivel renvivel, with the
 * tables of schema.sql (ngas..ngas_disks, ngas..ngas_files).
 */
public class NgasDiskExample
{
   static final Logger logger = Logger.getLogger(NgasDiskExample.class);

   private static final String classLogName = "NgasDiskExample";

   public static void main(String[] args) throws DAOException
   {
      String url = args.length > 0 ? args[0] : "localhost:5432";
      // User and password are read only when both are given, so with two arguments the second is
      // ignored and both defaults apply.
      String user = args.length > 2 ? args[1] : "renvivel";
      String password = args.length > 2 ? args[2] : "renvivel";
      // Table names use the database..table form.
      NgasDiskDAO dao = new NgasDiskDAOSyb(url, user, password, "ngas..ngas_disks", "ngas..ngas_files");

      NgasDisk disk = new NgasDisk();
      disk.setDiskId("EXAMPLE-DISK-1");
      disk.setArchive("ARCHIVE");
      disk.setInstallationDate(new Date(System.currentTimeMillis()));
      disk.setType("USB");
      disk.setLogicalName("USB-000001");
      disk.setNumberOfFiles(0);
      disk.setAvailableMb(500000);
      disk.setBytesStored(BigDecimal.ZERO);
      disk.setCompleted((short) 0);

      logger.info(classLogName + "::main() - saving disk " + disk.getDiskId());
      // main declares DAOException and catches nothing, so a failed save or find ends the run
      // before the delete.
      dao.saveIfNotFound(disk);
      for (NgasDisk found : dao.findByDiskId(disk.getDiskId()))
      {
         System.out.println(found);
      }
      dao.delete(disk);
   }
}
