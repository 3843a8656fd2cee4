package org.renvivel.gasgano.tools;

import java.io.PrintWriter;

/**
 * Abstract base class to be used by classes that provide a
 * tabular text report of information as part of their process flow.
 */
public abstract class Report {
    /**
     * Starts false, and only interrupt() sets it. Nothing in this class clears it again, so a
     * report stays interrupted once interrupted. The field is private, so subclasses can read it
     * only through isInterrupted(). Any check of it during generateReport() has to be made by the
     * subclass itself.
     */
    private boolean interrupted = false;
                                                                                                                                  
    /**
     * Return the widths of the columns as an array of <code>int</code>s.
     *
     * @return The widths of the columns as an array of <code>int</code>s.
     */
    public abstract int[] getColumnWidths();
                                                                                                                                  
    /**
     * Set the <code>PrintWriter</code> to use during report generation.
     *
     * @param pw The <code>PrintWriter</code> to write the report to.
     */
    public abstract void setPrintWriter(PrintWriter pw);
                                                                                                                                  
    /**
     * Generate the report.
     * Return true if successful; false otherwise.
     *
     * @return True if successful; false otherwise.
     */
    public abstract boolean generateReport();
                                                                                                                                  
    /**
     * Has the report been interrupted?
     *
     * @return True if the report has been interrupted; false otherwise.
     */
    public boolean isInterrupted() { return interrupted; }
                                                                                                                                  
    /**
     * Interrupt the report.
     */
    public void interrupt() { interrupted = true; }
}
