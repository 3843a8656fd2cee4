/*
 * Each test opens the window through CPLFrame.main with img_sum and a products directory, and
 * finds it among the showing windows. It works the window by clicking buttons found by their
 * Action name in the content pane and the menus. It waits for results by polling conditions on the
 * event dispatch thread. Actions that open a modal dialog are clicked with invokeLater, so the
 * test thread stays free to find that dialog and answer it. Runs go through the esorex on the
 * PATH, and every window is disposed after each test.
 */
package org.renvivel.cpl.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.renvivel.cpl.Frame;
import org.renvivel.cpl.FrameGroup;
import org.renvivel.cpl.FrameList;
import org.renvivel.cpl.MarkedFrameList;
import org.renvivel.cpl.Recipe;
import org.renvivel.cpl.Request;
import org.renvivel.cpl.TestFits;
import org.renvivel.cpl.jni.LibraryLoader;
import org.renvivel.dfs.services.data.AssociationService;

/**
 * Drives the recipe window for the stand-in esorex's img_sum recipe
 * through its buttons, menus and public methods.  Needs a display.
 */
public class CPLFrameTest {

    @TempDir
    File dir;
    private File root;
    private CPLFrame frame;

    /** Opens the window as the start does, for img_sum. */
    @BeforeEach
    void open() throws Exception {
        // Products go into their own directory, so the log and product files of a run can be
        // listed without temporary FITS inputs mixed in.
        root = new File( dir, "products" );
        root.mkdir();
        // main runs on the event dispatch thread, and the window it shows is picked from all open
        // windows.
        frame = onEdt( () -> {
            CPLFrame.main( new String[] { "img_sum", root.getPath() } );
            for (Window w : Window.getWindows()) {
                if (w instanceof CPLFrame && w.isShowing()) {
                    return (CPLFrame) w;
                }
            }
            return null;
        } );
        assertEquals( "img_sum", frame.getTitle() );
        assertNotNull( frame.getLibraryLoader() );
    }

