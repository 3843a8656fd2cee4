/*
 * Builds one img_sum request on two raw images and writes its script in Bourne, csh and Perl
 * syntax through CommandSequence. It then compares each text with the product root replaced by
 * "R". For sh and perl, the script is also run from the product root; the test expects exit status
 * 0 and a sum_image.fits product. The csh script is only compared as text, so no csh interpreter
 * is needed.
 */
package org.renvivel.cpl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.renvivel.cpl.jni.LibraryLoader;

class ScriptTest {

    @TempDir
    Path tmp_;

    /**
     * Writes the script of a request on two input images in a syntax and,
     * given an interpreter, runs it with the stand-in esorex.
     */
    private String script( ScriptSyntax syntax, String dir, String interpreter )
            throws Exception {
        // Each syntax works in its own subdirectory of the temporary directory, so products and
        // .sof or .rc files from one run cannot satisfy another's checks.
        File root = tmp_.resolve( dir ).toFile();
        root.mkdir();
        MarkedFrameList frames = new MarkedFrameList();
        frames.add( new Frame( TestFits.write( root, "a.fits" ), "IMG",
                               FrameGroup.RAW ) );
        frames.add( new Frame( TestFits.write( root, "b.fits" ), "IMG",
                               FrameGroup.RAW ) );
        Recipe recipe = new LibraryLoader().loadRecipe( "img_sum" );
        Parameter[] params = recipe.getParameters();
        // Setting scale to 2.0 shows up in the .rc text, while delay keeps its default 0.
        params[ 0 ].setValue( "2.0" );
        Request req = new Request( recipe, params, frames, root,
                                   new NamingScheme( "run" ) );
        CommandSequence seq = new CommandSequence( syntax );
        req.appendToScript( seq );
        // The temporary path changes from run to run, so it is replaced before comparison. The
        // script that runs still holds the real path.
        String text = seq.getBuffer().toString().replace( root.getPath(), "R" );
        if (interpreter != null) {
            File file = new File( root, "run" );
            Files.writeString( file.toPath(), seq.getBuffer() );
            // inheritIO sends esorex's output to the test's own console, and the working directory
            // is the product root, where sum_image.fits is looked for.
            Process proc = new ProcessBuilder( interpreter, file.getPath() )
                          .directory( root ).inheritIO().start();
            assertEquals( 0, proc.waitFor() );
            assertTrue( new File( root, "sum_image.fits" ).isFile() );
        }
        return text;
    }

    @Test
    void scriptOfRequestInEachSyntax() throws Exception {
        String sh = script( new BourneSyntax(), "sh", "sh" );
        // The expected script writes the .sof with one "path tag" line per frame, writes the .rc
        // with one name=value line per parameter in recipe order, and calls esorex with the
        // prefix, output directory and config before the recipe name and .sof.
        assertEquals( "#!/bin/sh\n"
            + "# Request: img_sum\n"
            + "cat > R/img_sum.sof << 'EOF'\nR/a.fits IMG\nR/b.fits IMG\nEOF\n"
            + "cat > R/img_sum.rc << 'EOF'\n"
            + "img_sum.scale=2.0\nimg_sum.delay=0\nEOF\n"
            + "esorex --output-prefix=run --output-dir=R"
            + " --recipe-config=R/img_sum.rc img_sum R/img_sum.sof\n", sh );

        String csh = script( new CshSyntax(), "csh", null );
        // The csh script is expected to match the sh one line for line after the first line.
        assertEquals( "#!/bin/csh -f\n" + sh.substring( "#!/bin/sh\n".length() ),
                      csh );

        String pl = script( new PerlSyntax(), "pl", "perl" );
        // Only the head and tail of the Perl script are pinned down; the .rc writing in between is
        // not compared.
        assertTrue( pl.startsWith( "#!/usr/bin/perl\n# Request: img_sum\n"
            + "open( FH, '>', 'R/img_sum.sof' ) or die \"$!\\n\";\n"
            + "print FH 'R/a.fits IMG\nR/b.fits IMG\n';\nclose( FH );\n" ),
            pl );
        assertTrue( pl.endsWith( "system( 'esorex', '--output-prefix=run', "
            + "'--output-dir=R', '--recipe-config=R/img_sum.rc', 'img_sum', "
            + "'R/img_sum.sof' );\n" ), pl );

        // The cast relies on the Perl sequence's file filter being a FileNameExtensionFilter whose
        // first extension is "pl".
        assertEquals( "pl", ((javax.swing.filechooser.FileNameExtensionFilter)
            new CommandSequence( new PerlSyntax() ).getFileFilter() )
            .getExtensions()[ 0 ] );
    }
}
