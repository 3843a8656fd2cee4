package org.renvivel.gasgano.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A tab of the property editor: it edits part of the settings.
 */
public abstract class PropertyEditorSubPanel extends JPanel {

  /**
   * Writes the edited values back into the settings.
   *
   * @return null, or the message telling what could not be saved.
   */
  public abstract String saveProperties();

  /**
   * Tells whether the saved changes need a restart.
   *
   * @return 0 if the changes take effect without a restart.
   */
  public abstract int restartRequired();

  /**
   * Puts a text field next to a button that opens a chooser and writes the
   * chosen path into the field.
   *
   * @param field the text field holding the path.
   * @param mode the chooser mode: JFileChooser.FILES_ONLY (0) or
   *             JFileChooser.DIRECTORIES_ONLY (1).
   * @return the field with its button.
   */
  protected Component setupFileChooserPanel( final JTextField field,
                                             final int mode ) {
    final JPanel panel = new JPanel( new BorderLayout() );
    JButton browse = new JButton( "Browse..." );

    browse.addActionListener( new ActionListener() {
        public void actionPerformed( ActionEvent e ) {
          JFileChooser chooser = new JFileChooser( field.getText() );
          chooser.setFileSelectionMode( mode );
          if ( chooser.showOpenDialog( panel ) == JFileChooser.APPROVE_OPTION ) {
            field.setText( chooser.getSelectedFile().getPath() );
          }
        }
      });

    panel.add( field, BorderLayout.CENTER );
    panel.add( browse, BorderLayout.EAST );
    return panel;
  }
}
