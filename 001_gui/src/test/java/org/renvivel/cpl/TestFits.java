/*
 * Builds minimal FITS files as plain bytes. Every card is padded to 80 characters and the header
 * to a 2880-byte block, followed by one zero-filled data block. The five fixed cards declare a 2
 * by 2 image of 32-bit floats; the caller's cards follow them, then END.
 */
package org.renvivel.cpl;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Writes small FITS files for the tests: a 2x2 image of zeros whose header
 * holds the given cards.
 */
public class TestFits {

    /**
     * Each card must be at most 80 characters, because %-80s pads shorter text but never cuts
     * longer text, and the card layout would shift.
     */
    public static File write( File dir, String name, String... cards )
            throws IOException {
        StringBuilder h = new StringBuilder();
        String[] fixed = { "SIMPLE  =                    T",
                           "BITPIX  =                  -32",
                           "NAXIS   =                    2",
                           "NAXIS1  =                    2",
                           "NAXIS2  =                    2" };
        for (String c : fixed) {
            h.append( String.format( "%-80s", c ) );
        }
        for (String c : cards) {
            h.append( String.format( "%-80s", c ) );
        }
        h.append( String.format( "%-80s", "END" ) );
        // For example, five fixed cards plus two given cards plus END make 640 characters, padded
        // with spaces up to 2880.
        while (h.length() % 2880 != 0) {
            h.append( ' ' );
        }
        byte[] head = h.toString().getBytes( StandardCharsets.US_ASCII );
        // The image needs only 16 bytes (4 pixels of 4 bytes), but FITS data also comes in
        // 2880-byte blocks, so one whole zero block is appended. Zero bytes read as 0.0 pixels.
        byte[] all = new byte[ head.length + 2880 ];
        System.arraycopy( head, 0, all, 0, head.length );
        File file = new File( dir, name );
        Files.write( file.toPath(), all );
        return file;
    }
}
