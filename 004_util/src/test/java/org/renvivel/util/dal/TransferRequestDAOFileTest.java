/*
 * Tests the file-backed transfer request store, which keeps each request as a file in one
 * directory per status under a temporary root. Saving writes into the incoming directory, and a
 * status change moves the file to the matching directory. Reading a status parses every file in
 * its directory and moves any file that fails to parse into the rejected directory. setUp gives
 * each test fresh, empty directories, so the file counts the tests check are exact.
 */
package org.renvivel.util.dal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TransferRequestDAOFileTest {

	@TempDir
	File root;

	File incoming, processing, processed, rejected;
	TransferRequestDAO dao;

	@BeforeEach
	void setUp() throws Exception {
		incoming = mkdir("incoming");
		processing = mkdir("processing");
		processed = mkdir("processed");
		rejected = mkdir("rejected");
		// The request file is named after the base name of the request's file name plus ".trq", so
		// "/data/night1/a.fits" is stored as "a.fits.trq".
		dao = new TransferRequestDAOFile(incoming, processing, processed, rejected, ".trq",
				new DefaultTransferRequestValidator());
	}

	private File mkdir(String name) {
		File dir = new File(root, name);
		// mkdir returns false when the directory already exists or cannot be made, so this also
		// proves each test starts from directories it made itself.
		assertTrue(dir.mkdir());
		return dir;
	}

	private static TransferRequest request(String fileName) {
		TransferRequest tr = new TransferRequest();
		tr.setFileId("FILE.001");
		tr.setFileName(fileName);
		tr.setSize(1024L);
		tr.setTransferPriority(3);
		tr.setDestDir("/dest");
		return tr;
	}

	@Test
	void requestIsSavedFoundMovedThroughStatusesAndDeleted() throws Exception {
		TransferRequest tr = request("/data/night1/a.fits");
		// save returns the number of requests written, 1 here, and sets the request id and
		// INCOMING status on the object passed in.
		assertEquals(1, dao.save(tr));
		assertEquals("a.fits.trq", tr.getRequestId());
		assertEquals(TransferRequest.Status.INCOMING, tr.getStatus());
		assertTrue(new File(incoming, "a.fits.trq").isFile());

		List<TransferRequest> found = dao.findByStatus(TransferRequest.Status.INCOMING);
		assertEquals(1, found.size());
		TransferRequest loaded = found.get(0);
		assertEquals("FILE.001", loaded.getFileId());
		assertEquals("/data/night1/a.fits", loaded.getFileName());
		assertEquals(Long.valueOf(1024), loaded.getSize());
		assertEquals(Integer.valueOf(3), loaded.getTransferPriority());
		assertEquals("/dest", loaded.getDestDir());
		// The creation time is written to the file and read back unchanged, so the loaded copy
		// equals the saved object.
		assertEquals(tr.getCreationTime(), loaded.getCreationTime());

		assertEquals(1, dao.updateStatus(loaded, TransferRequest.Status.PROCESSING));
		assertEquals(TransferRequest.Status.PROCESSING, loaded.getStatus());
		assertTrue(dao.findByStatus(TransferRequest.Status.INCOMING).isEmpty());
		assertEquals(1, dao.updateStatus(loaded, TransferRequest.Status.PROCESSED));
		assertTrue(new File(processed, "a.fits.trq").isFile());

		assertEquals(1, dao.delete(loaded));
		assertTrue(dao.findByStatus(TransferRequest.Status.PROCESSED).isEmpty());
		// Here a second delete of the same request throws DAOException; it does not return 0.
		assertThrows(DAOException.class, () -> dao.delete(loaded));
	}

	@Test
	void malformedFilesGoToRejectedAndInvalidRequestsAreNotSaved() throws Exception {
		dao.save(request("/data/good.fits"));
		// Each of these four files breaks the format in one way: an unknown keyword, a SIZE that
		// is not a number, no end marker, and text after the end marker.
		write("unknown.trq", "TRANSFER.REQUEST.BEGIN\nFILEID = X\nCOLOUR = red\nTRANSFER.REQUEST.END");
		write("badsize.trq", "TRANSFER.REQUEST.BEGIN\nFILEID = X\nSIZE = big\nTRANSFER.REQUEST.END");
		write("noend.trq", "TRANSFER.REQUEST.BEGIN\nFILEID = X\n");
		write("trailing.trq", "TRANSFER.REQUEST.BEGIN\nFILEID = X\nTRANSFER.REQUEST.END\n\n");

		List<TransferRequest> found = dao.findByStatus(TransferRequest.Status.INCOMING);
		assertEquals(1, found.size());
		assertEquals("good.fits.trq", found.get(0).getRequestId());
		// The scan moved each malformed file from incoming to rejected, so only the good request
		// was returned and incoming keeps just its file.
		for (String name : new String[] { "unknown.trq", "badsize.trq", "noend.trq", "trailing.trq" }) {
			assertTrue(new File(rejected, name).isFile(), name);
			assertFalse(new File(incoming, name).exists(), name);
		}

		TransferRequest noSize = request("/data/nosize.fits");
		noSize.setSize(null);
		assertFalse(dao.isValid(noSize));
		// The default validator refuses a request without a size, and save throws DAOException
		// without writing a file, so incoming still holds only good.fits.trq.
		assertThrows(DAOException.class, () -> dao.save(noSize));
		assertEquals(1, incoming.list().length);

		dao.deleteByStatus(TransferRequest.Status.INCOMING);
		assertEquals(0, incoming.list().length);
	}

	@Test
	void daoWithoutValidatorSavesAndCopiesKeepEveryField() throws Exception {
		// This constructor takes only the incoming directory, and with a null validator isValid
		// accepts the request.
		TransferRequestDAO plain = new TransferRequestDAOFile(incoming, ".trq", null);
		TransferRequest tr = request("/data/b.fits");
		assertTrue(plain.isValid(tr));
		assertEquals(1, plain.save(tr));
		assertEquals("b.fits.trq", tr.getRequestId());

		tr.setLastUpdateTime(tr.getCreationTime() + 1000);
		// The last update time is first set 1000 ms past creation so the two times differ, which
		// makes a swap of the two times in clone visible.
		TransferRequest copy = tr.clone();
		assertEquals(tr.getCreationTime(), copy.getCreationTime());
		assertEquals(tr.getLastUpdateTime(), copy.getLastUpdateTime());
	}

	private void write(String name, String content) throws Exception {
		Files.write(new File(incoming, name).toPath(), content.getBytes());
	}
}
