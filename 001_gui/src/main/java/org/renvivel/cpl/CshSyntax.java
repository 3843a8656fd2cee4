package org.renvivel.cpl;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * C shell script syntax. The commands a request needs are written as in
 * the Bourne shell; only the interpreter and the file names differ.
 */
public class CshSyntax extends BourneSyntax {

    public String getHeader() {
        return "#!/bin/csh -f\n";
    }

    public FileFilter getFileFilter() {
        return new FileNameExtensionFilter( "C shell scripts", "csh" );
    }
}
