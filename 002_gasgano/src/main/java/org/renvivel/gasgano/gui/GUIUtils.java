package org.renvivel.gasgano.gui;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Message dialogs shown to the user.
 */
public class GUIUtils {

  /**
   * Shows a message and waits until the user closes it.
   *
   * @param parent the component the dialog is placed over, or null.
   * @param message the message.
   */
  public static void userMessage( Component parent, String message ) {
    JOptionPane.showMessageDialog( parent, message, "Message",
                                   JOptionPane.INFORMATION_MESSAGE );
  }

  /**
   * Shows an error and waits until the user closes it.
   *
   * @param parent the component the dialog is placed over, or null.
   * @param message the error message.
   */
  public static void userError( Component parent, String message ) {
    JOptionPane.showMessageDialog( parent, message, "Error",
                                   JOptionPane.ERROR_MESSAGE );
  }
}
