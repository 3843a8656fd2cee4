package org.renvivel.cpl.gui;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Segment;

import org.renvivel.cpl.AssociationUtils;
import org.renvivel.cpl.BourneSyntax;
import org.renvivel.cpl.CPLException;
import org.renvivel.cpl.CommandSequence;
import org.renvivel.cpl.CshSyntax;
import org.renvivel.cpl.Frame;
import org.renvivel.cpl.FrameGroup;
import org.renvivel.cpl.FrameList;
import org.renvivel.cpl.MarkedFrameList;
import org.renvivel.cpl.Parameter;
import org.renvivel.cpl.ParameterValueException;
import org.renvivel.cpl.PerlSyntax;
import org.renvivel.cpl.Recipe;
import org.renvivel.cpl.Request;
import org.renvivel.cpl.ScriptSyntax;
import org.renvivel.cpl.jni.CPLControl;
import org.renvivel.cpl.jni.LibraryLoader;
import org.renvivel.cpl.jni.MessageListener;
import org.renvivel.cpl.jni.StreamMessageListener;
import org.renvivel.dfs.datatransfer.FileListTransferHandler;
import org.renvivel.dfs.gui.SwingFileChooser;
import org.renvivel.dfs.services.ServiceException;
import org.renvivel.dfs.services.data.AssociationService;
import org.renvivel.dfs.services.data.FileAssociationNode;

/**
 * Swing window to execute one CPL recipe
 * and view the resulting log messages.
 * It allows the user to build up a queue of recipe requests
 * and execute them sequentially.
 */
public class CPLFrame extends JFrame implements ExecutionListener {

    private final RequestPanel singlePanel_;
    private final RequestPanel queuedPanel_;
    private final RequestPanel executingPanel_;
    private final JTabbedPane tabber_;
    private final JTable outFrameTable_;
    private final JScrollPane outFrameScroller_;
    private final LogArea logArea_;
    private final JComboBox syntaxChooser_;
    private final RequestPoolDisplay poolDisplay_;
    private       PrintWriter errorWriter_;
    private       PrintWriter messageWriter_;
    private       PrintWriter controlWriter_;
    private       PrintWriter commandWriter_;
    private       PrintWriter logFileWriter_;
    private static DateFormat dateFormatter_ =
            new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");

    private final Action executeSingleAction_;
    private final Action executeQueueAction_;
    private final Action enqueueAction_;
    private final Action loadAction_;
    private final Action saveAction_;
    private final Action closeAction_;
    private final Action aboutAction_;
    private final Action clearPanelAction_;
    private final Action logClearAction_;
    private final Action logSaveAction_;
    private final Action outClearAction_;
    private JFileChooser configChooser_;
    private JFileChooser logChooser_;
    private JFileChooser scriptChooser_;
    private RequestPool requestPool_;
    private Recipe recipe_;
    private FrameList outFrames_;
    private LibraryLoader libLoader_;
    private CommandSequence script_;
    private int scriptPos_;
    private RequestExecutor activeExecutor_;
    private int nextQueued_;
    private final static String XmlSuffix = ".xml";
    private String panelName_;
    private final static Cursor BUSY_CURSOR = new Cursor( Cursor.WAIT_CURSOR );
    private final static String SH_SYNTAX = "Bourne shell";
    private final static String CSH_SYNTAX = "C shell";
    private final static String PERL_SYNTAX = "Perl";

    /**
     * Constructs a new CPLFrame to execute a certain Recipe.
     * @param   recipe  the Recipe
     */
    public CPLFrame( Recipe recipe ) {
        this( recipe, null );
    }

    /**
     * Constructs a new CPLFrame to execute a certain Recipe.
     * @param   recipe  the Recipe
     * @param   panelName a name used as the window title and identifier
     */
    public CPLFrame( Recipe recipe, String panelName ) {
        this( recipe, panelName, null );
    }

