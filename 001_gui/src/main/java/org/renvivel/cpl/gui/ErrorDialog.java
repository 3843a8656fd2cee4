package org.renvivel.cpl.gui;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Shows an error to the user in a modal dialog.
 */
public class ErrorDialog {

    /**
     * Shows a dialog with the error's message, or its class name when
     * it has no message.
     *
     * @param  error   the error
     * @param  title   the dialog title
     * @param  parent  the component the dialog belongs to
     */
    public static void showError( Throwable error, String title,
                                  Component parent ) {
        String msg = error.getMessage();
        JOptionPane.showMessageDialog( parent,
                                       msg == null ? error.toString() : msg,
                                       title, JOptionPane.ERROR_MESSAGE );
    }
}
