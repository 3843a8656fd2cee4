package org.renvivel.gasgano.dfspipeline;

/**
 * A listener interface for receving info about status of Pipeline
 * Recipe Backend Server and the Data Organizer.
 */

public interface DFSPipelineStatusListener
{
  /** Inform listeners when the data organizer changes state, i.e.
      it has just been launched or quit.
  */
  public void notifyDORunning( boolean isRunning );

  /** Inform listeners when the recipe backend server changes state, i.e.
      it has just been launched or quit.
  */
  public void notifyRBSRunning( boolean isRunning );
}
