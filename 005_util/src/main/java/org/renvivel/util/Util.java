package org.renvivel.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.renvivel.domain.FitsFile;

/**
 * Helpers for EsorexInvoker: run names, directories, the "latest" link and products.
 */
public class Util {

    /** Header keyword, after any HIERARCH prefix, that holds a product's category. */
    private static final String CATEGORY_KEYWORD = "PRO CATG";

    private static long lastStamp = 0;

    /**
     * Names a run after its start time, to the millisecond; a run started in the same
     * millisecond as the one before is named one millisecond later, so names stay unique and
     * sort in time order.
     */
    public static synchronized String formatDate(Date date) {
        lastStamp = Math.max(date.getTime(), lastStamp + 1);
        return new SimpleDateFormat("yyyy-MM-dd'T'HH-mm-ss.SSS").format(new Date(lastStamp));
    }

    public static void createDir(String dirname) throws ReflexException {
        File dir = new File(dirname);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new ReflexException("Unable to create directory " + dirname);
        }
    }

    /**
     * Points the link named linkName beside dir at dir, replacing an earlier link.
     */
    public static void createLinkToDir(File dir, String linkName) throws ReflexException {
        Path link = Paths.get(dir.getAbsoluteFile().getParent(), linkName);
        try {
            Files.deleteIfExists(link);
            Files.createSymbolicLink(link, Paths.get(dir.getName()));
        } catch (IOException e) {
            throw new ReflexException("Unable to link " + link + " to " + dir + ": " + e.getMessage());
        }
    }

    /**
     * A product file, its category read from its FITS header.
     */
    public static FitsFile fromFilename(String filename) throws IOException {
        String category = null;
        try (InputStream in = new FileInputStream(filename)) {
            byte[] card = new byte[80];
            // The primary header is a run of 80-character cards up to the END card.
            while (in.readNBytes(card, 0, 80) == 80) {
                String s = new String(card, StandardCharsets.US_ASCII);
                if (s.startsWith("END ")) {
                    break;
                }
                int eq = s.indexOf('=');
                if (eq > 0 && s.substring(0, eq).trim().endsWith(CATEGORY_KEYWORD)) {
                    String value = s.substring(eq + 1).trim();
                    category = value.startsWith("'") ? value.substring(1, value.indexOf('\'', 1)).trim() : value;
                }
            }
        }
        return new FitsFile(filename, category);
    }
}
