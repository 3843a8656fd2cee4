/*
 * Edits the filesystem and data settings held in a GasProp: the constructor builds the fields and
 * combo boxes, calls loadProperties to copy property values into them, and then lays them out.
 * saveProperties writes the widget values back into the same GasProp and returns an error message
 * for an empty required field, or null. The widgets are created once, so loadProperties can be
 * called again later to refresh them from another property set.
 */
package org.renvivel.gasgano.gui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.renvivel.gasgano.properties.GasProp;

public class DataPanel extends PropertyEditorSubPanel {
  // Stores property information
  private GasProp gpi;
  // Stores string path to selected file
  private String selectedFile;


  /**
   * Set by saveProperties when the newly entered classification rule path differs from the stored
   * one after trimming. It keeps its previous value when that field is saved empty.
   */
  private boolean classificationRequired = false;

  // Fields for user to type in details
  private JTextField keyList;
  private JTextField scriptDir;
  private JTextField filterRule;
  private JTextField classificationRule;
  private JComboBox updateTimer;
  private JTextField verboseLevel;
  private JRadioButton shortenPaths;

  // List and vectors for ComboBoxes
  private JComboBox verboseLevelBox;
  /**
   * Combo labels whose index is the verbose level itself. VERBOSE_LEVEL "3" selects "External
   * Commands", and saving writes the selected index back.
   */
  private Vector verboseVector     = new Vector();
  private Vector updateTimerVector = new Vector();
  /**
   * Parallel to updateTimerVector: the same index gives the minute count for a label. For example,
   * index 3 pairs "5 minutes" with 5, and 0 means "No update".
   */
  private Vector updateTimerValues = new Vector(5);

  // Text file extensions
  private JTextField textExt;

  // To display the file list
  private FileListChooser fileListChooser;

  // Used to construct the GUI
  private JPanel jpl      = new JPanel();
  private JPanel jpr      = new JPanel();
  private JPanel jpll     = new JPanel();
  private JPanel jprl     = new JPanel();
  private JPanel miniPanel = new JPanel();


  public DataPanel( GasProp gpi ) {



    verboseVector.addElement("No Verbose");
    verboseVector.addElement("DataModel Change");
    verboseVector.addElement("DataModel Events");
    verboseVector.addElement("External Commands");
    verboseVector.addElement("Basenames");
    verboseVector.addElement("Timing");
    verboseVector.addElement("Events");
    verboseVector.addElement("Expression Rules");
    verboseVector.addElement("Database");
    verboseVector.addElement("All verbose levels");

    updateTimerVector.addElement("No update");
    updateTimerVector.addElement("1 minute");
    updateTimerVector.addElement("2 minutes");
    updateTimerVector.addElement("5 minutes");
    updateTimerVector.addElement("30 minutes");

    updateTimerValues.addElement(new Integer(0));
    updateTimerValues.addElement(new Integer(1));
    updateTimerValues.addElement(new Integer(2));
    updateTimerValues.addElement(new Integer(5));
    updateTimerValues.addElement(new Integer(30));

    keyList   = new JTextField (20);
    keyList.setToolTipText("Default directory for keyword list files.");


    scriptDir = new JTextField (20);
    scriptDir.setToolTipText("Default directory for script files.");


    filterRule = new JTextField (20);
    filterRule.setToolTipText("Location of filter rule file.");


    classificationRule = new JTextField (20);
    classificationRule.setToolTipText("Location of classification rule file.");

    textExt = new JTextField (20);
    textExt.setToolTipText("Semi-colon (;) separated list of text file extensions.");

    verboseLevelBox = new JComboBox(verboseVector);
    updateTimer     = new JComboBox(updateTimerVector);
    shortenPaths = new JRadioButton("shorten data files paths for commands",true);

    // Must run before layout, because it creates fileListChooser, which is added to the panel at
    // the end of the constructor.
    loadProperties(gpi);
    TitledBorder border =
      new TitledBorder("Filesystem specifications");
    JPanel filesystemPanel = new JPanel(new BorderLayout());
    JPanel bottomPanel = new JPanel(new BorderLayout());
    JPanel refreshPanel = new JPanel(new BorderLayout());

    // Set up panel
    this.setLayout(new BorderLayout(5,5));
    filesystemPanel.setBorder(border);

    // Both columns get six components in an eight-row grid, so each label lines up with the field
    // at the same row index.
    jpl.setLayout(new GridLayout(8,1));
    jpl.setBorder(new EmptyBorder(3, 3, 3, 3));

    jpl.add( new JLabel("Keyword List directory:", SwingConstants.RIGHT) );
    jpl.add( new JLabel("Scripts directory:", SwingConstants.RIGHT) );
    jpl.add( new JLabel("Filter Rule file:", SwingConstants.RIGHT) );
    jpl.add( new JLabel("Classification Rule file:", SwingConstants.RIGHT) );
    jpl.add( new JLabel()); // leave the fifth one blank
    jpl.add( new JLabel("Textfile Extensions:", SwingConstants.RIGHT) );


    jpr.setLayout(new GridLayout(8,1));
    jpr.setBorder(new EmptyBorder(3, 3, 3, 3));
    jpr.add(setupFileChooserPanel(keyList, JFileChooser.DIRECTORIES_ONLY));
    jpr.add(setupFileChooserPanel(scriptDir, JFileChooser.DIRECTORIES_ONLY));
    jpr.add(setupFileChooserPanel(filterRule, JFileChooser.FILES_ONLY));
    jpr.add(setupFileChooserPanel(classificationRule, JFileChooser.FILES_ONLY));
    // Blank filler that matches the blank label in the left column, keeping the extensions field
    // beside its label.
    jpr.add(new JLabel()); // leave the fifth one blank
    jpr.add(textExt);


    jprl.setLayout(new GridLayout(2,1));
    jprl.setBorder(new EmptyBorder(3, 3, 3, 3));
    jpll.setLayout(new GridLayout(2,2));
    jpll.setBorder(new EmptyBorder(3, 3, 3, 3));
    bottomPanel.setBorder(new EtchedBorder());

    // Add refresh and verbose level selectors
    jpll.add( new JLabel("Automatic Filesystem Refresh:", SwingConstants.RIGHT) );
    jprl.add(updateTimer);
    jpll.add( new JLabel("Verbose Level:", SwingConstants.RIGHT) );
    jprl.add(verboseLevelBox);


    refreshPanel.add("Center",jpll);
    refreshPanel.add("East",jprl);

    bottomPanel.add("North",shortenPaths);
    bottomPanel.add("West",refreshPanel);

    // Add to the overall panel accordingly
    filesystemPanel.add("West", jpl);
    filesystemPanel.add("Center",jpr);

    add("North",fileListChooser);
    add("Center",filesystemPanel);
    add("South",bottomPanel);
  }

