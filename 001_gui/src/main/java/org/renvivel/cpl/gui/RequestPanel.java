/*
 * Panel that edits a Request in place. setRequest stores the request and refreshes the parameter
 * table, the frame table and the two text fields. getRequest copies the typed root and prefix back
 * into the request before returning it. Parameter edits, and frame tag and group edits, go
 * straight into the request's own objects, while Add and Remove change its frame list and rebuild
 * the frame model. The locked_ flag is shared by the parameter model, each new frame model, the
 * fields and both actions. setRequest must be called before frames are added, removed or shown,
 * because those paths read request_ without a null check.
 */
package org.renvivel.cpl.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

import org.renvivel.cpl.AssociationUtils;
import org.renvivel.cpl.FrameGroup;
import org.renvivel.cpl.FrameList;
import org.renvivel.cpl.NamingScheme;
import org.renvivel.cpl.Parameter;
import org.renvivel.cpl.ParameterValueException;
import org.renvivel.cpl.Request;
import org.renvivel.dfs.gui.SwingFileChooser;
import org.renvivel.dfs.services.data.FileAssociationNode;

/**
 * Panel which shows one Request and, unless locked, edits it in place:
 * its parameter values, its input frames (file, tag and group; frames
 * can be added and removed), its product root and its naming scheme
 * (the product name prefix; empty for none).
 */
public class RequestPanel extends JPanel {

    private Request request_;
    private boolean locked_;
    private final ParamTableModel paramModel_ = new ParamTableModel();
    private final JTable paramTable_ = new JTable( paramModel_ );
    private final JTable frameTable_ = new DataColumnTable();
    private final JTextField rootField_ = new JTextField();
    private final JTextField prefixField_ = new JTextField();
    private final Action addAction_;
    private final Action removeAction_;
    /**
     * Created on the first Add, then reused by later Add actions.
     */
    private JFileChooser frameChooser_;

    /**
     * Constructor.
     *
     * @param  key  name of this panel
     */
    public RequestPanel( String key ) {
        super( new BorderLayout() );
        setName( key );
        addAction_ = new AbstractAction( "Add Frames" ) {
            public void actionPerformed( ActionEvent evt ) {
                if (frameChooser_ == null) {
                    frameChooser_ = new SwingFileChooser();
                    frameChooser_.setMultiSelectionEnabled( true );
                }
                if (frameChooser_.showOpenDialog( RequestPanel.this )
                        == JFileChooser.APPROVE_OPTION) {
                    // The chosen files are classified together, and each resulting node becomes
                    // one Frame appended to the request.
                    FileAssociationNode[] nodes = AssociationUtils
                        .classifyFiles( Arrays.asList( frameChooser_
                                                      .getSelectedFiles() ) );
                    FrameList frames = new FrameList();
                    for (int i = 0; i < nodes.length; i++) {
                        frames.add( AssociationUtils
                                   .getFrameFromNode( nodes[ i ] ) );
                    }
                    addInputFrames( frames );
                }
            }
        };
        removeAction_ = new AbstractAction( "Remove Frames" ) {
            public void actionPerformed( ActionEvent evt ) {
                int[] rows = frameTable_.getSelectedRows();
                // Rows are removed from the highest index down, so each removal leaves the
                // remaining indexes valid. For selected rows 1 and 3, removing 3 then 1 is
                // correct. Removing 1 first would shift the old row 3 to 2.
                for (int i = rows.length - 1; i >= 0; i--) {
                    request_.getInputFrames().remove( rows[ i ] );
                }
                // The list was changed outside the table model, so the model is rebuilt rather
                // than relying on its events.
                showFrames();
            }
        };
        GUIUtils.configureTable( frameTable_ );
        // FrameTableModel reports FrameGroup as the class of its group column, so this editor
        // offers every FrameGroup value in a combo box for that column.
        frameTable_.setDefaultEditor( FrameGroup.class,
            new DefaultCellEditor( new JComboBox( FrameGroup.values() ) ) );

        Box fields = new Box( BoxLayout.Y_AXIS );
        fields.add( labelled( "Product root: ", rootField_ ) );
        fields.add( labelled( "Product prefix: ", prefixField_ ) );
        Box frameButtons = new Box( BoxLayout.X_AXIS );
        frameButtons.add( Box.createHorizontalGlue() );
        frameButtons.add( new JButton( addAction_ ) );
        frameButtons.add( new JButton( removeAction_ ) );
        Box frameArea = new Box( BoxLayout.Y_AXIS );
        frameArea.add( GUIUtils.wrapInScroller( frameTable_ ) );
        frameArea.add( frameButtons );
        paramTable_.setPreferredScrollableViewportSize( new Dimension( 500,
                                                                       80 ) );

        Box main = new Box( BoxLayout.Y_AXIS );
        main.add( GUIUtils.wrapInBorder( GUIUtils.wrapInScroller( paramTable_ ),
                                         "Parameters" ) );
        main.add( GUIUtils.wrapInBorder( frameArea, "Input Frames" ) );
        main.add( GUIUtils.wrapInBorder( fields, "Products" ) );
        add( main, BorderLayout.CENTER );
    }

