/*
 * Runs each data transfer command with real shell tools on a file in a temporary directory. It
 * checks how placeholders such as $FILENAME, $DIR, $HOST, $PORT, $USER, $FILEID, $FILEVERSION,
 * $PACKAGE and $DBTABLE are replaced, and that exit status, output and errors are reported.
 * Commands built with a timeout run through execute and throw TimeoutException when the time runs
 * out. LoadDBTableCommand has no timeout; it runs through exec and reports errors through
 * getError.
 */
package org.renvivel.util.datatransfer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.math.BigInteger;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.TimeoutException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataTransferCommandsTest {

    @TempDir
    File root;

    File data;
    byte[] content = "some observation data\n".getBytes();

    @BeforeEach
    void setUp() throws Exception {
        data = new File(root, "a.fits");
        Files.write(data.toPath(), content);
    }

    @Test
    void fileCopyCommandCopiesToTheUrlDirectory() throws Exception {
        File dest = new File(root, "dest");
        assertTrue(dest.mkdir());
        // $DIR is taken from the URL's path and $HOST from its host, so with user "ops", file id
        // "FILE.001" and version "2" the copy lands at dest/ops-FILE.001.2.
        FileCopyCommand copy = new FileCopyCommand("cp $FILENAME $DIR/$USER-$FILEID.$FILEVERSION",
                data.getPath(), "FILE.001", "2", "ops", new URL("http://copyhost.example" + dest.getPath()), 30);
        assertEquals(0, copy.execute());
        assertArrayEquals(content, Files.readAllBytes(new File(dest, "ops-FILE.001.2").toPath()));

        // With a port in the URL, $PORT becomes 8080 and $DIR becomes "/tmp", and echo prints each
        // substitution so it can be checked.
        FileCopyCommand hostPort = new FileCopyCommand("echo $HOST $PORT $DIR $FILENAME",
                "a.fits", new URL("http://copyhost.example:8080/tmp"), 30);
        assertEquals(0, hostPort.execute());
        assertEquals("copyhost.example 8080 /tmp a.fits", hostPort.getStandardOutputString().trim());
    }

    @Test
    void checksumCommandReportsTheChecksum() throws Exception {
        ChecksumCommand checksum = new ChecksumCommand("md5sum $FILENAME", data.getPath(), 30);
        assertEquals(0, checksum.execute());
        // Formats the MD5 digest as 32 lowercase hex digits with leading zeros kept, which is what
        // md5sum prints at the start of its line.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(content)));
        assertTrue(checksum.getStandardOutputString().startsWith(md5), checksum.getStandardOutputString());
    }

    @Test
    void unpackCommandUnpacksIntoTheDirectory() throws Exception {
        File pkg = new File(root, "pkg.tar");
        // The archive holding a.fits is made with tar itself, so unpacking it must give back the
        // same bytes.
        assertEquals(0, new ProcessBuilder("tar", "-cf", pkg.getPath(), "-C", root.getPath(), "a.fits")
                .start().waitFor());
        File dir = new File(root, "unpacked");
        assertTrue(dir.mkdir());
        UnpackCommand unpack = new UnpackCommand("tar -xf $PACKAGE -C $DIR", dir.getPath(), pkg.getPath(), 30);
        assertEquals(0, unpack.execute());
        assertArrayEquals(content, Files.readAllBytes(new File(dir, "a.fits").toPath()));
    }

    @Test
    void loadDBTableCommandRunsTheLoader() throws Exception {
        File table = new File(root, "table.dat");
        // getCommand returns the line after substitution, with $FILENAME and $DBTABLE replaced by
        // the two paths.
        LoadDBTableCommand load = new LoadDBTableCommand("cp $FILENAME $DBTABLE", data.getPath(), table.getPath());
        assertEquals("cp " + data.getPath() + " " + table.getPath(), load.getCommand());
        assertEquals(0, load.exec());
        assertArrayEquals(content, Files.readAllBytes(table.toPath()));

        LoadDBTableCommand missing = new LoadDBTableCommand("cp $FILENAME $DBTABLE", "/nonexistent/f", table.getPath());
        // cp of a missing source exits with a non-zero status, and its message reaches getError.
        assertNotEquals(0, missing.exec());
        assertFalse(missing.getError().isEmpty());
    }

    @Test
    void windowsPathsAreSubstitutedAsGiven() throws Exception {
        // Backslashes in Windows paths are kept as given and are not read as escape characters
        // during substitution.
        FileCopyCommand copy = new FileCopyCommand("copy $FILENAME $HOST:$DIR", "C:\\data\\a.fits",
                new URL("http://copyhost.example/dest"), 30);
        assertEquals("copy C:\\data\\a.fits copyhost.example:/dest", copy.getCommandLine());
        LoadDBTableCommand load = new LoadDBTableCommand("load $FILENAME $DBTABLE", "C:\\data\\t.dat", "obs");
        assertEquals("load C:\\data\\t.dat obs", load.getCommand());
    }

    @Test
    void failingOrHangingCommandsAreReported() throws Exception {
        ChecksumCommand missing = new ChecksumCommand("md5sum $FILENAME", new File(root, "none").getPath(), 30);
        assertNotEquals(0, missing.execute());
        assertFalse(missing.getStandardErrorString().isEmpty());

        // The line becomes "sleep 20 1", which outlasts the 1-second timeout; the elapsed-time
        // check shows that execute gave up at the timeout rather than after the sleep.
        ChecksumCommand hanging = new ChecksumCommand("sleep 20 $FILENAME", "1", 1);
        long start = System.currentTimeMillis();
        assertThrows(TimeoutException.class, hanging::execute);
        assertTrue(System.currentTimeMillis() - start < 10000);
    }
}
