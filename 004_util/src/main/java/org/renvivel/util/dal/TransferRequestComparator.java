package org.renvivel.util.dal;

import java.util.Comparator;

import org.apache.log4j.Logger;

/**
 * Compare the priority of 2 transfer requests
 * <ul>
 * <li>The transferRequest with the lowest priority value is considered to be
 * with the highest priority</li>
 * <li>If both requests have the same priority, the older one is with the
 * highest priority</li>
 * </ul>
 * If a priority or a creation time is missing, the requests are considered equal
 */

public class TransferRequestComparator implements Comparator<TransferRequest> {
	// -------------------------------
	// Static attributes
	// -------------------------------

	/**
	 * Name for logging the class reference in log messages
	 */
	static final String classLogName = "TransferRequestPriorityComparator";

	/**
	 * Default log service object for the class.
	 */
	final static Logger logger = Logger
			.getLogger(TransferRequestComparator.class);

	// --------------------------------
	// Public methods
	// --------------------------------

	/**
	 * Compare 2 transfer request priority.<br>
	 * Compare the creation time if priority are equal.
	 * 
	 * @param request1
	 * @param request2
	 * @return a negative value, zero or a positive value as request1 priority
	 *         value (or creation time) is lower than, equal to or greater than
	 *         the one of request2; zero if a compared field is missing
	 */
	public int compare(TransferRequest request1, TransferRequest request2) {
		logger.trace(classLogName + "::compare()");
		// Return value
		Integer compare = 0;

		// If either priority is null the result stays 0 and creation times are not looked at.
		Integer priority1 = request1.getTransferPriority();
		Integer priority2 = request2.getTransferPriority();

		// Compare priorites
		if (priority1 != null && priority2 != null) {
			// Integer.compareTo is used instead of subtraction, which could overflow for
			// priorities near the int limits. Priorities 1 and 5 give a negative value, so
			// request1 sorts first.
			compare = priority1.compareTo(priority2);
			// If priorities are the same, compare creation request times
			if (compare.intValue() == 0) {
				Long creationTime1 = request1.getCreationTime();
				Long creationTime2 = request2.getCreationTime();

				// Compare creation time
				if (creationTime1 != null && creationTime2 != null)
				{
					// The older request has the smaller time and comes first in an ascending sort.
					compare = creationTime1.compareTo(creationTime2);
				}
			}
		}
		return compare;
	}
}
