/*
 * Orders replication requests by ascending priority number, then by earlier submission time; if
 * either priority is null, or priorities tie and either submission time is null, the pair compares
 * as equal.
 */
package org.renvivel.util.dal;

import java.util.Comparator;

import org.apache.log4j.Logger;

public class ReplicationRequestComparator implements Comparator<ReplicationRequest> {
    /** This string is used to identify the class in the log */
    static final String classLogName = "ReplicationRequestComparator";

    /** The logger class */
    static final Logger logger = Logger.getLogger(ReplicationRequestComparator.class);

	/**
	 * Compare two ReplicationRequest objects
	 */
	public int compare(ReplicationRequest request1, ReplicationRequest request2) {
    	if (logger.isTraceEnabled()) logger.trace(classLogName + "::compare()");

		Integer result =0;
		Integer prio1 = request1.getPriority();
		Integer prio2 = request2.getPriority();
		if ((prio1!= null) && (prio2!= null)) {
			result = prio1.compareTo(prio2);
			// Example: priorities 2 and 2, with submission times of 100 and 50 milliseconds, give
			// 1, so the second request sorts first.
			if (result == 0) {
				if ((request1.getSubmissionTime() != null) && (request2.getSubmissionTime() != null)) {
					Long sub1 = request1.getSubmissionTime().getTime();
					Long sub2 = request2.getSubmissionTime().getTime();
					result = sub1.compareTo(sub2);
				}
			}
		}
		return result;
	}
}