    /**
     * Constructs a new CPLFrame to execute a certain Recipe.
     * @param   recipe  the Recipe
     * @param   panelName a name used as the window title and identifier
     * @param   requestKey - the key passed to each request panel
     */    
	public CPLFrame( Recipe recipe, String panelName, String requestKey ) {
        if (panelName == null) {
        	// Without a name, the recipe name is used, or "No Recipe" when there is no recipe.
        	panelName = (recipe == null) ? "No Recipe" : recipe.getName();
        }
        panelName_ = panelName;
        setTitle(panelName_); 

        recipe_ = recipe;
        JPanel contentPane = (JPanel) getContentPane();
        contentPane.setLayout(new BorderLayout());
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        splitPane.setOneTouchExpandable(true);
        Box topBox = new Box(BoxLayout.Y_AXIS);
        Box bottomBox = new Box(BoxLayout.Y_AXIS);
        splitPane.setTopComponent(topBox);
        splitPane.setBottomComponent(bottomBox);
        contentPane.add(splitPane, BorderLayout.CENTER);
        splitPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // Define a final local variable for reference from within 
        // inner classes.
        final CPLFrame parent = this;
        requestPool_ = new RequestPool();
        // Define the actions.
        executeSingleAction_ = new AbstractAction( "Execute" ) {
            public void actionPerformed( ActionEvent evt ) {
                RequestQueue queue = new RequestQueue();
                // A single run is wrapped as a one-element queue named "Current", so single and
                // pool runs share one execution path.
                Request req = new NamedRequest( singlePanel_.getRequest(),
                                                "Current" );
                queue.add( req );
                executeQueue( queue );
            }
        };
        executeQueueAction_ = new AbstractAction( "Execute Selected" ) {
            public void actionPerformed( ActionEvent ev ) {
                // Only the selected pool requests run, in the order the queue returns them.
                RequestQueue queue = requestPool_.getSelectedRequests();
                controlLog( "Executing " + queue.size() + "-element queue" );
                executeQueue( queue );
            }
        };
        enqueueAction_ = new AbstractAction( "Add to pool" ) {
            public void actionPerformed( ActionEvent ev ) {
                Request req =
                    new NamedRequest( singlePanel_.getRequest(),
                                      nextQueuedRequestName() );
                enqueueRequest( req );
            }
        };
        loadAction_ = new AbstractAction( "Load Current Settings" ) {
            public void actionPerformed( ActionEvent ev ) {
                Exception error = null;
                try {
                    Request request = loadConfiguration( singlePanel_
                            .getRequest() );
                    // A null request means the user cancelled, so the panel is left as it was.
                    if (request != null) {
                        setSingleRequest(new NamedRequest(request, "Current"));
                        showRequestPanel(singlePanel_);
                    }
                }
                catch (IOException | CPLException | ParameterValueException e) {
                    error = e;
                }
                if (error != null) {
                    ErrorDialog.showError( error, "Error loading config file",
                                           parent );
                }
            }
        };
        saveAction_ = new AbstractAction( "Save Current Settings" ) {
            public void actionPerformed( ActionEvent evt ) {
                IOException error = null;
                try {
                    saveConfiguration( singlePanel_.getRequest() );
                }
                catch (IOException e) {
                    error = e;
                }
                if (error != null) {
                    ErrorDialog.showError( error, "Error saving config file",
                                           parent );
                }
            }
        };
        clearPanelAction_ = new AbstractAction( "Clear Current" ) {
            public void actionPerformed( ActionEvent evt ) {
                // Clearing discards frames and logs, so it is confirmed first.
                if (JOptionPane.showConfirmDialog( CPLFrame.this,
                                        "Are you sure you want to clear "
                                      + "all frames and logs?",
                                        "Clear Recipe Panel",
                                        JOptionPane.YES_NO_OPTION )
                        == JOptionPane.YES_OPTION) {
                    clearPanel();
                }
            }
        };
        closeAction_ = new AbstractAction( "Close" ) {
            public void actionPerformed( ActionEvent evt ) {
                dispose();
            }
        };
        aboutAction_ = new AbstractAction( "About" ) {
            public void actionPerformed( ActionEvent evt ) {
                final JDialog dialog =
                    new JDialog( CPLFrame.this, panelName_, false );
                JPanel dialogPanel = new JPanel( new BorderLayout() );
                RecipeDisplay recipeDisplay = new RecipeDisplay();
                recipeDisplay.setRecipe( getRecipe() );
                dialogPanel.add( recipeDisplay, BorderLayout.CENTER );
                dialog.setTitle( panelName_ );
                dialog.getContentPane().add( dialogPanel );
                dialog.pack();
                dialog.setLocationRelativeTo( CPLFrame.this );
                dialog.addWindowListener( new WindowAdapter() {
                    public void windowClosing( WindowEvent evt ) {
                        dialog.dispose();
                    }
                } );
                dialog.setVisible( true );
            }
        };
        logClearAction_ = new AbstractAction( "Clear Messages" ) {
            public void actionPerformed( ActionEvent ev ) {
                clearLogMessages();
            }
        };
        logSaveAction_ = new AbstractAction( "Save Messages" ) {
            public void actionPerformed( ActionEvent ev ) {
                JFileChooser chooser = getLogSaver();
                if (chooser.showSaveDialog( parent )
                        == JFileChooser.APPROVE_OPTION) {
                    try {
                        writeDocument( logArea_.getDocument(),
                                       chooser.getSelectedFile() );
                    }
                    catch (IOException e) {
                        ErrorDialog.showError( e, "Error writing log file",
                                               parent );
                    }
                }
            }
        };
        outClearAction_ = new AbstractAction( "Clear Output Frames" ) {
            public void actionPerformed( ActionEvent ev ) {
                clearOutputFrames();
            }
        };

        // Set up menu bar.
        JMenuBar menuBar = new JMenuBar();
        setJMenuBar(menuBar);
        JMenu fileMenu = new JMenu("File");
        menuBar.add(fileMenu);
        fileMenu.add(saveAction_);
        fileMenu.add(loadAction_);
        fileMenu.add(clearPanelAction_);
        fileMenu.add(closeAction_);
        JMenu helpMenu = new JMenu("Help");
        helpMenu.add(aboutAction_);
        menuBar.add(helpMenu);

        // Script syntax widget.
        syntaxChooser_ = new JComboBox(new String[] {
            SH_SYNTAX, CSH_SYNTAX, PERL_SYNTAX
        } );
        syntaxChooser_.addItemListener(new ItemListener() {
             public void itemStateChanged(ItemEvent e) {
                 // Only SELECTED events reset the script, so one change of syntax causes one
                 // reset. Changing the syntax discards the script built up so far.
                 if (e.getStateChange() == ItemEvent.SELECTED) {
                     initScript();
                 }
             }
        });
        syntaxChooser_.setSelectedItem(SH_SYNTAX);
        syntaxChooser_.revalidate();

        // Set up upper part of display.
        Box upperPart = new Box(BoxLayout.X_AXIS);
        topBox.add(upperPart);

        // Set up JTabbedPane.
        singlePanel_ = new RequestPanel(requestKey);
        queuedPanel_ = new RequestPanel(requestKey);
        executingPanel_ = new RequestPanel(requestKey);
        // The Executing panel only displays requests; configureAvailableActions never changes its
        // lock.
        executingPanel_.setLocked(true);

        // Set up a single RequestPanel as a tabbed pane.
        tabber_ = new JTabbedPane(JTabbedPane.TOP);
        tabber_.add("Current", singlePanel_);
        tabber_.add("Queued", queuedPanel_);
        tabber_.add("Executing", executingPanel_);
        showRequestPanel(singlePanel_);
        tabber_.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));

        // Set the availablity of actions when tabs are changed.
        tabber_.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                configureAvailableActions();
            }
        });

        JComponent singlePanelArea = new JPanel(new BorderLayout());
        Box buttonArea = new Box(BoxLayout.X_AXIS);
        Box tabArea = new Box(BoxLayout.X_AXIS);
        singlePanelArea.add(buttonArea, BorderLayout.SOUTH);
        singlePanelArea.add(tabArea, BorderLayout.CENTER);
        tabArea.add(tabber_);
        buttonArea.add(Box.createHorizontalGlue());
        buttonArea.add(center(new JLabel(Icons.ARROW_SE)));
        buttonArea.add(Box.createHorizontalStrut(5));
        JButton executeButton = new JButton(executeSingleAction_);
        center(executeButton);
        buttonArea.add(executeButton);
        buttonArea.add(Box.createHorizontalStrut(5));
        buttonArea.add(center(new JLabel(Icons.ARROW_ES)));
        buttonArea.add(Box.createHorizontalGlue());
        upperPart.add(singlePanelArea);

        JComponent poolArea = new JPanel(new BorderLayout()) {
            // The width is capped at the preferred width so the horizontal box gives spare width
            // to the request tabs, while the height can still stretch.
            public Dimension getMaximumSize() {
                return new Dimension(getPreferredSize().width,
                                     super.getMaximumSize().height);
            }
        };
        Box poolTop = new Box(BoxLayout.Y_AXIS);
        Box poolMiddle = new Box(BoxLayout.Y_AXIS);
        Box poolBottom = new Box(BoxLayout.Y_AXIS);
        poolArea.add(poolTop, BorderLayout.NORTH);
        poolArea.add(poolMiddle, BorderLayout.CENTER);
        poolArea.add(poolBottom, BorderLayout.SOUTH);
        poolDisplay_ = new RequestPoolDisplay(requestPool_);
        poolDisplay_.setSelectionMode( ListSelectionModel
                                      .MULTIPLE_INTERVAL_SELECTION );
        JScrollPane poolScroller = poolDisplay_.wrapInScroller();
        GUIUtils.wrapInBorder(poolScroller, "Request Pool");
        poolTop.add(Box.createVerticalStrut(32));
        poolTop.add(wrapIcon(Icons.ARROW_EES));
        JButton enqueueButton = new JButton(enqueueAction_);
        // File drops on the pool area become new requests.
        poolScroller.setTransferHandler( getFileListDropHandler() );
        poolTop.add(center(enqueueButton));
        poolTop.add(wrapIcon(Icons.ARROW_S));
        poolMiddle.add(center(poolScroller));
        poolBottom.add(wrapIcon(Icons.ARROW_S));
        JButton executeQueueButton = new JButton(executeQueueAction_);
        poolBottom.add(center(executeQueueButton));
        poolBottom.add(wrapIcon(Icons.ARROW_S));
        upperPart.add(poolArea);

        outFrameTable_ = new DataColumnTable();
        GUIUtils.configureTable(outFrameTable_);
        GUIUtils.enableFileListDragDrop(outFrameTable_);
        outFrameTable_.addMouseListener(new TableComponentMouseListener());
        outFrameScroller_ = GUIUtils.wrapInScroller(outFrameTable_);

        Box outputArea = new Box(BoxLayout.Y_AXIS);
        Box frameButtonArea = new Box(BoxLayout.X_AXIS);
        outputArea.add(frameButtonArea);
        outputArea.add(Box.createVerticalStrut(5));
        outputArea.add(outFrameScroller_);
        bottomBox.add(GUIUtils.wrapInBorder(outputArea, "Output Frames"));

        frameButtonArea.add(Box.createHorizontalGlue());
        JButton clearFrameButton = new JButton(outClearAction_);
        clearFrameButton.setText("Clear");
        frameButtonArea.add(clearFrameButton);
        bottomBox.add(Box.createVerticalStrut(5));

        // Set up the log area.
        logArea_ = new LogArea();
        Box logArea = new Box( BoxLayout.Y_AXIS );
        Box logAreaButtonArea = new Box( BoxLayout.X_AXIS );
        logArea.add(logAreaButtonArea);
        logArea.add(Box.createVerticalStrut(5));
        logArea.add(GUIUtils.wrapInScroller(logArea_));
        bottomBox.add(GUIUtils.wrapInBorder(logArea, "Log Messages"));

        // Put relevant buttons part of it.
        JButton logSaveButton = new JButton( logSaveAction_ );
        JButton logClearButton = new JButton( logClearAction_ );
        logSaveButton.setText("Save");
        logClearButton.setText("Clear");
        logAreaButtonArea.add(Box.createHorizontalGlue());
        logAreaButtonArea.add(logSaveButton);
        logAreaButtonArea.add(Box.createHorizontalStrut(5));
        logAreaButtonArea.add(logClearButton);

        // Set up the various logging PrintWriters which append to the
        // message area.
        messageWriter_ = new PrintWriter( new TextAreaWriter( logArea_,
                                                              "message" ) );
        // Each writer appends to the same log area under its own style label.
        controlWriter_ = new PrintWriter( new TextAreaWriter( logArea_,
                                                              "control" ) );
        errorWriter_ = new PrintWriter( new TextAreaWriter( logArea_, "error" )
        );
        commandWriter_ = new PrintWriter( new TextAreaWriter( logArea_,
                                                              "command" ) );

        // Configure the pool and enable/disable actions as required.
        requestPool_.items_.addListDataListener( new ListDataListener() {
            // Only additions and removals can change which actions are available, so content
            // changes are ignored.
            public void contentsChanged( ListDataEvent evt ) { }
            public void intervalAdded( ListDataEvent evt ) {
                configureAvailableActions();
            }
            public void intervalRemoved( ListDataEvent evt ) {
                configureAvailableActions();
            }
        } );
        poolDisplay_.addListSelectionListener( new ListSelectionListener() {
            public void valueChanged( ListSelectionEvent evt ) {
                // Ignore intermediate selection events.
                if (evt.getValueIsAdjusting()) {
                    return;
                }
                // Do not switch tabs during an execution.
                if (activeExecutor_ != null) {
                    return;
                }
                // A single selection loads that request into the Queued tab; any other count,
                // including none, returns to the Current tab.
                Object[] sels = poolDisplay_.getSelectedValues();
                if (sels.length == 1) {
                    // The identity check avoids reloading and re-showing the panel when the
                    // request already shown is selected again.
                    if (sels[ 0 ]
                            != queuedPanel_.getRequest()) {
                        queuedPanel_.setRequest( (Request) sels[ 0 ] );
                        showRequestPanel( queuedPanel_ );
                    }
                }
                else {
                    showRequestPanel( singlePanel_ );
                }
                configureAvailableActions();
            }
        } );
        // script_ must exist before the first executionStarted appends to it, so it is built here
        // whatever events the chooser fires.
        initScript();
        configureAvailableActions();
        pack();
    }

    /**
     * Get the Recipe used by this panel.
     * 
     * @return the recipe used by this panel
     */
    public Recipe getRecipe() {
        return recipe_;
    }

    /**
     * Sets the list of output frames to this panel.
     * This is for use both by Swing and non-Swing invocations.
     * @param  outFrames the list to display in the output table
     */
    private void setOutputFrames( final FrameList outFrames ) {
        // outFrames_ may stay null while the table shows an empty list, so getOutputFrames can
        // return null.
        outFrames_ = outFrames;
        FrameList displayFrames =
            outFrames == null ? new FrameList() : outFrames;
        final FrameTableModel model =
            new FrameTableModel( displayFrames, false );
        // The table and scroll bar are changed on the event dispatch thread, since this is also
        // called from the worker thread when an execution ends.
        SwingUtilities.invokeLater( new Runnable() {
            public void run() {
                outFrameTable_.setModel( model );
                final JScrollBar verticalScrollBar =
                    outFrameScroller_.getVerticalScrollBar();
                // Scrolls to the bottom so the last rows are visible.
                verticalScrollBar.setValue( verticalScrollBar.getMaximum() );
            }
        } );
    }

    /**
     * Returns the list of output frames at present associated
     * with this panel.
     *
     * @return   the output frames
     */
    public FrameList getOutputFrames() {
        return outFrames_;
    }

    /**
     * Sets the mechanism by which names of binaries are translated
     * to strings executable at the command line.
     *
     * @param  libLoader  the object which handles binary string resolution
     */
    public void setLibraryLoader( LibraryLoader libLoader ) {
        libLoader_ = libLoader;
    }

    /**
     * Returns the mechanism by which names of binaries are translated
     * to strings executable at the command line.
     *
     * @return   the object which handles binary string resolution
     */
    public LibraryLoader getLibraryLoader() {
        return libLoader_;
    }

    /**
     * Sets the value visible in the single request panel.
     * This is for use both by Swing and non-Swing invocations.
     * @param  req the request to be set
     * @return   true if the request was acceptable
     */
    public boolean setSingleRequest( Request req ) {
        // A request for another recipe is rejected and the panel is left unchanged.
        if (! req.getRecipe().equals( getRecipe() )) {
            return false;
        }
        else {
            singlePanel_.setRequest( req );
            return true;
        }
    }

    /**
     * Adds a request to the queue if it uses this panel's recipe.
     * This is for use both by Swing and non-Swing invocations.
     * @param  req the request to be added
     */
    public void enqueueRequest( Request req ) {
        // Requests for another recipe are ignored without any notice.
        if (req.getRecipe().equals( getRecipe() )) {
            requestPool_.add( req );
        }
    }

    /**
     * Adds a request to the queue, and adds the given list of input frames.
     *
     * @param  req the request to be added
     * @param  inFrames   list of input frames to associate with request
     * @return   true if the request was acceptable
     */
    private boolean enqueueRequest( Request req, FrameList inFrames ) {
        if (! req.getRecipe().equals( getRecipe() )) {
            return false;
        }
        else {
            // The frames are appended to the request before it is pooled.
            req.getInputFrames().addAll( inFrames );
            requestPool_.add( req );
            return true;
        }
    }

    /**
     * Returns the frame groups for a list of files; currently always empty.
     */
    private List getFrameGroups( List fileList ) {
        return new ArrayList();
    }

    /**
     * Executes the supplied request queue in a thread.
     * 
     * @param queue request queue
     */
    public void executeQueue( final RequestQueue queue ) {
        final RequestExecutor executor = new RequestExecutor();
        executor.addExecutionListener( CPLFrame.this );
        final MessageListener msgListener = new LogAreaMessageListener();

        final Thread thread = new Thread() {
            public void run() {
                setBusyLater( true );
                // CPL messages go to this window's log only for the duration of this run; the
                // listener is removed after the loop however the loop ends.
                CPLControl.addMessageListener( msgListener );
                // The loop continues only while this executor is still the active one. Clearing or
                // replacing activeExecutor_ stops the run after the current request finishes; a
                // request that is already executing is not interrupted.
                while (activeExecutor_ == executor && queue.hasNext()) {
                    final Request req = queue.next();
                    // The panel update is posted to the event dispatch thread because this loop
                    // runs on the worker thread.
                    SwingUtilities.invokeLater( new Runnable() {
                        public void run() {
                            executingPanel_.setRequest( req );
                        }
                    } );
                    executor.execute( req );
                }
                CPLControl.removeMessageListener( msgListener );
                // Only an executor that is still active may clear the busy state and switch tabs,
                // so a run that has been superseded leaves a newer run's GUI state alone.
                if (activeExecutor_ == executor) {
                    setActiveExecutor( null );
                    setBusyLater( false );
                    if (getShownRequestPanel() == executingPanel_) {
                        // The Queued tab is shown afterwards only when the queue that ran is the
                        // pool itself and still has requests left; in every other case the view
                        // returns to the Current tab.
                        final RequestPanel rp =
                              (queue == requestPool_ && queue.hasNext())
                              ? queuedPanel_
                              : singlePanel_;
                        SwingUtilities.invokeLater( new Runnable() {
                            public void run() {
                                showRequestPanel( rp );
                            }
                        } );
                    }
                }
            }
        };
        // The executor must be made active before the thread starts, or the loop condition would
        // fail at once and no request would run.
        setActiveExecutor( executor );
        showRequestPanel( executingPanel_ );
        thread.start();
    }

    /**
     * ExecutionListener is notified of execution start events:
     * writes some logging stuff.
     */
    public void executionStarted( ExecutionEvent evt ) {
        Request req = evt.getRequest();
        // For a NamedRequest this prints the request's name.
        controlLog( "Executing request: " + req );

        // The log name is the recipe name, an underscore, the start time in the
        // yyyy-MM-dd_HH:mm:ss pattern, then ".log", placed in the request's product root.
        String logName = req.getRecipe().getName() + "_"
                + dateFormatter_.format( new Date() ) + ".log";
        File logFile =
            new File( req.getProductRoot().getAbsolutePath()
                      + File.separator + logName );
        // An existing file of that name is deleted first. If deleting or creating it fails,
        // logFile becomes null and the run continues with messages going only to the log area.
        if (logFile.exists() && !logFile.delete()) {
            errorLog( "Error (1) creating execution log file : " + logFile
                      .getPath() );
            logFile = null;
        }
        else {
            try {
                if (!logFile.createNewFile()) {
                    errorLog( "Error (2) creating execution log file: "
                              + logFile.getPath() );
                    logFile = null;
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                errorLog( "Error (3) creating execution log file: " + logFile
                          .getPath() );
                logFile = null;
            }
        }
        if (logFile != null) {
            try {
                FileWriter fw = new FileWriter( logFile );
                // While this writer is set, every controlLog, messageLog, errorLog and commandLog
                // call also writes to the file, until executionEnded closes it.
                logFileWriter_ = new PrintWriter( new BufferedWriter( fw ) );
            }
            catch (IOException e1) {
                errorLog( "Error opening execution log file: " + logFile
                          .getPath() );
            }
        }

        // Add the current request to the running script
        // and update the location marker.
        req.appendToScript(script_);
        StringBuffer sbuf = script_.getBuffer();
        commandLog( req.toReportString() );
        // scriptPos_ marks the end of the script text that has been appended so far.
        scriptPos_ = sbuf.length();
    }

    /**
     * ExecutionListener is notified of execution completion events:
     * an output frame is added, and the window becomes available again.
     */
    public void executionEnded( ExecutionEvent evt ) {

        // Add the output frames to the frame list.
        FrameList outFrames = getOutputFrames();
        // Output frames accumulate across executions until they are cleared.
        if (outFrames == null) {
            outFrames = new FrameList();
        }
        FrameList prodFrames = evt.getOutputFrames();
        List prodFileList = new ArrayList();
        if (prodFrames != null) {
            if (prodFrames.size() > 0) {
                controlLog( "Product frames:" );
            }
            for (Iterator fIt = prodFrames.iterator(); fIt.hasNext();) {
                Frame out = (Frame) fIt.next();
                controlLog( "   " + out.getFile() );
                // A frame that is already listed is removed before it is added again, so a frame
                // produced again moves to the end of the list instead of appearing twice.
                if (outFrames.contains( out )) {
                    outFrames.remove( out );
                }
                prodFileList.add(out.getFile());
                outFrames.add( out );
            }
        }

        // Register the product files with the association service.
        File[] prodFiles = new File[prodFileList.size()];
        prodFileList.toArray(prodFiles);

        try {
        	// Paths are made canonical before registration. If any one of them fails, none of the
        	// batch is registered and the error is only logged.
        	for ( int i = 0; i < prodFiles.length; i++) {
        		prodFiles[i] = prodFiles[i].getCanonicalFile();
        	}
            AssociationService.getInstance().addFiles( prodFiles );
        }
        catch ( IOException e ) {
        	e.printStackTrace();
            errorLog( "Error reading product files: " + e.getMessage() );
        }
        catch ( ServiceException e ) {
        	e.printStackTrace();
            errorLog( "Error adding files to data model: " + e.getMessage() );
        }
        
        // setOutputFrames scrolls to the bottom, so the newest products are visible.
        setOutputFrames( outFrames );

        // Write to the control log, e.g. details of the execution.
        controlLog( "Completion status: " + evt.getStatus() );
        Throwable error = evt.getError();
        // A CPLException is logged as its message plus its cause's stack trace; any other
        // throwable is logged with its own stack trace.
        if (error != null) {
            if (error instanceof CPLException) {
                errorLog( "Execution error: " + error.getMessage() );
                Throwable cause = error.getCause();
                if (cause != null) {
                    StringWriter sw = new StringWriter();
                    cause.printStackTrace( new PrintWriter( sw ) );
                    errorLog( "caused by\n" + sw.toString() );
                }
            }
            else {
                StringWriter sw = new StringWriter();
                error.printStackTrace( new PrintWriter( sw ) );
                errorLog( sw.toString() );
            }
        }

        // Close the log file if there is one.
        if (logFileWriter_ != null) {
            // The file is closed only after the completion status and any error have been logged,
            // so those lines end up in the file as well.
            logFileWriter_.flush();
            logFileWriter_.close();
            logFileWriter_ = null;
        }

        // The repaint is posted to the event dispatch thread so the pool display reflects the
        // finished request.
        SwingUtilities.invokeLater( new Runnable() {
            public void run() {
                poolDisplay_.repaint();
            }
        } );
    }

    /**
     * Sets the active executor for this display.
     *
     * This has the potential to affect components of the GUI, so
     * if it is called from outside the event dispatch thread it
     * may produce inconsistencies.  Care should be taken
     * calling it.
     *
     * @param   executor  the new value
     */
    private void setActiveExecutor( final RequestExecutor executor ) {
        // The field is set at once on the calling thread so the worker loop sees the change;
        // refreshing the actions is deferred to the event dispatch thread.
        activeExecutor_ = executor;
        SwingUtilities.invokeLater( new Runnable() {
            public void run() {
                configureAvailableActions();
            }
        } );
    }

    /**
     * Configures the availability of Actions according to the
     * state of the GUI.
     * Only appropriate Actions will be available at any time.
     */
    private void configureAvailableActions() {
        boolean isExecuting = activeExecutor_ != null;
        // The Current and Queued panels are read-only exactly while an execution is running.
        boolean isOtherwiseLocked = isExecuting;
        boolean isSingleTabbed = singlePanel_
                .equals( tabber_.getSelectedComponent() );
        boolean isPoolRequest = requestPool_.getNumberSelectedRequests() > 0;
        boolean isOneSelected = poolDisplay_.getSelectedIndices().length == 1;
        executeQueueAction_.setEnabled( isPoolRequest && !isExecuting );
        // Execute works only from the Current tab and only while idle.
        executeSingleAction_.setEnabled( isSingleTabbed && !isExecuting );
        singlePanel_.setLocked( isOtherwiseLocked );
        queuedPanel_.setLocked( isOtherwiseLocked );
        // Adding to the pool stays available during an execution, as long as the Current tab is
        // shown.
        enqueueAction_.setEnabled( isSingleTabbed );
        // The Queued tab can be used only when exactly one pool request is selected.
        tabber_.setEnabledAt( tabber_.indexOfComponent( queuedPanel_ ),
                              isOneSelected );
        // The Executing tab is enabled only while a run is active.
        tabber_.setEnabledAt( tabber_.indexOfComponent( executingPanel_ ),
                              isExecuting );

        loadAction_.setEnabled( isSingleTabbed );
        saveAction_.setEnabled( isSingleTabbed );
        clearPanelAction_.setEnabled( isSingleTabbed );
    }

    /**
     * Prepares the special file chooser to save configurations.
     *
     * @return   the file chooser object
     */
    private JFileChooser getConfigSaver() {
        // The chooser is created once and reused, so it keeps its directory between dialogs.
        if (configChooser_ == null) {
            configChooser_ = new SwingFileChooser();
            ExtensionFileFilter filter =
                new ExtensionFileFilter( XmlSuffix, "XML files" );
            configChooser_.setFileFilter( filter );
        }
        return configChooser_;
    }

    /**
     * Returns the file chooser used to load configurations.
     * Effectively whatever is used for saving will also work for loading.
     *
     * @return   the file chooser object
     */
    private JFileChooser getConfigLoader() {
        // Loading shares the saver instance, so both use the same directory and XML filter.
        return getConfigSaver();
    }

    /**
     * Prepares the special file chooser to save log files.
     *
     * @return   the file chooser object
     */
    private JFileChooser getLogSaver() {
        if (logChooser_ == null) {
            logChooser_ = new SwingFileChooser();
            ExtensionFileFilter filter =
                new ExtensionFileFilter( ".log", "Log files" );
            logChooser_.setFileFilter( filter );
        }
        return logChooser_;
    }

    /**
     * Prepares the special file chooser to save a sequence of scripts.
     *
     * @param  script   the set of scripts
     * @return   the file chooser object
     */
    private JFileChooser getScriptSaver( CommandSequence script ) {
        if (scriptChooser_ == null) {
            scriptChooser_ = new SwingFileChooser();
        }
        // The filter is taken from the current script_ on every call, so it follows the chosen
        // syntax.
        scriptChooser_.setFileFilter( script_.getFileFilter() );
        return scriptChooser_;
    }

    /**
     * Empties out the log write area.
     */
    public void clearLogMessages() {
        // Clearing the log also restarts the script from an empty sequence.
        logArea_.clear();
        initScript();
    }

    /**
     * Empties the output frame display.
     */
    public void clearOutputFrames() {
        setOutputFrames( new FrameList() );
    }

    /**
     * Empties the input frame display.
     */
    public void clearInputFrames() {
        Request request = singlePanel_.getRequest();
        // The request is changed in place and then set again so the panel redisplays it.
        request.getInputFrames().clear();
        setSingleRequest( request );
    }

    /**
     * Empties out the single request display and also clears input and
     * output frames.
     */
    public void clearPanel() {
        // Because clearLogMessages calls initScript, this also discards the accumulated script.
        clearLogMessages();
        clearInputFrames();
        clearOutputFrames();
    }

    /**
     * Initialises the script data representation for this window.
     * Should be called each time it is needed to reset the script
     * to the beginning.
     */
    private void initScript() {
        ScriptSyntax syntax;
        Object selected = syntaxChooser_.getSelectedItem();
        if (selected.equals(CSH_SYNTAX)) {
            syntax = new CshSyntax();
        }
        else if (selected.equals(PERL_SYNTAX)) {
            syntax = new PerlSyntax();
        }
        else {
            syntax = new BourneSyntax();
        }
        script_ = new CommandSequence(syntax);
        scriptPos_ = 0;
    }

    /**
     * Loads a request from a configuration file.
     *
     * @param   baseRequest   the initial, hard coded base values which
     *                        correspond to default values if the values
     *                        are not resolved from elsewhere
     * @return  request  an object which contains values from both the
     *                   file and the default values
     * @throws IOException
     * @throws CPLException
     * @throws ParameterValueException
     */
    private Request loadConfiguration( Request baseRequest )
            throws IOException, CPLException, ParameterValueException {
        JFileChooser chooser = getConfigLoader();
        if (chooser.showDialog( this, "Load Configuration" )
                == JFileChooser.APPROVE_OPTION) {

            // Open file.
            File configFile = chooser.getSelectedFile();
            // A missing file is reported as FileNotFoundException, which the load action shows in
            // an error dialog.
            if (configFile.exists()) {
                InputStream strm = new FileInputStream( configFile );
                try {

                    // Get request object hopefully corresponding to it.
                    Request fileRequest = 
                        new Request( strm, getLibraryLoader() );

                    boolean sameRec =
                        fileRequest.getRecipe().equals( getRecipe() );
                    if (! sameRec) {
                        int opt = JOptionPane.showConfirmDialog(
                                this,
                                new String[] {
                                    "The selected file contain a "
                                            + "different recipe, ("
                                            + fileRequest.getRecipe().getName()
                                            + " v"
                                            + fileRequest.getRecipe()
                                                    .getVersion() + ")",
                                    "The recipe and parameters "
                                            + "will be ignored when loading.",
                                    "Do you wish to continue?"
                                    },
                                "Load Settings",
                                JOptionPane.OK_CANCEL_OPTION,
                                JOptionPane.QUESTION_MESSAGE
                            );
                        // Cancelling or closing the dialog returns null, which leaves the Current
                        // panel unchanged.
                        if (opt != JOptionPane.OK_OPTION) {
                            return null;
                        }
                    }
                    Parameter[] fileParams =
                            fileRequest.getRecipe() != null ? fileRequest
                                    .getParameters() : null;
                    FrameList fileFrames = fileRequest.getInputFrames();

                    // Set up items of config to use from file.
                    RequestItemSelector selector = new RequestItemSelector();
                    // Parameters from the file are offered only when the recipes match and the
                    // file holds parameters.
                    selector.parametersBox_
                        .setSelected( sameRec && fileParams != null );
                    selector.parametersBox_
                        .setEnabled( sameRec && fileParams != null );
                    // When the file holds no frames, both frame options are switched off and
                    // disabled.
                    if (fileFrames == null) {
                        selector.calibFramesBox_.setSelected( false );
                        selector.calibFramesBox_.setEnabled( false );
                        selector.rawFramesBox_.setSelected( false );
                        selector.rawFramesBox_.setEnabled( false );
                    }
                    int opt =
                        selector.showDialog( this, "Load Settings",
                                             new String[] {
                                                "Choose the items you "
                                                     + "wish to load",
                                                "from the selected file" 
                                             } );
                    if (opt != JOptionPane.OK_OPTION) {
                        return null;
                    }
                    boolean useFileParams = 
                        selector.parametersBox_.isSelected();
                    boolean useFileCalibFrames =
                        selector.calibFramesBox_.isSelected();
                    boolean useFileRawFrames =
                        selector.rawFramesBox_.isSelected();
                    boolean useFileProductRoot =
                        selector.productRootBox_.isSelected();
                    boolean useFileNamingScheme =
                        selector.namingSchemeBox_.isSelected();

                    // Set values starting from file.
                    Recipe recipe = baseRequest.getRecipe();
                    // The recipe always comes from the base request; only the parameters can be
                    // taken from the file.
                    Parameter[] params = useFileParams 
                                       ? fileRequest.getParameters()
                                       : baseRequest.getParameters();
                    MarkedFrameList frames;
                    // When either frame group is ticked, the file's frames replace the base frames
                    // entirely. The base frames are kept only when neither box is ticked.
                    if (useFileCalibFrames || useFileRawFrames) {
                        frames = new MarkedFrameList();
                        if (useFileCalibFrames) {
                            frames.addAll(fileFrames
                                            .selectByGroup(FrameGroup.CALIB));
                        }
                        if (useFileRawFrames) {
                            frames.addAll(fileFrames
                                            .selectByGroup(FrameGroup.RAW));
                        }
                    }
                    else {
                        frames = baseRequest.getInputFrames();
                    }

                    // The product root and the naming scheme each come from the file or the base
                    // request independently.
                    return new Request(
                            recipe,
                            params,
                            frames,
                            useFileProductRoot
                                ? fileRequest.getProductRoot()
                                : baseRequest.getProductRoot(),
                            useFileNamingScheme
                                ? fileRequest.getNamingScheme()
                                : baseRequest.getNamingScheme()
                        );
                }
                finally {
                    // The stream is closed on every exit, including cancel, return and exceptions.
                    strm.close();
                }
            }
            else {
                throw new FileNotFoundException( "No such file: " + configFile );
            }
        }
        else {
            return null;
        }
    }

    /**
     * Saves the current GUI settings as a configuration file.
     * If the user does not cancel at any point, the file is written
     * and the method terminates normally; if an error occurs, an
     * IOException is thrown.
     *
     * @param  request  Request object to save
     */
    private void saveConfiguration( Request request ) throws IOException {
        JFileChooser chooser = getConfigSaver();
        if (chooser.showDialog( this, "Save Configuration" )
                == JFileChooser.APPROVE_OPTION) {
            RequestItemSelector selector = new RequestItemSelector();
            // A frame option is switched off and disabled when the request has no frames of that
            // group.
            if (request.getInputFrames() == null) {
                selector.calibFramesBox_.setSelected( false );
                selector.calibFramesBox_.setEnabled( false );
                selector.rawFramesBox_.setSelected( false );
                selector.rawFramesBox_.setEnabled( false );
            }
            else {
                FrameList inFrames = request.getInputFrames();
                FrameList rawList = inFrames.selectByGroup( FrameGroup.RAW );
                FrameList calibList = inFrames.selectByGroup( FrameGroup.CALIB );
                if (rawList.size() == 0) {
                    selector.rawFramesBox_.setSelected( false );
                    selector.rawFramesBox_.setEnabled( false );
                }
                if (calibList.size() == 0) {
                    selector.calibFramesBox_.setSelected( false );
                    selector.calibFramesBox_.setEnabled( false );
                }
            }
            if (selector.showDialog( this, "Save options", new String[] {
                                         "Choose the items you wish to save",
                                         "to the selected configuration file"
                                     } )
                    == JOptionPane.OK_OPTION) {
                // The recipe is always saved; items that are not selected are written as null.
                boolean saveRecipe = true;
                boolean saveParameters = selector.parametersBox_.isSelected();
                boolean saveCalibFrames =
                    selector.calibFramesBox_.isSelected();
                boolean saveRawFrames = selector.rawFramesBox_.isSelected();
                boolean saveProductRoot =
                    selector.productRootBox_.isSelected();
                boolean saveNamingScheme =
                    selector.namingSchemeBox_.isSelected();

                // The frame list is never null; it is empty when no frame option is ticked.
                MarkedFrameList frames = new MarkedFrameList();
                if (saveCalibFrames || saveRawFrames) {
                    MarkedFrameList inFrames = request.getInputFrames();
                    if (saveCalibFrames) {
                        frames.addAll(inFrames.selectByGroup(FrameGroup.CALIB));
                    }
                    if (saveRawFrames) {
                        frames.addAll(inFrames.selectByGroup(FrameGroup.RAW));
                    }
                }
                Request requestOut =
                    new Request(
                        saveRecipe ? request.getRecipe() : null,
                        saveParameters ? request.getParameters() : null,
                        frames,
                        saveProductRoot ? request.getProductRoot() : null,
                        saveNamingScheme ? request.getNamingScheme() : null
                    );
                File file = chooser.getSelectedFile();
                // The suffix test is case-sensitive: "run" becomes "run.xml" and "run.XML" becomes
                // "run.XML.xml".
                if (! file.getName().endsWith( XmlSuffix )) {
                    file = new File( file.getAbsolutePath()
                                   + XmlSuffix );
                }
                OutputStream fstrm = new FileOutputStream( file );
                try {
                    requestOut.write( fstrm );
                }
                finally {
                    fstrm.close();
                }
            }
        }
    }

    /**
     * Sets whether this display is in a busy state.
     * Some GUI widgets should not be available when this is true.
     * This method must be called from within the event dispatch thread.
     */
    private void setBusy( boolean isBusy ) {
        // A null cursor makes the frame inherit its parent's cursor again.
        setCursor( isBusy ? BUSY_CURSOR : null );
    }

    /**
     * Sets the busy state of this awt container to a value corresponding
     * to that supplied.  This method does not need to be called from within
     * the event dispatch thread and it does not block.
     *
     * @param   isBusy   true for busy, false for not busy
     */
    private void setBusyLater( final boolean isBusy ) {
        // This can be called from the worker thread; the cursor change is queued to the event
        // dispatch thread.
        SwingUtilities.invokeLater( new Runnable() {
            public void run() {
                setBusy( isBusy );
            }
        } );
    }

    /**
     * Switches the tabbed pane to show a given request panel.
     *
     * @param   panel   the panel to show
     */
    private void showRequestPanel( RequestPanel panel ) {
        tabber_.setSelectedComponent( panel );
        // The whole tab pane is disabled while the Executing panel is shown, so the user cannot
        // switch tabs mid-run; showing any other panel enables it again.
        tabber_.setEnabled( panel != executingPanel_ );
    }

    /**
     * Returns the visible RequestPanel in the tabbed pane.
     *
     * @return   the visible panel
     */
    private RequestPanel getShownRequestPanel() {
        return (RequestPanel) tabber_.getSelectedComponent();
    }

    /**
     * Creates a new formatted name for a queued request.
     *
     * @return   name string
     */
    private String nextQueuedRequestName() {
        // The counter is pre-incremented, so the first name is "Request 1". It is never reset.
        return "Request " + ( ++nextQueued_ );
    }

    /**
     * Centers a component object on both axes.
     */
    private static JComponent center( JComponent comp ) {
        // An alignment of 0.5 centres the component on both axes inside a Box.
        comp.setAlignmentX( CENTER_ALIGNMENT );
        comp.setAlignmentY( CENTER_ALIGNMENT );
        return comp;
    }

    /**
     * Wraps a vertical icon in a container which can be used
     * in a Box or BoxLayout.
     */
    private static JComponent wrapIcon( Icon icon ) {
    	JLabel label = new JLabel( icon ); 
        label.setAlignmentX( CENTER_ALIGNMENT );
        label.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
        return label;
    }

    /**
     * Write a message onto the appropriate logged output stream.
     * This should be used for normal messages concerning the progress
     * or conduct of the execution.
     *
     * @param  msg  the message to write
     */
    public void controlLog( String msg ) {
        // A trailing newline is added only when missing, and the file is flushed after each
        // message so it stays current during a run.
        if (! msg.endsWith( "\n" )) {
            msg += "\n";
        }
        controlWriter_.print( msg );
        controlWriter_.flush();
        if (logFileWriter_ != null) {
            logFileWriter_.print( msg );
            logFileWriter_.flush();
        }
    }

    /**
     * Logs a message which was emitted from a CPL task.
     * This may be either a fixed message communicated via the messageLog
     * JNI interface, or textual output emitted from a shell process.
     *
     * @param  msg  the message to write
     */
    public void messageLog( String msg ) {
        if (! msg.endsWith( "\n" )) {
            msg += "\n";
        }
        // Messages are also echoed to standard output.
        System.out.println( msg );
        messageWriter_.print( msg );
        messageWriter_.flush();
        if (logFileWriter_ != null) {
            logFileWriter_.print( msg );
            logFileWriter_.flush();
        }
    }

    /**
     * Logs an error message emitted from a CPL task.
     * This may be either a fixed message communicated via the messageLog
     * JNI interface, or textual output emitted from a shell process.
     *
     * @param  msg  the message to write
     */
    public void errorLog( String msg ) {
        if (! msg.endsWith( "\n" )) {
            msg += "\n";
        }
        System.out.println( msg );
        errorWriter_.print( msg );
        errorWriter_.flush();
        if (logFileWriter_ != null) {
            logFileWriter_.print( msg );
            logFileWriter_.flush();
        }
    }

    /**
     * Logs the text of a fully formed command as used for execution.
     *
     * @param  msg  the message to write
     */
    public void commandLog( String msg ) {
        if (! msg.endsWith( "\n" )) {
            msg += "\n";
        }
        System.out.println( msg );
        commandWriter_.print( msg );
        commandWriter_.flush();
        if (logFileWriter_ != null) {
            logFileWriter_.print( msg );
            logFileWriter_.flush();
        }
    }

    /**
     * Writes out a Document to a File
     * @param  doc   document to write
     * @param  file  file to write to
     * @throws  IOException
     */
    private static void writeDocument( Document doc, File file )
            throws IOException {
        Writer out = null;
        try {
            out = new FileWriter( file );
            out = new BufferedWriter( out );

            int pos = 0;
            int count = doc.getLength();
            Segment seg = new Segment();
            seg.setPartialReturn( true );
            // With partial return, getText may hand back fewer characters than asked for, so the
            // loop advances by seg.count until all are written. For example, a 10000-character
            // document returned first as 6000 characters leaves count at 4000 and pos at 6000 for
            // the next pass.
            while (count > 0) {
                try {
                    doc.getText( pos, count, seg );
                }
                catch (BadLocationException e) {
                    // The location error is rethrown as an IOException with the original as its
                    // cause, so callers handle a single exception type.
                    throw (IOException) new IOException( e.getMessage() )
                                   .initCause( e );
                }
                char c = seg.first();
                while (c != Segment.DONE) {
                    out.write( c );
                    c = seg.next();
                }
                count -= seg.count;
                pos += seg.count;
            }
        }
        finally {
            // out is null only if opening the FileWriter failed; closing the BufferedWriter also
            // closes the FileWriter.
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * MessageListener implementation which writes messages from CPL tasks
     * to the log area.
     */
    private class LogAreaMessageListener implements MessageListener {
        /**
         * Ensure that the given string ends with a newline character.
         *
         * @param string any string
         * @return the given string, guaranteed to end with a newline character
         */
        private String terminate( String string ) {
            // The log methods add a newline only when one is missing, so this does not double it.
            return string.endsWith( "\n" )
                 ? string 
                 : string + '\n';
        }
        /**
         * Logs an error message.
         * @param   message   message text
         */
        public void errMessage( String message ) {
            // Errors from CPL are prefixed with "ERROR: ".
            errorLog( terminate( "ERROR: " + message ) );
        }

        /**
         * Logs an output message.
         * @param   message   message text
         */
        public void outMessage( String message ) {
            messageLog( terminate( message ) );
        }

        /**
         * Logs an output message.
         * @param	logger name
         * @param   message   message text
         * @param	level level of the message
		 */
		@Override
		public void logMessage( String logger, String message,
				int level ) {
            // Logger output is formatted and then logged in the message style.
            outMessage( StreamMessageListener.formatMessage( 
            		logger, message, level )
            );
		}
    }

    /**
     * This class makes an object which can be used as a PrintWriter back end
     * for writing data into a LogArea.
     */
    private static class TextAreaWriter extends Writer {

        private LogArea target_;
        private String style_;

        /**
         * Constructor.
         *
         * @param  target  LogArea to write to
         * @param  style   attribute label to define what style the
         *                 messages will be written in
         */
        public TextAreaWriter( LogArea target, String style ) {
            target_ = target;
            style_ = style;
        }

        /**
         * PrintWriter sends print calls through write(String, int, int), which Writer turns into
         * this char-array form, so output from the log writers takes this styled path.
         */
        public void write( char[] chars, int start, int count ) {
            target_.append( new String( chars, start, count ), style_ );
            moveToEnd();
        }

        /**
         * This overload appends through appendMessage and does not use style_.
         */
        public void write( String msg ) {
            target_.appendMessage( msg );
            moveToEnd();
        }

        /**
         * Nothing is buffered here. Close is empty so the LogArea stays usable, because four
         * writers share it.
         */
        public void flush() {
        }

        public void close() {
        }

        /**
         * Ensure that the message window scrolls to show the
         * end of the output.
         */
        private void moveToEnd() {
            // Moving the caret to the end makes the log area scroll to the newest text.
            target_.setCaretPosition( target_.getDocument().getLength() );
        }
    }

    /**
     * Request subclass which has a name.
     */
    private static class NamedRequest extends Request {
        final String name_;

        /**
         * Constructs a named request by copying an unnamed one.
         */
        public NamedRequest( Request req, String name ) {
            super( req );
            name_ = name;
        }

        public String toString() {
            // The name is what lists and logs show for this request.
            return name_;
        }
    }

    /**
     * Returns a TransferHandler which can legally handle drop actions
     * from a transferable file list.
     */
    private TransferHandler getFileListDropHandler() {
        return new FileListTransferHandler() {
            protected List exportFileList( JComponent comp ) {
                // Returning null offers nothing for dragging out of the pool; only drops are
                // handled.
                return null;
            }
            protected void importFileList( JComponent comp, List flist ) {
                // Dropped files become new pool requests grouped by grouping value.
                addInputFramesToQueue( flist );
            }
        };
    }

    /**
     * Puts the selected frames in a FrameList onto the request pool
     * as new requests.
     * The resulting requests will have the current parameter values
     * set for the GUI; the frames will be grouped into separate requests
     * according to their grouping or type and passed as input frames.
     *
     * @param   frameList  list of frames which correspond to a file list
     */
    public void addInputFramesToQueue( FrameList frameList ) {
        List flist = new ArrayList();
        for (Iterator it = frameList.iterator(); it.hasNext();) {
            Frame frame = (Frame) it.next();
            flist.add( frame.getFile() );
        }
        addInputFramesToQueue( flist );
    }

    /**
     * Puts the selected files in a List onto the request pool
     * as new requests.
     * The resulting requests will have the current parameter values
     * set for the GUI, and then the files add as input frames,
     * grouping FrameList elements according to grouping value.
     *
     * @param   fileList  list of File objects
     */
    public void addInputFramesToQueue( List fileList ) {

        // Construct an array of FileAssociationNodes corresponding to the
        // files on the list.  This has the effect of filling in the
        // grouping and tag properties for any non-xml frames.
        FileAssociationNode[] nodes = 
        	AssociationUtils.classifyFiles( fileList );

        // Divide the nodes into groups according to the values
        // in their grouping arrays (which are generally arrays of length
        // one).  In this case that amounts to dividing up by grouping value.
        // Frame lists corresponding to each group are assigned to the
        // map; the key is the grouping value.
        Map grouping = new HashMap();
        // Frames without a tag are dropped, and only the first grouping value of each node is
        // used.
        for (int i = 0; i < nodes.length; i++) {
            Frame frame = AssociationUtils.getFrameFromNode( nodes[ i ] );
            if (frame.getTag() != null) {
                String gp = nodes[ i ].getGrouping()[ 0 ];
                FrameList fl = (FrameList) grouping.get( gp );
                if (fl == null) {
                    fl = new FrameList();
                    grouping.put( gp, fl );
                }
                fl.add( frame );
            }
        }

        // Add each frame list from the map as a request to the queue.
        for (Iterator it = grouping.values().iterator(); it.hasNext();) {
            // One request is made per distinct grouping value, each built from the Current request
            // under its own name. Four tagged files with groupings A, A, B, B give two requests of
            // two frames each. HashMap order decides which group gets the lower request number.
            enqueueRequest( new NamedRequest( singlePanel_.getRequest(),
                                              nextQueuedRequestName() ),
                            (FrameList) it.next() );
        }
    }

    /**
     * Adds a FrameList to the input frames for the currently visible request.
     * If the executingPanel is visible, nothing will happen.
     * Since this method does not have to be called from the
     * event dispatch thread, the behaviour is unpredictable if used
     * during an execution.
     *
     * @param   frameList   list to add to the input frame list
     */
    public void addInputFramesToShownRequest( FrameList frameList ) {
        RequestPanel panel = getShownRequestPanel();
        // Frames are ignored while the Executing panel is shown.
        if (panel != executingPanel_) {
            panel.addInputFrames( frameList );
        }
    }

    /**
     * Returns the indentifying name for this panel.
     *
     * @return   panel name string
     */
    public String getPanelName() {
        return panelName_;
    }

    /**
     * Opens the window for a recipe, which is loaded by name from esorex.
     * Usage: CPLFrame recipe [productRoot]; the product root defaults to
     * the current directory.
     *
     * @param  args  recipe name and product root
     * @throws CPLException  if the recipe cannot be loaded
     */
    public static void main( String[] args ) throws CPLException {
        if (args.length == 0) {
            System.err.println( "Usage: CPLFrame recipe [productRoot]" );
            System.exit( 1 );
        }
        LibraryLoader loader = new LibraryLoader();
        Recipe recipe = loader.loadRecipe( args[ 0 ] );
        File root = new File( args.length > 1 ? args[ 1 ] : "." );
        CPLFrame frame = new CPLFrame( recipe );
        frame.setLibraryLoader( loader );
        frame.setSingleRequest( new Request( recipe, recipe.getParameters(),
                                             new MarkedFrameList(),
                                             root.getAbsoluteFile(), null ) );
        frame.setDefaultCloseOperation( DISPOSE_ON_CLOSE );
        frame.pack();
        frame.setVisible( true );
    }
}