  public void loadProperties(GasProp gpi) {
    this.gpi=gpi;

    // The chooser is created only on the first call, so reloading reuses the instance that is
    // already in the layout.
    if (fileListChooser==null) {
      fileListChooser= new FileListChooser();
    }

    // Insert the data files into the file chooser panel.
    Vector dataFiles=null;
    // DATA_FILES holds a semicolon-separated list that is split into a Vector. saveProperties
    // rebuilds it with the same separator.
    dataFiles=GasProp.stringScanner(gpi.getProperty("DATA_FILES"),';');
    if (dataFiles!=null) fileListChooser.setFileList(dataFiles);


    keyList.setText(gpi.getProperty("KEYWORDLIST_DIR"));
    scriptDir.setText(gpi.getProperty("SCRIPTS_DIR"));
    filterRule.setText(gpi.getProperty("FILTER_FILE"));
    classificationRule.setText(gpi.getProperty("CLASSRULE_FILE"));
    textExt.setText(gpi.getProperty("TEXTFILE_EXTENSIONS"));

    if (gpi.getProperty("SHORTEN_FILES_PATH").equals("true"))
      shortenPaths.setSelected(true);
    else
      shortenPaths.setSelected(false);

    // Set verbose level

    // use try because we can possible not use getInt with a string that is
    // not representing digits
    try{
      int index = Integer.parseInt(gpi.getProperty("VERBOSE_LEVEL"));

      verboseLevelBox.setSelectedIndex(index);

      // The stored minute count is mapped back to a combo index. "5" becomes Integer 5, found at
      // index 3; a value not in the list, such as "10", gives -1 and falls back to "No update".
      int timerIndex=updateTimerValues.indexOf(Integer.valueOf(gpi.getProperty("UPDATE_TIMER")));
      if (timerIndex==-1) updateTimer.setSelectedIndex(0);
      else updateTimer.setSelectedIndex(timerIndex);
    } catch ( NumberFormatException e ) {
        // A non-numeric verbose or timer value resets both selectors, even if only one of the two
        // failed to parse.
        verboseLevelBox.setSelectedIndex(0);
        updateTimer.setSelectedIndex(0);
    }

  }

  public String saveProperties(){
    String message = null;

    gpi.put("DATA_FILES",GasProp.stringBuilder(fileListChooser.getFileList(),';'));

    // Whitespace-only text counts as empty. An empty field is not written, so the old property
    // value stays, and each later empty field overwrites message, so only the last one is
    // returned.
    if ( !keyList.getText().trim().equals("")) {
      gpi.put("KEYWORDLIST_DIR", (keyList.getText()));
    } else {
      message = "Data Panel: Keyword List Directory field  empty";
	}

    if ( !scriptDir.getText().trim().equals("")) {
      gpi.put("SCRIPTS_DIR", (scriptDir.getText()));
    } else {
      message = "Data Panel: Scripts Directory field empty";
	}

    if ( !filterRule.getText().trim().equals("")) {
      gpi.put("FILTER_FILE", (filterRule.getText()));
     } else {
      message = "Data Panel: Filter File field  empty";
	}

    if ( !classificationRule.getText().trim().equals("")) {
      // Both sides are trimmed before comparing, so adding spaces around the same path does not
      // trigger reclassification. Unlike the other paths, this one is stored trimmed.
      String currentRule = gpi.get("CLASSRULE_FILE").toString().trim();
      String newRule     = classificationRule.getText().trim();
      classificationRequired = !newRule.equals(currentRule);

      gpi.put("CLASSRULE_FILE", newRule);
    } else {
      message = "Data Panel: Classification Rules File field  empty";
	}

    gpi.put("TEXTFILE_EXTENSIONS", (textExt.getText()));
    gpi.put("VERBOSE_LEVEL", String.valueOf(verboseLevelBox.getSelectedIndex()));
    // The selected index is translated into minutes through updateTimerValues. Selecting "30
    // minutes" (index 4) stores "30".
    gpi.put("UPDATE_TIMER", String.valueOf(updateTimerValues.elementAt(updateTimer.getSelectedIndex())));

    if (shortenPaths.isSelected()) {
      gpi.put("SHORTEN_FILES_PATH", "true");
    } else {
      gpi.put("SHORTEN_FILES_PATH", "false");
    }

	// Null means that every required field was filled in. Otherwise it holds the message for the
	// last empty field checked.
	return message;
  }

  public int restartRequired(){
    // no restart required
    return 0;
  }

  /**
   * Return if the classification is required,
   * that is that the rule file has been changed.
   *
   */
  public boolean isClassificationRequired() {
    // Callers should read this after saveProperties, since only that method updates the flag.
    return classificationRequired;
  }


}
