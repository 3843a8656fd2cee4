/*
 * Panel showing a recipe's title above a read-only parameter table. setRecipe first empties the
 * table, then either shows "No Recipe" or fills in the title and one row per parameter. The
 * constructor calls setRecipe(null), so a new display starts in the same state as one cleared
 * later.
 */
package org.renvivel.cpl.gui;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.renvivel.cpl.Parameter;
import org.renvivel.cpl.Recipe;

/**
 * Shows a recipe: its name and version, and its parameters with their
 * default values and descriptions.
 */
public class RecipeDisplay extends JPanel {

    private final JLabel title_ = new JLabel();
    /**
     * The anonymous subclass makes every cell read-only, so the table only displays parameter
     * defaults.
     */
    private final DefaultTableModel paramModel_ =
        new DefaultTableModel( new Object[] { "Parameter", "Default",
                                              "Description" }, 0 ) {
            public boolean isCellEditable( int row, int col ) {
                return false;
            }
        };

    /**
     * Constructs a display showing no recipe.
     */
    public RecipeDisplay() {
        super( new BorderLayout() );
        add( title_, BorderLayout.NORTH );
        add( GUIUtils.wrapInScroller( new JTable( paramModel_ ) ),
             BorderLayout.CENTER );
        setRecipe( null );
    }

    /**
     * Sets the recipe shown.
     *
     * @param  recipe  the recipe, or null for none
     */
    public void setRecipe( Recipe recipe ) {
        // Rows are cleared before the null check, so passing null also empties a table left over
        // from an earlier recipe.
        paramModel_.setRowCount( 0 );
        if (recipe == null) {
            title_.setText( "No Recipe" );
            return;
        }
        // For a recipe named demo with version 2 the title is "Recipe demo v2". With a null
        // version it is just "Recipe demo".
        title_.setText( "Recipe " + recipe.getName()
                        + (recipe.getVersion() == null
                           ? ""
                           : " v" + recipe.getVersion()) );
        Parameter[] params = recipe.getParameters();
        for (int i = 0; i < params.length; i++) {
            paramModel_.addRow( new Object[] { params[ i ].getName(),
                                               params[ i ].getValue(),
                                               params[ i ].getDescription() } );
        }
    }
}