    @AfterEach
    void close() throws Exception {
        // Disposing every window, dialogs included, keeps the next test's search for a showing
        // CPLFrame from finding this one.
        onEdt( () -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
            return null;
        } );
    }

    @Test
    void executeRunsCurrentRequest() throws Exception {
        onEdt( () -> {
            // Two inputs with the same grouping, A0.fits and A1.fits, make one img_sum run that
            // should succeed.
            frame.addInputFramesToShownRequest( frames( "A", "A" ) );
            return null;
        } );
        click( "Execute" );
        awaitRuns( 1 );
        String log = logText();
        assertTrue( log.contains( "esorex --output-dir=" ), log );
        assertTrue( log.contains( "Created product" ), log );
        assertTrue( log.contains( "[INFO] img_sum: " ), log );
        assertTrue( log.contains( "Completion status: SUCCEEDED" ), log );
        // The run's messages are also written to a log file in the product root, named after the
        // recipe.
        File[] logs = root.listFiles( ( d, n ) -> n.startsWith( "img_sum_" )
                                                  && n.endsWith( ".log" ) );
        assertEquals( 1, logs.length );
        assertTrue( Files.readString( logs[ 0 ].toPath() )
                         .contains( "Created product" ) );
        FrameList out = frame.getOutputFrames();
        assertEquals( 1, out.size() );
        assertEquals( "SUM_IMAGE", out.get( 0 ).getTag() );
        assertTrue( out.get( 0 ).getFile().getPath()
                       .startsWith( root.getPath() ) );
        assertEquals( 1, outputTable().getRowCount() );
        // The product is looked up by canonical path; File keys compare by path text, so another
        // spelling of the same file would miss.
        assertNotNull( AssociationService.getInstance()
                       .getNode( out.get( 0 ).getFile().getCanonicalFile() ) );
    }

    @Test
    void poolRequestsRunInOrderAndShowHowTheyEnded() throws Exception {
        onEdt( () -> {
            frame.addInputFramesToShownRequest( frames( "A" ) );
            return null;
        } );
        // The first pooled request holds one frame. The frames are then cleared, so the second
        // holds none and is expected to fail.
        click( "Add to pool" );
        onEdt( () -> {
            frame.clearInputFrames();
            return null;
        } );
        click( "Add to pool" );
        JList pool = find( frame, RequestPoolDisplay.class, l -> true );
        onEdt( () -> {
            pool.setSelectionInterval( 0, 1 );
            return null;
        } );
        click( "Execute Selected" );
        awaitRuns( 2 );
        String log = logText();
        // The pool runs selected requests in order, so Request 1's start line must come before
        // Request 2's.
        assertTrue( log.indexOf( "Executing request: Request 1" )
                    < log.indexOf( "Executing request: Request 2" ), log );
        assertEquals( "Request 1 (SUCCEEDED)", poolText( pool, 0 ) );
        assertEquals( "Request 2 (FAILED)", poolText( pool, 1 ) );

        // Selecting a pool entry is expected to switch to the Queued tab at index 1 and show that
        // request there.
        onEdt( () -> {
            pool.setSelectedIndex( 0 );
            return null;
        } );
        JTabbedPane tabs = find( frame, JTabbedPane.class, t -> true );
        assertEquals( "Queued", onEdt( () -> tabs.getTitleAt( tabs
                                              .getSelectedIndex() ) ) );
        RequestPanel queued = (RequestPanel) tabs.getComponentAt( 1 );
        assertEquals( "Request 1", queued.getRequest().toString() );
        assertEquals( 1, queued.getRequest().getInputFrames().size() );
    }

    @Test
    void droppedFilesBecomeOneRequestPerGrouping() throws Exception {
        List<File> files = new ArrayList<File>();
        // Four frames named A0, B1, A2 and B3, plus a file with OBS ID A but no DPR TYPE.
        for (Frame f : frames( "A", "B", "A", "B" )) {
            files.add( f.getFile() );
        }
        files.add( TestFits.write( dir, "untagged.fits",
                                   "HIERARCH OBS ID = 'A'" ) );
        JScrollPane scroller = find( frame, JScrollPane.class,
                                     s -> s.getTransferHandler() != null );
        // Stands in for a drag so importData can be called directly; it claims support for every
        // flavour, so only the handler's own flavour check decides.
        Transferable drop = new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] { DataFlavor.javaFileListFlavor };
            }
            public boolean isDataFlavorSupported( DataFlavor f ) {
                return true;
            }
            public Object getTransferData( DataFlavor f ) {
                return files;
            }
        };
        assertTrue( onEdt( () -> scroller.getTransferHandler()
                                         .importData( scroller, drop ) ) );
        JList pool = find( frame, RequestPoolDisplay.class, l -> true );
        // The A files and the B files are expected to form one request each, two frames apiece.
        // The untagged file joins neither, even though it shares the A grouping.
        assertEquals( 2, pool.getModel().getSize() );
        for (int i = 0; i < 2; i++) {
            Request req = (Request) pool.getModel().getElementAt( i );
            assertEquals( 2, req.getInputFrames().size() );
            // Files of one request share their first letter, which is their grouping.
            assertEquals( req.getInputFrames().get( 0 ).getFile().getName()
                             .charAt( 0 ),
                          req.getInputFrames().get( 1 ).getFile().getName()
                             .charAt( 0 ) );
        }
    }

    @Test
    void settingsAreSavedAndLoaded() throws Exception {
        onEdt( () -> {
            frame.addInputFramesToShownRequest( frames( "A" ) );
            currentRequest().getParameters()[ 0 ].setValue( "2.5" );
            return null;
        } );
        File settings = new File( dir, "settings" );
        // Saving opens a file chooser, a modal dialog, so the click must not block this thread.
        clickLater( "Save Current Settings" );
        // The name is given without an extension, and the file is expected to be written as
        // settings.xml.
        choose( settings );
        answer( JOptionPane.OK_OPTION, null );
        awaitNoDialog();
        String xml = Files.readString( new File( dir, "settings.xml" )
                                       .toPath() );
        // The parameter value set above must appear as element text in the saved XML.
        assertTrue( xml.contains( ">2.5<" ), xml );

        onEdt( () -> {
            frame.clearInputFrames();
            currentRequest().getParameters()[ 0 ].setValue( "3" );
            return null;
        } );
        clickLater( "Load Current Settings" );
        choose( new File( dir, "settings.xml" ) );
        // Unticking "Raw frames" in the confirmation leaves the frames out of the load, so the
        // request has none while the parameter comes back as 2.5.
        answer( JOptionPane.OK_OPTION, "Raw frames" );
        awaitNoDialog();
        Request loaded = onEdt( () -> currentRequest() );
        assertEquals( "2.5", loaded.getParameters()[ 0 ].getValue() );
        assertEquals( 0, loaded.getInputFrames().size() );
        assertEquals( root, loaded.getProductRoot() );
    }

    @Test
    void clearsAboutAndLogSave() throws Exception {
        onEdt( () -> {
            frame.addInputFramesToShownRequest( frames( "A" ) );
            return null;
        } );
        click( "Execute" );
        awaitRuns( 1 );

        File saved = new File( dir, "saved.log" );
        clickLater( "Save Messages" );
        choose( saved );
        awaitNoDialog();
        // The saved file must match the message area exactly.
        assertEquals( logText(), Files.readString( saved.toPath() ) );

        click( "Clear Output Frames" );
        assertEquals( 0, frame.getOutputFrames().size() );
        assertEquals( 0, outputTable().getRowCount() );
        click( "Clear Messages" );
        assertEquals( "", logText() );

        clickLater( "About" );
        JDialog about = awaitDialog( RecipeDisplay.class );
        RecipeDisplay display = find( about, RecipeDisplay.class, d -> true );
        assertTrue( find( display, JLabel.class, l -> true ).getText()
                        .contains( "img_sum" ) );
        // img_sum has two parameters, so the About dialog's parameter table has two rows.
        assertEquals( 2, find( display, JTable.class, t -> true )
                             .getRowCount() );
        onEdt( () -> {
            about.dispose();
            return null;
        } );

        clickLater( "Clear Current" );
        // Clearing the current request asks for confirmation first, and only YES clears the
        // frames.
        answer( JOptionPane.YES_OPTION, null );
        awaitNoDialog();
        assertEquals( 0, onEdt( () -> currentRequest().getInputFrames()
                                                      .size() ) );
    }

    @Test
    void failedRunIsLoggedAndWindowRunsAgain() throws Exception {
        // With no input frames the run fails. The window must log the status and error, and then
        // accept another run.
        click( "Execute" );
        awaitRuns( 1 );
        String log = logText();
        assertTrue( log.contains( "Completion status: FAILED" ), log );
        assertTrue( log.contains( "ERROR: " ), log );
        assertTrue( log.contains( "Execution error: Recipe img_sum failed" ),
                    log );
        assertTrue( frame.getOutputFrames().isEmpty() );

        onEdt( () -> {
            frame.addInputFramesToShownRequest( frames( "A" ) );
            return null;
        } );
        click( "Execute" );
        // The log is not cleared in between, so two completion lines now exist and the second run
        // succeeds.
        awaitRuns( 2 );
        assertEquals( 1, frame.getOutputFrames().size() );
    }

    @Test
    void currentPanelEditsRequest() throws Exception {
        FrameList frames = frames( "A", "B" );
        clickLater( "Add Frames" );
        // Files picked through the chooser are expected to be classified from their headers into
        // the same BIAS RAW frames that frames() builds.
        choose( frames.get( 0 ).getFile(), frames.get( 1 ).getFile() );
        awaitNoDialog();
        assertEquals( frames, onEdt( () -> currentRequest()
                                           .getInputFrames() ) );
        // The showing DataColumnTable is the frame table of the current request panel.
        JTable frameTable = onEdt( () -> find( frame, DataColumnTable.class,
                                               t -> t.isShowing() ) );
        onEdt( () -> {
            frameTable.setRowSelectionInterval( 0, 0 );
            return null;
        } );
        click( "Remove Frames" );
        assertEquals( frames.subList( 1, 2 ),
                      onEdt( () -> currentRequest().getInputFrames() ) );

        // The parameter table is the showing table with two columns.
        JTable params = onEdt( () -> find( frame, JTable.class,
                t -> t.isShowing() && t.getColumnCount() == 2 ) );
        // A value that is not a number makes the window show a modal message. The edit is queued
        // so this thread can answer it, and the message must name the value.
        SwingUtilities.invokeLater( () -> params.setValueAt( "abc", 0, 1 ) );
        assertTrue( answer( JOptionPane.OK_OPTION, null ).contains( "abc" ) );
        awaitNoDialog();
        onEdt( () -> {
            params.setValueAt( "2", 0, 1 );
            // Typing into the root field changes the request's product root without any further
            // action.
            find( frame, JTextField.class, f -> f.isShowing() )
                .setText( dir.getPath() );
            return null;
        } );
        Request req = onEdt( () -> currentRequest() );
        assertEquals( "2", req.getParameters()[ 0 ].getValue() );
        assertEquals( dir, req.getProductRoot() );
    }

    @Test
    void emptyOrRelativeRootFieldGivesAbsoluteRoot() throws Exception {
        JTextField field = onEdt( () -> find( frame, JTextField.class,
                                              f -> f.isShowing() ) );
        // An empty field is expected to mean the working directory. A relative name is resolved
        // against the working directory, not the products root, and both end up absolute.
        for (String typed : new String[] { "", "products" }) {
            Request req = onEdt( () -> {
                field.setText( typed );
                return currentRequest();
            } );
            assertEquals( new File( typed.isEmpty() ? "." : typed )
                          .getAbsoluteFile(), req.getProductRoot() );
        }
    }

    @Test
    void otherRecipesAreRefused() throws Exception {
        Recipe other = new LibraryLoader().loadRecipe( "uves_cal_mbias" );
        Request req = new Request( other, other.getParameters(),
                                   new MarkedFrameList(), dir, null );
        // A request for a recipe other than the window's is refused: setSingleRequest returns
        // false, and queueing it adds nothing to the pool.
        assertFalse( onEdt( () -> frame.setSingleRequest( req ) ) );
        onEdt( () -> {
            frame.enqueueRequest( req );
            return null;
        } );
        assertEquals( 0, find( frame, RequestPoolDisplay.class, l -> true )
                             .getModel().getSize() );

        File settings = new File( dir, "other.xml" );
        try (FileOutputStream out = new FileOutputStream( settings )) {
            req.write( out );
        }
        clickLater( "Load Current Settings" );
        choose( settings );
        // Loading settings written for another recipe brings up a warning. CANCEL must leave the
        // current recipe and product root as they were.
        assertTrue( answer( JOptionPane.CANCEL_OPTION, null )
                        .contains( "different recipe" ) );
        awaitNoDialog();
        assertEquals( "img_sum", onEdt( () -> currentRequest().getRecipe()
                                                               .getName() ) );
        assertEquals( root, onEdt( () -> currentRequest().getProductRoot() ) );
    }

    private Request currentRequest() {
        JTabbedPane tabs = find( frame, JTabbedPane.class, t -> true );
        // The current request is always the panel in the first tab.
        return ((RequestPanel) tabs.getComponentAt( 0 )).getRequest();
    }

    private JTable outputTable() throws Exception {
        // The output table is the only DataColumnTable that no RequestPanel contains.
        return onEdt( () -> find( frame, DataColumnTable.class, t ->
            SwingUtilities.getAncestorOfClass( RequestPanel.class, t )
            == null ) );
    }

    private String logText() throws Exception {
        LogArea log = find( frame, LogArea.class, l -> true );
        return onEdt( () -> log.getText() );
    }

    private String poolText( JList pool, int i ) throws Exception {
        // Reads the text the pool actually shows by asking its renderer for the cell's label, such
        // as "Request 1 (SUCCEEDED)".
        return onEdt( () -> ((JLabel) pool.getCellRenderer()
                             .getListCellRendererComponent( pool,
                                 pool.getModel().getElementAt( i ), i,
                                 false, false ) ).getText() );
    }

    /** Waits until n runs have ended and the window is idle again. */
    private void awaitRuns( int n ) throws Exception {
        AbstractButton execute = button( "Execute" );
        // Splitting on the status text gives one piece more than it has occurrences: two
        // completions give three pieces. The Execute button must also be enabled again before the
        // window counts as idle.
        await( () -> logText().split( "Completion status" ).length - 1 == n
                     && execute.isEnabled() );
    }

    /**
     * The click runs on the event dispatch thread and waits until it returns, so it suits only
     * actions that open no modal dialog.
     */
    private void click( String action ) throws Exception {
        AbstractButton b = button( action );
        onEdt( () -> {
            b.doClick();
            return null;
        } );
    }

    /** Clicks a button that opens a modal dialog. */
    private void clickLater( String action ) throws Exception {
        AbstractButton b = button( action );
        SwingUtilities.invokeLater( () -> b.doClick() );
    }

    /**
     * Buttons are matched by their Action's NAME. Menu items are searched through each menu's own
     * components because they do not sit under the menu bar in the component tree. Returns null if
     * nothing matches.
     */
    private AbstractButton button( String action ) throws Exception {
        return onEdt( () -> {
            List<Component> comps = new ArrayList<Component>();
            comps.add( frame.getContentPane() );
            for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
                JMenu menu = frame.getJMenuBar().getMenu( i );
                comps.addAll( Arrays.asList( menu.getMenuComponents() ) );
            }
            for (Component c : comps) {
                AbstractButton b = find( c, AbstractButton.class, ab ->
                    ab.getAction() != null
                    && action.equals( ab.getAction().getValue( Action.NAME ) ) );
                if (b != null) {
                    return b;
                }
            }
            return null;
        } );
    }

    /** Picks files in the file chooser dialog shown. */
    private void choose( File... files ) throws Exception {
        JFileChooser chooser = find( awaitDialog( JFileChooser.class ),
                                     JFileChooser.class, c -> true );
        onEdt( () -> {
            // Approving the chooser with the files set closes its dialog, as a user's OK would.
            chooser.setSelectedFiles( files );
            chooser.approveSelection();
            return null;
        } );
    }

    /** Answers the option dialog shown, after unticking a box if given. */
    private String answer( int option, String untick ) throws Exception {
        JOptionPane pane = find( awaitDialog( JOptionPane.class ),
                                 JOptionPane.class, p -> true );
        return onEdt( () -> {
            Object msg = pane.getMessage();
            // The message may be an array holding checkboxes. The one whose text equals the given
            // label is unticked before answering.
            for (Object o : msg instanceof Object[] ? (Object[]) msg
                                                    : new Object[ 0 ]) {
                if (o instanceof AbstractButton
                    && ((AbstractButton) o).getText().equals( untick )) {
                    ((AbstractButton) o).setSelected( false );
                }
            }
            // Setting the pane's value closes its dialog with that option. The message text is
            // returned so callers can check what was asked.
            pane.setValue( option );
            return msg instanceof Object[] ? Arrays.toString( (Object[]) msg )
                                           : String.valueOf( msg );
        } );
    }

    /** Waits for a dialog holding a component of a type to show. */
    private JDialog awaitDialog( Class<?> holding ) throws Exception {
        AtomicReference<JDialog> found = new AtomicReference<JDialog>();
        // Each poll scans every showing dialog for a component of the given type, so a chooser
        // dialog and an option dialog are told apart.
        await( () -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()
                    && find( w, holding, c -> true ) != null) {
                    found.set( (JDialog) w );
                    return true;
                }
            }
            return false;
        } );
        return found.get();
    }

    private void awaitNoDialog() throws Exception {
        await( () -> Arrays.stream( Window.getWindows() )
                           .noneMatch( w -> w instanceof JDialog
                                            && w.isShowing() ) );
    }

    private static void await( Callable<Boolean> cond ) throws Exception {
        // Up to 300 polls 100 ms apart, about 30 seconds, and then the test fails. Each check runs
        // on the event dispatch thread.
        for (int i = 0; i < 300; i++) {
            if (onEdt( cond )) {
                return;
            }
            Thread.sleep( 100 );
        }
        fail( "timed out" );
    }

    private static <T> T onEdt( Callable<T> call ) throws Exception {
        // invokeAndWait cannot be called from the event dispatch thread itself, so calls already
        // there run directly.
        if (SwingUtilities.isEventDispatchThread()) {
            return call.call();
        }
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Exception> error = new AtomicReference<Exception>();
        // The exception is caught inside and rethrown on the calling thread, so tests see the
        // original exception rather than a wrapper.
        SwingUtilities.invokeAndWait( () -> {
            try {
                result.set( call.call() );
            }
            catch (Exception e) {
                error.set( e );
            }
        } );
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    /** Depth-first search of a component tree. */
    private static <T> T find( Component c, Class<T> type, Predicate<? super T> test ) {
        // A component is tested before its children, so the first match in depth-first order wins.
        if (type.isInstance( c ) && test.test( type.cast( c ) )) {
            return type.cast( c );
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find( child, type, test );
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Raw FITS images, one per grouping (OBS ID), named after it. */
    private FrameList frames( String... groupings ) throws IOException {
        FrameList frames = new FrameList();
        for (int i = 0; i < groupings.length; i++) {
            // The index in the name keeps files apart when groupings repeat, for example A0 and
            // A2. The OBS ID card carries the grouping letter.
            File file = TestFits.write( dir, groupings[ i ] + i + ".fits",
                                        "HIERARCH DPR TYPE = 'BIAS'",
                                        "HIERARCH OBS ID = '" + groupings[ i ]
                                        + "'" );
            frames.add( new Frame( file, "BIAS", FrameGroup.RAW ) );
        }
        return frames;
    }
}
