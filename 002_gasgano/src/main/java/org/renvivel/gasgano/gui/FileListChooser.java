/*
 * A titled panel holding a five-row list of paths, with Add and Remove buttons stacked at its
 * right. Add opens a multi-selection chooser for files and directories and appends each chosen
 * path. Remove deletes the selected rows. setFileList and getFileList move the whole list in and
 * out as a Vector, and the list model is the one state these methods and the buttons share.
 */
package org.renvivel.gasgano.gui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

/**
 * A panel listing data files and directories, with buttons to add and remove
 * entries.
 */
public class FileListChooser extends JPanel {

  /**
   * Holds the entries as given: path strings from Add, or whatever objects setFileList received.
   */
  private final DefaultListModel listModel = new DefaultListModel();
  private final JList list = new JList( listModel );

  public FileListChooser() {
    super( new BorderLayout( 5, 5 ) );
    setBorder( new TitledBorder( "Data files and directories" ) );
    list.setVisibleRowCount( 5 );

    JButton addButton = new JButton( "Add..." );
    addButton.addActionListener( new ActionListener() {
        public void actionPerformed( ActionEvent e ) {
          JFileChooser chooser = new JFileChooser();
          chooser.setFileSelectionMode( JFileChooser.FILES_AND_DIRECTORIES );
          chooser.setMultiSelectionEnabled( true );
          // Cancelling leaves the list as it was. Duplicates are not checked, so a path already
          // listed is appended again.
          if ( chooser.showOpenDialog( FileListChooser.this ) == JFileChooser.APPROVE_OPTION ) {
            for ( File f : chooser.getSelectedFiles() ) {
              listModel.addElement( f.getPath() );
            }
          }
        }
      });

    JButton removeButton = new JButton( "Remove" );
    removeButton.addActionListener( new ActionListener() {
        public void actionPerformed( ActionEvent e ) {
          int[] selected = list.getSelectedIndices();
          // Removes from the highest index down, because getSelectedIndices returns indices in
          // ascending order. With rows {1, 3} selected, removing row 1 first would shift old row 3
          // to index 2, and remove(3) would drop the wrong row or throw.
          for ( int i = selected.length - 1; i >= 0; i-- ) {
            listModel.remove( selected[i] );
          }
        }
      });

    JPanel buttons = new JPanel( new GridLayout( 2, 1 ) );
    buttons.add( addButton );
    buttons.add( removeButton );
    // The buttons sit in the NORTH of this panel, so they keep their preferred height instead of
    // stretching along the list.
    JPanel east = new JPanel( new BorderLayout() );
    east.add( buttons, BorderLayout.NORTH );

    add( new JScrollPane( list ), BorderLayout.CENTER );
    add( east, BorderLayout.EAST );
  }

  /**
   * Replaces the listed entries.
   *
   * @param files the paths of the files and directories.
   */
  public void setFileList( Vector files ) {
    // Clears the list first, so the panel ends up holding exactly the given entries, in their
    // order.
    listModel.clear();
    for ( Object f : files ) {
      listModel.addElement( f );
    }
  }

  /**
   * @return the paths listed, in their order.
   */
  public Vector getFileList() {
    // Returns a fresh Vector, so changing it does not change the panel.
    return new Vector( Arrays.asList( listModel.toArray() ) );
  }
}
