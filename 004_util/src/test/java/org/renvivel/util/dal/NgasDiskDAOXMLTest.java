/*
 * Checks NgasDiskDAOXML, which keeps disk records in an XML file created by initFile. A new
 * NgasDiskDAOXML on the same path rereads what an earlier one wrote, so each check built on a
 * fresh instance proves the data reached the file. The cases cover save, find, update and delete,
 * the full digits of bytes_stored, a disk with no logical name, a failed write, and a file whose
 * disk entry lacks fields.
 */
package org.renvivel.util.dal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.sql.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NgasDiskDAOXMLTest {

	/**
	 * JUnit supplies a new empty directory for each test, so every disk.info starts fresh.
	 */
	@TempDir
	File root;

	private static NgasDisk disk(String id) {
		NgasDisk disk = new NgasDisk();
		disk.setDiskId(id);
		disk.setArchive("ARC");
		disk.setInstallationDate(Date.valueOf("2020-01-02"));
		disk.setType("USB");
		disk.setLogicalName("USB-000001");
		disk.setNumberOfFiles(3);
		disk.setAvailableMb(100);
		disk.setBytesStored(new BigDecimal("123456789"));
		disk.setCompleted((short) 0);
		return disk;
	}

	@Test
	void diskIsSavedFoundUpdatedAndDeleted() throws Exception {
		String file = new File(root, "disk.info").getPath();
		NgasDiskDAOXML.initFile(file);
		NgasDiskDAO dao = new NgasDiskDAOXML(file);
		assertTrue(dao.findAll().isEmpty());

		dao.save(disk("DISK-1"));
		// With DISK-1 already in the file, saving a second disk into it throws DAOException.
		assertThrows(DAOException.class, () -> dao.save(disk("DISK-2")));

		NgasDiskDAO reread = new NgasDiskDAOXML(file);
		NgasDisk loaded = reread.findByDiskId("DISK-1").get(0);
		assertEquals("DISK-1", reread.findByLogicalName("USB-000001").get(0).getDiskId());
		assertEquals(Date.valueOf("2020-01-02"), loaded.getInstallationDate());
		// compareTo ignores scale, so 123456789 read back as, for example, 123456789.0 still
		// passes, where equals would fail.
		assertEquals(0, new BigDecimal("123456789").compareTo(loaded.getBytesStored()));

		loaded.setNumberOfFiles(10);
		reread.update(loaded);
		assertEquals(Integer.valueOf(10), new NgasDiskDAOXML(file).findAll().get(0).getNumberOfFiles());

		// the caller names the disk by id, as update's callers do
		reread.delete(disk("DISK-1"));
		assertTrue(new NgasDiskDAOXML(file).findAll().isEmpty());
		assertThrows(DAOException.class, () -> reread.delete(disk("DISK-1")));
	}

	@Test
	void bytesStoredSetFromTextKeepsItsDigits() throws Exception {
		String file = new File(root, "disk.info").getPath();
		NgasDiskDAOXML.initFile(file);
		NgasDisk disk = disk("DISK-1");
		// Twenty digits exceed the long maximum of 9223372036854775807, which has nineteen. Both
		// the raw file text and the value read back must keep every digit.
		disk.setFieldFromString("bytes_stored", "12345678901234567890");
		new NgasDiskDAOXML(file).save(disk);
		String text = new String(Files.readAllBytes(new File(file).toPath()));
		assertTrue(text.contains("<bytes_stored>12345678901234567890</bytes_stored>"), text);
		assertEquals(new BigDecimal("12345678901234567890"),
				new NgasDiskDAOXML(file).findAll().get(0).getBytesStored());
	}

	@Test
	void diskWithoutLogicalNameIsSkippedAndFailedWritesAreReported() throws Exception {
		File file = new File(root, "disk.info");
		NgasDiskDAOXML.initFile(file.getPath());
		NgasDiskDAO dao = new NgasDiskDAOXML(file.getPath());
		NgasDisk unnamed = disk("DISK-1");
		unnamed.setLogicalName(null);
		dao.save(unnamed);
		// The disk without a name is saved, but a search by the logical name that disk otherwise
		// uses finds nothing.
		assertTrue(dao.findByLogicalName("USB-000001").isEmpty());

		// Replacing the file with a directory of the same name makes the next write fail, and
		// delete must report that as DAOException.
		assertTrue(file.delete() && file.mkdir());
		assertThrows(DAOException.class, () -> dao.delete(unnamed));
	}

	@Test
	void fileWithAnInvalidDiskIsRefused() throws Exception {
		File file = new File(root, "bad.info");
		// The only disk entry holds just disk_id and type. The constructor must refuse the file,
		// and its message must name the archive field.
		Files.write(file.toPath(), ("<Disks><Disk><disk_id>DISK-1</disk_id><type>USB</type>"
				+ "</Disk></Disks>").getBytes());
		DAOException e = assertThrows(DAOException.class, () -> new NgasDiskDAOXML(file.getPath()));
		assertTrue(e.getMessage().contains("archive"), e.getMessage());
	}
}
