package org.renvivel.gasgano.gui;

import javax.swing.tree.TreeModel;

/** Extends the methods of <code>TreeModel</code> by some methods specific
 *  for table handling.
 */
public interface TreeTableModel
    extends TreeModel {
  /** Returns the number of columns.
   */
  public int getColumnCount();

  /** Returns the name of a column.
   */
  public String getColumnName( int column );

  /** Returns the type of a column.
   */
  public Class getColumnClass( int column );

  /** Returns the value retrieved from a dimension and a column.
   */
  public Object getValueAt( Object node, int column );

  /** Checks if cell is editable.
   */
  public boolean isCellEditable( Object node, int column );

  /** Sets the value for a node at a specified column.
   */
  public void setValueAt( Object aValue, Object node, int column );
}
