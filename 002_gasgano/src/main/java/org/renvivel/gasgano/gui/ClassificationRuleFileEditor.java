package org.renvivel.gasgano.gui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Element;

import org.renvivel.gasgano.datamodel.filesystem.DFSDataModel;
import org.renvivel.oca.parser.ParseException;

/**
 * A dialog for editing classification rule files.
 * <br>
 */
public class ClassificationRuleFileEditor
    extends JDialog
    implements ActionListener {

  //-------- Private Constants --------

  private static final String ACTION_SAVE = "save";
  private static final String ACTION_CLOSE = "close";

  //-------------- Instance variables --------------------------------------

  /** The text edit area */
  private final JTextArea textArea;

  /** The scrollable text edit area */
  private final JScrollPane scrollableTextArea;

  /** The save button */
  private final JButton saveButton;

  /** The close button */
  private final JButton closeButton;

  /** The caret position indicator label */
  private final JLabel caretCoords;

  /** The rule file name */
  private final String ruleFile;

  /** The dialog title */
  private final String title;

  /** True if the text have been edited */
  private boolean edited = false;

  /** True if the rule file was changed and saved */
  private boolean ruleFileChanged = false;


  /**
   * Instantiates a new rule file editor.
   *
   * @param ruleFile the rule file name.
   */
  public ClassificationRuleFileEditor( String ruleFile ) throws Exception {
    String fileContent = null;

    title = "Rule File Editor - " + ruleFile;
    this.ruleFile = ruleFile;
    setTitle( title );


    // Load the rule file
    try {
      fileContent = loadFile( ruleFile );
    } catch ( Exception e ) {
      throw new Exception( "Unable to load rule file [" + ruleFile + "]: "
                           + e.getMessage() );
    }

    // Add the handler for window closing
    this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    // Closing is set to do nothing, so the window close button goes through saveAndExit. The
    // dialog is disposed only when that returns true.
    this.addWindowListener(new WindowAdapter(){
        public void windowClosing(WindowEvent e){
          if(saveAndExit()) dispose();
        }
      }
    );

    // Create the editable text area
    textArea = new JTextArea( fileContent );
    scrollableTextArea = new JScrollPane( textArea );

    saveButton = new JButton( "Save" );
    closeButton = new JButton( "Close" );

    // A read-only file gets no document listener, so edited stays false and closing never asks to
    // save.
    boolean editable = new File(ruleFile).canWrite();

    if (!editable) {
      GUIUtils.userMessage(this,
                           "Rule file [" + ruleFile + "] is not writable.\n" +
          "Opening in read only mode.\n" +
          "Editing and saving will not be allowed.");
    }

    textArea.setEditable(editable);

    // Add a listener for edits in the text area
    if (editable) {
      textArea.getDocument().addDocumentListener(new DocumentListener() {
        public void changedUpdate(DocumentEvent e) {
          setEdited(true);
        }

        public void insertUpdate(DocumentEvent e) {
          setEdited(true);
        }

        public void removeUpdate(DocumentEvent e) {
          setEdited(true);
        }
      });
    }

    saveButton.setEnabled(editable);

    /**
     * Add the caret position indicator next to the buttons
     * below the text edit area
     */
    caretCoords = new JLabel("Row 1, Column 1");
    textArea.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent ce) {
                int caretPosition = textArea.getCaretPosition();
                Element root = textArea.getDocument().getDefaultRootElement();
                int row = root.getElementIndex( caretPosition );
                // Row is the index of the line element and column is the offset from that line's
                // start. Both are zero-based and shown plus one: offset 12 on a line starting at
                // 10 shows "Row 2, Column 3".
                int column = caretPosition - root.getElement( row ).getStartOffset();
                caretCoords.setText("Row "+(row+1)+", Column "+(column+1));
            }});

    // Assemble the dialog
    this.add( "Center", scrollableTextArea );
    JPanel buttons = new JPanel();
    buttons.setLayout( new BoxLayout( buttons, BoxLayout.LINE_AXIS ) );
    this.add( buttons, "South" );

    buttons.add(caretCoords);
    buttons.add(Box.createHorizontalGlue());
    saveButton.addActionListener( this );
    saveButton.setActionCommand( ACTION_SAVE );
    closeButton.addActionListener( this );
    closeButton.setActionCommand( ACTION_CLOSE );
    buttons.add( saveButton );
    buttons.add( closeButton );

    // Sets the title without the asterisk and disables Save until the first edit.
    setEdited(false);

    setPreferredSize(new Dimension(800,600));
    setMinimumSize(new Dimension(320, 240));

    this.pack();

    // The loaded text is parsed once so rule errors are reported when the dialog opens. The result
    // is not used.
    isRuleFileCorrect();
  }

  /**
   * Button listener
   *
   * @param e the event.
   */
  public void actionPerformed( ActionEvent e ) {
    String action = e.getActionCommand();

    if ( action.equals( ACTION_SAVE ) ) {
      // Saving is refused while the text does not parse; isRuleFileCorrect has already shown the
      // error.
      if (isRuleFileCorrect()) saveFile();
    } else if ( action.equals( ACTION_CLOSE ) ) {
      if(saveAndExit()) dispose();
    }
  }

  /**
   * Check if the file has been edited. If so ask the user to save the data.<br>
   * - If yes is answered and the data are saved is returned OK <br>
   * - If yes is answered and the data are not saved is returned not OK <br>
   * - If no is answered is returned OK <br>
   * - If cancel is answered is returned not OK <br>
   *
   * @return return OK or not OK to continue the normal action
   */

  private boolean saveAndExit() {

    int iResult;
    boolean bResult = false;

    if (edited) {
      iResult = JOptionPane.showConfirmDialog(this,
                                              "The rule file has been changed.\n\nWould you like to save the changes?");
      if (iResult == JOptionPane.YES_OPTION) {
        // Yes closes only if the text parses and is written; otherwise the dialog stays open.
        // Cancel, or dismissing the question, also keeps it open.
        if (isRuleFileCorrect() && saveFile()) bResult = true;
      }
      else if (iResult == JOptionPane.NO_OPTION) {
        bResult = true;
      }
    }
    else {
      bResult = true;
    }

    return bResult;
  }


  /**
   * Load the contents of a file.
   *
   * @param pathname the file pathname.
   * @return the file contents as a string.
   */
  private static String loadFile( String pathname )
      throws FileNotFoundException, IOException {
    File f = new File( pathname );
    FileReader fr = new FileReader( pathname );
    BufferedReader br = new BufferedReader( fr );
    StringBuilder sb = new StringBuilder( (int)f.length() );
    String line;

    while ( ( line = br.readLine() ) != null ) {
      // Lines are joined again with "\n", so "\r\n" endings become "\n" and the text always ends
      // with a newline. The file length is only an initial capacity.
      sb.append( line + "\n" );
    }
    br.close();

    return sb.toString();
  }

  /**
   * Save the current file to disk.
   *
   * @return True if the file is saved.
   */
  private boolean saveFile() {
    try ( Writer writer = new BufferedWriter( new FileWriter( ruleFile ) ) ) {
      writer.write( textArea.getText() );
      writer.close();
      setEdited(false);
      // Stays true once any save has succeeded, even if the text is later changed back.
      ruleFileChanged = true;
      return true;
    } catch ( IOException e ) {
      GUIUtils.userMessage( this, "Unable to save file [" + ruleFile + "].\n\n" +
                            e.getMessage() );
    }
    return false;
  }

  /**
   * Set the edited state of the text area.
   *
   * @param isModified True if the contents of the text area have been
   *                    modified, False if not.
   */

  private void setEdited(boolean isModified) {
    edited = isModified;
    setTitle(title + (isModified ? "*" : ""));
    // Save is enabled only while there are unsaved changes.
    saveButton.setEnabled(isModified);
  }

  /**
   * Check that the file is a valid rule file
   * using the rule file parser
   *
   * @return True if parsing was successful.
   */
  private boolean isRuleFileCorrect() {
    boolean bResult = false;

    try {
      // The classifier is built only to check that the text parses and is then discarded. getBytes
      // uses the platform default charset.
      DFSDataModel.createClassifier(new ByteArrayInputStream(textArea.getText().getBytes()));

      // NO ERROR, return TRUE
      bResult = true;

    } catch (ParseException e) {
      // Warn the user
      GUIUtils.userError( this, "The rule file contains errors: \n\n" + e.getMessage() );

    } catch (Exception e) {
      // Other problems with the rules file
      GUIUtils.userMessage( this, "Unexpected exception while accessing rules file ["
                          + ruleFile + "].\n" + e.getMessage());

    } catch (Error e) {
      // Other problems with the rules file
      GUIUtils.userMessage( this, "Unexpected error while accessing rules file ["
                          + ruleFile + "].\n" + e.getMessage());

    }
    return bResult;
  }

  /**
   * Return if the rule file was changed.
   *
   * @return True if the rule file was changed and saved
   */
  public boolean isRuleFileChanged() {
    return ruleFileChanged;
  }

}
