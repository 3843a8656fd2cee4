package org.renvivel.cpl.gui;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

/**
 * Lets the user choose which items of a request (parameters, calibration
 * frames, raw frames, product root, naming scheme) to load or save.
 * Every box starts selected.
 */
public class RequestItemSelector {

    final JCheckBox parametersBox_ = new JCheckBox( "Parameters", true );
    final JCheckBox calibFramesBox_ =
        new JCheckBox( "Calibration frames", true );
    final JCheckBox rawFramesBox_ = new JCheckBox( "Raw frames", true );
    final JCheckBox productRootBox_ = new JCheckBox( "Product root", true );
    final JCheckBox namingSchemeBox_ =
        new JCheckBox( "Naming scheme", true );

    /**
     * Shows the boxes below some lines of text in a modal dialog.
     *
     * @param  parent  the component the dialog belongs to
     * @param  title   the dialog title
     * @param  lines   text shown above the boxes
     * @return  the JOptionPane code of the option chosen
     */
    public int showDialog( Component parent, String title, String[] lines ) {
        List<Object> message = new ArrayList<Object>( Arrays.asList( lines ) );
        message.addAll( Arrays.asList( parametersBox_, calibFramesBox_,
                                       rawFramesBox_, productRootBox_,
                                       namingSchemeBox_ ) );
        return JOptionPane.showConfirmDialog( parent, message.toArray(), title,
                                              JOptionPane.OK_CANCEL_OPTION,
                                              JOptionPane.QUESTION_MESSAGE );
    }
}
