/*
 * Checks that a request survives writing to XML and reading back, that bad XML is refused, that
 * frames are selected by group, and that a copied request owns its frames and parameters. The
 * round trip writes into a byte array and reads it back through a Request constructor that also
 * takes a LibraryLoader. The recipe named in the XML is loaded again through that loader.
 * Recipe-based tests need the esorex on the PATH that serves img_sum.
 */
package org.renvivel.cpl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.renvivel.cpl.jni.LibraryLoader;

class RequestTest {

    private final LibraryLoader loader_ = new LibraryLoader();

    /**
     * Writes the request to memory and parses those bytes at once, so the test never touches the
     * file system; the loader may be null.
     */
    private static Request readBack( Request req, LibraryLoader loader )
            throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        req.write( out );
        return new Request( new ByteArrayInputStream( out.toByteArray() ),
                            loader );
    }

    /**
     * Builds a fresh list on each call, so a test that changes one list cannot affect a later
     * expected value. The order RAW, CALIB, RAW lets the test check that group selection keeps
     * order across a gap.
     */
    private static MarkedFrameList frames() {
        MarkedFrameList frames = new MarkedFrameList();
        frames.add( new Frame( new File( "/d/a.fits" ), "BIAS", FrameGroup.RAW ) );
        frames.add( new Frame( new File( "/d/m.fits" ), "MASTER_BIAS",
                               FrameGroup.CALIB ) );
        frames.add( new Frame( new File( "/d/b.fits" ), "BIAS", FrameGroup.RAW ) );
        return frames;
    }

    @Test
    void writtenToXmlAndReadBack() throws Exception {
        Recipe recipe = loader_.loadRecipe( "img_sum" );
        Parameter[] params = recipe.getParameters();
        // Only scale is changed, so after the round trip delay must still hold its esorex default
        // "0".
        params[ 0 ].setValue( "2.5" );
        Request req = new Request( recipe, params, frames(), new File( "/p" ),
                                   new NamingScheme( "run1" ) );
        Request back = readBack( req, loader_ );
        assertEquals( recipe, back.getRecipe() );
        assertEquals( "2.5", back.getParameters()[ 0 ].getValue() );
        assertEquals( "0", back.getParameters()[ 1 ].getValue() );
        assertEquals( frames(), back.getInputFrames() );
        assertEquals( new File( "/p" ), back.getProductRoot() );
        assertEquals( "run1", back.getNamingScheme().getPrefix() );

        // Items left out stay out.
        Request bare = readBack( new Request( recipe, null, null, null, null ),
                                 loader_ );
        assertEquals( recipe, bare.getRecipe() );
        assertNull( bare.getParameters() );
        assertNull( bare.getInputFrames() );
        assertNull( bare.getProductRoot() );
        assertNull( bare.getNamingScheme() );
        // With no recipe written and no loader to read one, the parameters are expected back as
        // null even though they were written. The frames, which need no recipe, still come back,
        // all three of them.
        Request noRecipe =
            readBack( new Request( null, params, frames(), null, null ), null );
        assertNull( noRecipe.getRecipe() );
        assertNull( noRecipe.getParameters() );
        assertEquals( 3, noRecipe.getInputFrames().size() );
    }

    @Test
    void unreadableRequestsRefused() throws Exception {
        String head = "<request><recipe name=\"img_sum\"/><parameters>";
        // The parameter name is valid, but "big" is not a number for the scale, so the value check
        // refuses it.
        assertThrows( ParameterValueException.class, () -> read(
            head + "<parameter name=\"img_sum.scale\">big</parameter>"
                 + "</parameters></request>" ) );
        // img_sum has no parameter called size, so the request is refused as a whole.
        assertThrows( CPLException.class, () -> read(
            head + "<parameter name=\"img_sum.size\">1</parameter>"
                 + "</parameters></request>" ) );
        // A frame whose group attribute reads SCIENCE is expected to be refused.
        assertThrows( CPLException.class, () -> read( "<request><frames>"
            + "<frame group=\"SCIENCE\">/a.fits</frame></frames></request>" ) );
        assertThrows( CPLException.class, () -> read( "no xml" ) );
    }

    private Request read( String xml ) throws Exception {
        return new Request( new ByteArrayInputStream(
                                xml.getBytes( StandardCharsets.UTF_8 ) ),
                            loader_ );
    }

    @Test
    void framesSelectedByGroup() {
        // Of the three frames, the two RAW ones are expected in their original order, a before b.
        FrameList raw = frames().selectByGroup( FrameGroup.RAW );
        assertEquals( 2, raw.size() );
        assertEquals( new File( "/d/a.fits" ), raw.get( 0 ).getFile() );
        assertEquals( new File( "/d/b.fits" ), raw.get( 1 ).getFile() );
        assertEquals( "MASTER_BIAS", frames().selectByGroup( FrameGroup.CALIB )
                                             .get( 0 ).getTag() );
        // A group with no frames gives an empty list, not null.
        assertEquals( 0, frames().selectByGroup( FrameGroup.PRODUCT ).size() );
    }

    @Test
    void copyHasItsOwnFramesAndParameters() throws Exception {
        Recipe recipe = loader_.loadRecipe( "img_sum" );
        // The request holds the recipe's own parameter array. The original must keep the default
        // "1.0" after the copy is edited, which shows that the copy made its own Parameter
        // objects.
        Request req = new Request( recipe, recipe.getParameters(), frames(),
                                   null, null );
        Request copy = new Request( req );
        copy.getInputFrames().clear();
        copy.getParameters()[ 0 ].setValue( "7" );
        assertEquals( 3, req.getInputFrames().size() );
        assertEquals( "1.0", req.getParameters()[ 0 ].getValue() );
    }
}
