package org.renvivel.util.dal;

import java.util.Comparator;

import org.apache.log4j.Logger;

/**
 * A class to compare two <code>TransferRequests</code> in order to sort
 * them according to their priority.
 *
 */
public class TransferRequestPriorityComparator implements Comparator<TransferRequest>
{
	/**
	 * Compares two requests according to their transfer priority.
	 */
	public int compare(TransferRequest first, TransferRequest second)
	{
		logger.trace("TransferRequestPriorityComparator::compare()");
		
		return first.getTransferPriority().compareTo(second.getTransferPriority());
	}

///////////////////////////////
// Constants
///////////////////////////////
    static final String classLogName = "TransferRequestPriorityComparator";

   /**
     * Used for logging
     */
    static final Logger logger = Logger.getLogger(TransferRequestPriorityComparator.class);

}
