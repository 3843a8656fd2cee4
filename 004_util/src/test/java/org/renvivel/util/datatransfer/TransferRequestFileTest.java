/*
 * Tests TransferRequest files, which hold "KEY = value" lines between TRANSFER.REQUEST.BEGIN and
 * TRANSFER.REQUEST.END. Each keyword has a type fixed by a dictionary, and an optional validator
 * decides whether the request is complete. Requests are loaded, read by type, changed, saved to
 * another path and read again. Malformed files, unknown keywords and values of the wrong type
 * throw TransferRequestException.
 */
package org.renvivel.util.datatransfer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TransferRequestFileTest {

    @TempDir
    File root;

    /**
     * Wraps the body in the begin and end markers, with no newline after the end marker; the body
     * must end each of its lines with "\n".
     */
    private String write(String name, String body) throws Exception {
        File file = new File(root, name);
        Files.write(file.toPath(), ("TRANSFER.REQUEST.BEGIN\n" + body + "TRANSFER.REQUEST.END").getBytes());
        return file.getPath();
    }

    @Test
    void requestFileIsLoadedReadChangedSavedAndValidated() throws Exception {
        // The blank line between FILENAME and SIZE is accepted by the parser.
        String path = write("a.trq", "FILEID = FILE.001\nFILENAME = /data/a.fits\n\nSIZE = 1024\n"
                + "TRANSFER.PRIORITY = 3\n");
        TransferRequest request = new TransferRequest(path, new DefaultTransferRequestValidator());
        assertEquals("FILE.001", request.getPropertyAsString(TransferRequest.FILEID));
        assertEquals(Integer.valueOf(1024), request.getPropertyAsInt(TransferRequest.SIZE));
        assertEquals(Integer.valueOf(3), request.getPropertyAsInt(TransferRequest.TRANSFER_PRIORITY));
        // A keyword that is absent from the file reads as null, not as an error.
        assertNull(request.getPropertyAsString(TransferRequest.DESTDIR));

        request.setProperty(TransferRequest.DESTDIR, "/dest");
        request.setProperty(TransferRequest.TRANSFER_PRIORITY, 5);
        String copy = new File(root, "b.trq").getPath();
        // Saving to a new path also makes that path the request's file name.
        request.save(copy);
        assertEquals(copy, request.getRequestFilename());

        TransferRequest reread = new TransferRequest(copy);
        assertEquals("/dest", reread.getPropertyAsString(TransferRequest.DESTDIR));
        assertEquals(Integer.valueOf(5), reread.getPropertyAsInt(TransferRequest.TRANSFER_PRIORITY));
        assertEquals("/data/a.fits", reread.getPropertyAsString(TransferRequest.FILENAME));
        // The request read without a validator reports itself invalid; once the default validator
        // is set, the same complete request is valid.
        assertFalse(reread.isValid());
        reread.setValidator(new DefaultTransferRequestValidator());
        assertTrue(reread.isValid());
    }

    @Test
    void keywordsAreTypedByTheDictionary() throws Exception {
        // The file loads even though SIZE holds "12x". Reading or setting a keyword through the
        // accessor for the wrong type throws, and isValidProperty shows that the stored SIZE fails
        // its integer type.
        TransferRequest request = new TransferRequest(write("a.trq", "SIZE = 12x\nFILEID = F\n"));
        assertThrows(TransferRequestException.class, () -> request.getPropertyAsString(TransferRequest.SIZE));
        assertThrows(TransferRequestException.class, () -> request.getPropertyAsInt(TransferRequest.FILEID));
        assertThrows(TransferRequestException.class, () -> request.setProperty(TransferRequest.SIZE, "12"));
        // A keyword that is not in the dictionary cannot be set at all.
        assertThrows(TransferRequestException.class, () -> request.setProperty("COLOUR", "red"));
        assertFalse(request.isValidProperty(TransferRequest.SIZE));
        assertTrue(request.isValidProperty(TransferRequest.FILEID));
    }

    @Test
    void malformedOrIncompleteFilesAreRefused() throws Exception {
        String noSize = write("nosize.trq", "FILEID = F\nFILENAME = /data/a.fits\n");
        // With a validator, a file that lacks SIZE is refused while it loads.
        assertThrows(TransferRequestException.class,
                () -> new TransferRequest(noSize, new DefaultTransferRequestValidator()));

        File noEnd = new File(root, "noend.trq");
        Files.write(noEnd.toPath(), "TRANSFER.REQUEST.BEGIN\nFILEID = F\n".getBytes());
        assertThrows(TransferRequestException.class, () -> new TransferRequest(noEnd.getPath()));
        String noEquals = write("noeq.trq", "DESTDIR /dest\n");
        assertThrows(TransferRequestException.class, () -> new TransferRequest(noEquals));
        // An empty request is refused when saved.
        assertThrows(TransferRequestException.class, () -> new TransferRequest().save(noSize));
    }
}
