/*
 * Checks how files are classified from their FITS headers and how the association service
 * registers them. The first test writes small FITS files plus one plain text file into a JUnit
 * temporary directory, classifies them in one call, and checks each node's frame and grouping
 * values by input position. The second test goes through the shared service instance. It checks
 * that a batch holding one missing file raises ServiceException and leaves the batch's readable
 * file unregistered, because addFiles classifies every file before it stores any.
 */
package org.renvivel.cpl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.renvivel.dfs.services.ServiceException;
import org.renvivel.dfs.services.data.AssociationService;
import org.renvivel.dfs.services.data.FileAssociationNode;

class AssociationTest {

    @TempDir
    File dir_;

    @Test
    void filesClassifiedFromFitsHeaders() throws Exception {
        // A PRO CATG card is expected to give the CALIB group with that category as tag, and the
        // OBS ID value "200" to become the only grouping value; the text after the slash is a FITS
        // comment and must not reach it.
        File product = TestFits.write( dir_, "p.fits",
                                       "HIERARCH PRO CATG = 'MASTER_BIAS'",
                                       "HIERARCH OBS ID = 200 / observation" );
        // The padded value 'BIAS    ' is expected to come back as the tag "BIAS", with trailing
        // blanks dropped, in the RAW group.
        File raw = TestFits.write( dir_, "r.fits",
                                   "HIERARCH DPR TYPE = 'BIAS    '" );
        // With neither PRO CATG nor DPR TYPE in the header, the file is expected to get no tag.
        File untagged = TestFits.write( dir_, "u.fits", "OBJECT  = 'M31'" );
        // A file that is not FITS is expected to still produce a node for its file with a null
        // tag, instead of failing the whole call.
        File text = new File( dir_, "t.txt" );
        Files.writeString( text.toPath(), "not FITS" );
        FileAssociationNode[] nodes = AssociationUtils.classifyFiles(
            Arrays.asList( product, raw, untagged, text ) );

        assertEquals( new Frame( product, "MASTER_BIAS", FrameGroup.CALIB ),
                      AssociationUtils.getFrameFromNode( nodes[ 0 ] ) );
        assertArrayEquals( new String[] { "200" }, nodes[ 0 ].getGrouping() );
        assertEquals( new Frame( raw, "BIAS", FrameGroup.RAW ),
                      AssociationUtils.getFrameFromNode( nodes[ 1 ] ) );
        // With no OBS ID card, the grouping holds one null entry rather than being empty.
        assertArrayEquals( new String[] { null }, nodes[ 1 ].getGrouping() );
        assertNull( AssociationUtils.getFrameFromNode( nodes[ 2 ] ).getTag() );
        assertEquals( text, nodes[ 3 ].getFile() );
        assertNull( nodes[ 3 ].getTag() );
    }

    @Test
    void productFilesRegistered() throws Exception {
        File product = TestFits.write( dir_, "p.fits",
                                       "HIERARCH PRO CATG = 'SUM_IMAGE'" );
        // The service is one instance for the whole JVM, so other tests may have registered files
        // already; the fresh temporary directory keeps these keys apart.
        AssociationService service = AssociationService.getInstance();
        service.addFiles( new File[] { product } );
        assertEquals( "SUM_IMAGE", service.getNode( product ).getTag() );

        // One unreadable file stops the whole batch.
        File other = TestFits.write( dir_, "q.fits",
                                     "HIERARCH PRO CATG = 'SUM_IMAGE'" );
        // The missing file is never written, so reading it inside addFiles fails with the
        // IOException that becomes ServiceException.
        File missing = new File( dir_, "missing.fits" );
        assertThrows( ServiceException.class,
                      () -> service.addFiles( new File[] { other, missing } ) );
        // The readable file came first in the batch and was classified, but nothing is stored
        // until every file has been read.
        assertNull( service.getNode( other ) );
    }
}
