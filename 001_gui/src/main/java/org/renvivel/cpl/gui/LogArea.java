package org.renvivel.cpl.gui;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

/**
 * Read-only text area for log messages, each appended in one of the
 * named styles "message", "control", "error" and "command".
 */
public class LogArea extends JTextPane {

    /**
     * Constructs an empty log area with its four styles.
     */
    public LogArea() {
        setEditable( false );
        addStyle( "message", null );
        StyleConstants.setForeground( addStyle( "control", null ),
                                      Color.BLUE.darker() );
        StyleConstants.setForeground( addStyle( "error", null ), Color.RED );
        Style command = addStyle( "command", null );
        StyleConstants.setFontFamily( command, "Monospaced" );
        StyleConstants.setForeground( command, Color.GREEN.darker() );
    }

    /**
     * Shows some lines of the log however few it holds.
     */
    public Dimension getPreferredScrollableViewportSize() {
        return new Dimension( 500, 150 );
    }

    /**
     * Appends text at the end of the log in a given style.
     *
     * @param  text   the text to append
     * @param  style  the name of the style
     */
    public void append( String text, String style ) {
        Document doc = getDocument();
        try {
            doc.insertString( doc.getLength(), text, getStyle( style ) );
        }
        catch (BadLocationException e) {
            throw new IllegalStateException( e );
        }
    }

    /**
     * Appends text at the end of the log in the "message" style.
     *
     * @param  text  the text to append
     */
    public void appendMessage( String text ) {
        append( text, "message" );
    }

    /**
     * Removes all text from the log.
     */
    public void clear() {
        setText( "" );
    }
}
