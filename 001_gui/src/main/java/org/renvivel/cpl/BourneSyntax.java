package org.renvivel.cpl;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Bourne shell script syntax.
 */
public class BourneSyntax extends ScriptSyntax {

    public String getHeader() {
        return "#!/bin/sh\n";
    }

    public FileFilter getFileFilter() {
        return new FileNameExtensionFilter( "Bourne shell scripts", "sh" );
    }

    public String writeFile( String path, String text ) {
        return "cat > " + quote( path ) + " << 'EOF'\n" + text + "EOF\n";
    }

    public String command( String[] args ) {
        StringBuffer sbuf = new StringBuffer();
        for (int i = 0; i < args.length; i++) {
            sbuf.append( i == 0 ? "" : " " ).append( quote( args[ i ] ) );
        }
        return sbuf.append( "\n" ).toString();
    }

    /**
     * Quotes a word for the shell, unless it holds only characters
     * that the shell takes as they are.
     */
    protected String quote( String word ) {
        if (word.matches( "[A-Za-z0-9_./=:,+@%-]+" )) {
            return word;
        }
        return "'" + word.replace( "'", "'\\''" ) + "'";
    }
}
