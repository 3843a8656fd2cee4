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
import java.util.LinkedHashMap;
import java.util.Map;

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
        return new FitsFile(filename, getHeaderValue(readHeader(new File(filename)), CATEGORY_KEYWORD));
    }

    /**
     * The value of the first header keyword that is the key or ends in it (after a HIERARCH
     * prefix, say); null if there is none.
     */
    public static String getHeaderValue(Map<String, String> header, String key) {
        for (Map.Entry<String, String> entry : header.entrySet()) {
            if (entry.getKey().equals(key) || entry.getKey().endsWith(" " + key)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Reads the keywords and values of a primary FITS header: 80-character cards up to the END
     * card. String values lose their quotes, other values their comments.
     */
    public static Map<String, String> readHeader(File file) throws IOException {
        Map<String, String> header = new LinkedHashMap<String, String>();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[80];
            while (true) {
                if (in.readNBytes(buf, 0, 80) < 80) {
                    throw new IOException("no FITS header: " + file);
                }
                String card = new String(buf, StandardCharsets.US_ASCII);
                if (header.isEmpty() && !card.startsWith("SIMPLE  =")) {
                    throw new IOException("no FITS header: " + file);
                }
                if (card.startsWith("END ")) {
                    return header;
                }
                int eq = card.indexOf('=');
                if (eq > 0) {
                    String value = card.substring(eq + 1).trim();
                    if (value.startsWith("'")) {
                        value = value.substring(1, value.indexOf('\'', 1)).trim();
                    } else if (value.indexOf('/') >= 0) {
                        value = value.substring(0, value.indexOf('/')).trim();
                    }
                    header.put(card.substring(0, eq).trim(), value);
                }
            }
        }
    }
}