    /**
     * Sets whether the request can be edited.
     *
     * @param  locked  true to forbid editing
     */
    public void setLocked( boolean locked ) {
        locked_ = locked;
        rootField_.setEditable( ! locked );
        prefixField_.setEditable( ! locked );
        addAction_.setEnabled( ! locked );
        removeAction_.setEnabled( ! locked );
        // Before the first showFrames the table may not hold a FrameTableModel, hence the check.
        // Models created later pick up locked_ in showFrames instead.
        if (frameTable_.getModel() instanceof FrameTableModel) {
            ((FrameTableModel) frameTable_.getModel()).setEditable( ! locked );
        }
    }

    /**
     * Returns the request shown, with the product root and naming scheme
     * typed in; an empty root field is the current directory.
     *
     * @return  the request
     */
    public Request getRequest() {
        // With no request set, nothing is written and null is returned.
        if (request_ != null) {
            String root = rootField_.getText().trim();
            // A blank root becomes "." made absolute, so an empty field means the process's
            // working directory and never a relative path.
            request_.setProductRoot( new File( root.length() == 0 ? "." : root )
                                    .getAbsoluteFile() );
            String prefix = prefixField_.getText().trim();
            // A blank prefix stores a null naming scheme, which RequestExecutor turns into no
            // extra esorex options.
            request_.setNamingScheme( prefix.length() == 0
                                      ? null
                                      : new NamingScheme( prefix ) );
        }
        return request_;
    }

    /**
     * Shows a request.
     *
     * @param  request  the request
     */
    public void setRequest( Request request ) {
        request_ = request;
        // The parameter model reads everything through request_ on each call, so firing a data
        // change is enough to show the new request.
        paramModel_.fireTableDataChanged();
        showFrames();
        // The request passed in must not be null, since its root and scheme are read here.
        rootField_.setText( request.getProductRoot() == null
                            ? ""
                            : request.getProductRoot().getPath() );
        prefixField_.setText( request.getNamingScheme() == null
                              ? ""
                              : request.getNamingScheme().getPrefix() );
    }

    /**
     * Adds frames to the input frames of the request shown.
     *
     * @param  frames  the frames
     */
    public void addInputFrames( FrameList frames ) {
        request_.getInputFrames().addAll( frames );
        showFrames();
    }

    /**
     * The model wraps the request's own frame list, not a copy, so tag and group edits in the
     * table replace frames in the request itself.
     */
    private void showFrames() {
        frameTable_.setModel( new FrameTableModel( request_.getInputFrames(),
                                                   ! locked_ ) );
    }

    private static Box labelled( String label, JTextField field ) {
        Box box = new Box( BoxLayout.X_AXIS );
        box.add( new JLabel( label ) );
        box.add( field );
        return box;
    }

    /**
     * Table model of the parameters of the request shown; values are
     * edited in place.
     */
    private class ParamTableModel extends AbstractTableModel {

        /**
         * An empty array stands in when there is no request or no parameters, so the table shows
         * zero rows instead of failing.
         */
        private Parameter[] params() {
            return request_ == null || request_.getParameters() == null
                 ? new Parameter[ 0 ]
                 : request_.getParameters();
        }

        public int getRowCount() {
            return params().length;
        }

        public int getColumnCount() {
            return 2;
        }

        public String getColumnName( int col ) {
            return col == 0 ? "Parameter" : "Value";
        }

        public Object getValueAt( int row, int col ) {
            // Column 0 shows the display name, while column 1 shows the value that can be edited.
            Parameter param = params()[ row ];
            return col == 0 ? param.getDisplayName() : param.getValue();
        }

        public boolean isCellEditable( int row, int col ) {
            // Only the value column can be edited, and only while the panel is unlocked.
            return col == 1 && ! locked_;
        }

        /**
         * A rejected value is reported in a dialog rather than thrown back into the table. No
         * table event is fired either way.
         */
        public void setValueAt( Object value, int row, int col ) {
            try {
                params()[ row ].setValue( (String) value );
            }
            catch (ParameterValueException e) {
                ErrorDialog.showError( e, "Bad parameter value",
                                       RequestPanel.this );
            }
        }
    }
}
