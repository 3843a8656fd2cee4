package org.renvivel.cpl.gui;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Arrow icons of the recipe window, read from the images folder beside
 * this class.  The images are blank placeholders of the arrows' sizes.
 */
public class Icons {

    /** Arrow pointing south then east. */
    public static final Icon ARROW_SE = load( "arrow_se.png" );
    /** Arrow pointing east then south. */
    public static final Icon ARROW_ES = load( "arrow_es.png" );
    /** Long arrow pointing east then south. */
    public static final Icon ARROW_EES = load( "arrow_ees.png" );
    /** Arrow pointing south. */
    public static final Icon ARROW_S = load( "arrow_s.png" );

    private static Icon load( String name ) {
        return new ImageIcon( Icons.class.getResource( "images/" + name ) );
    }
}
