package org.renvivel.gasgano.example;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.renvivel.gasgano.gui.ClassificationRuleFileEditor;
import org.renvivel.gasgano.gui.DataPanel;
import org.renvivel.gasgano.properties.GasProp;

/**
 * Shows the library: the data settings panel on the default settings, and the
 * rule file editor on a copy of the sample rule file sample.rules. Closing the
 * panel's window ends the program.
 */
public class DataSettingsExample {

  public static void main( String[] args ) throws Exception {
    final GasProp settings = new GasProp();
    final File rules = File.createTempFile( "sample", ".rules" );
    rules.deleteOnExit();
    InputStream in = DataSettingsExample.class.getResourceAsStream( "sample.rules" );
    try {
      Files.copy( in, rules.toPath(), StandardCopyOption.REPLACE_EXISTING );
    } finally {
      in.close();
    }

    SwingUtilities.invokeAndWait( new Runnable() {
        public void run() {
          JFrame frame = new JFrame( "Data settings" );
          frame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
          frame.add( new DataPanel( settings ) );
          frame.pack();
          frame.setVisible( true );

          try {
            ClassificationRuleFileEditor editor =
              new ClassificationRuleFileEditor( rules.getPath() );
            editor.setLocation( frame.getX() + frame.getWidth(), frame.getY() );
            editor.setVisible( true );
          } catch ( Exception e ) {
            System.err.println( e.getMessage() );
          }
        }
      });
  }
}
