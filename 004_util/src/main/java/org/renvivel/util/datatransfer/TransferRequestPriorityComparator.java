package org.renvivel.util.datatransfer;

import java.util.Comparator;

import org.apache.log4j.Logger;

/**
 * A class that implements the <code>Comparator</code> interface to compare
 * <code>TransferRequest</code> objects according to their priority.
 *
 */
public class TransferRequestPriorityComparator implements Comparator<TransferRequest> {

	/**
	 * A string representing the current class's name, also used when logging lines.
	 */
	final static String classLogName = "TransferRequestPriorityComparator";

	/**
	 * Log4j logger
	 */
	static final Logger logger = Logger.getLogger(TransferRequestPriorityComparator.class);

	/**
	 * Compare two <code>TransferRequest</code> objects (in particular, compare their
	 * <code>TransferRequest#TRANSFER_PRIORITY</code> values).
	 *
	 * @see Comparator#compare(Object,Object) for the specifications of this method.
	 */
	public int compare(final TransferRequest o1, final TransferRequest o2) {
		try {
			return o1.getPropertyAsInt(TransferRequest.TRANSFER_PRIORITY)
					.compareTo(o2.getPropertyAsInt(TransferRequest.TRANSFER_PRIORITY));
		} catch (Exception e) {
			String message = classLogName + "::compare() - exception caught while comparing transfer requests: "
					+ e.getMessage();
			logger.error(message);
		}
		return 0;
	}

}
