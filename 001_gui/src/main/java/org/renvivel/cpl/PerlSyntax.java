/*
 * Builds Perl script text: a perl interpreter line, a file written with open, print and close, and
 * commands run through system with one argument per list item. Every path, text and argument
 * passes through quote.
 */
package org.renvivel.cpl;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Perl script syntax.
 */
public class PerlSyntax extends ScriptSyntax {

    public String getHeader() {
        return "#!/usr/bin/perl\n";
    }

    public FileFilter getFileFilter() {
        return new FileNameExtensionFilter( "Perl scripts", "pl" );
    }

    public String writeFile( String path, String text ) {
        return "open( FH, '>', " + quote( path ) + " ) or die \"$!\\n\";\n"
             + "print FH " + quote( text ) + ";\n"
             + "close( FH );\n";
    }

    public String command( String[] args ) {
        StringBuffer sbuf = new StringBuffer( "system( " );
        for (int i = 0; i < args.length; i++) {
            sbuf.append( i == 0 ? "" : ", " ).append( quote( args[ i ] ) );
        }
        return sbuf.append( " );\n" ).toString();
    }

    /**
     * Quotes a string as a Perl single-quoted literal.
     */
    private static String quote( String text ) {
        // Backslashes are doubled before quotes are escaped; the other order would double the
        // backslash added before each quote. For example, it's becomes 'it\'s'.
        return "'" + text.replace( "\\", "\\\\" ).replace( "'", "\\'" ) + "'";
    }
}
