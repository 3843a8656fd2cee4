/*
 * Accepts a transfer request only when its file id, file name and size are all non-null; no other
 * field or range is checked, and a null request throws NullPointerException.
 */
package org.renvivel.util.dal;

import org.apache.log4j.Logger;

/**
 * This is the default TransferRequest validator.
 */
public class DefaultTransferRequestValidator implements
		TransferRequestValidator {

	static Logger logger = Logger
			.getLogger(DefaultTransferRequestValidator.class);

	/**
	 *
	 * @see org.renvivel.util.dal.TransferRequestValidator#isValid(org.renvivel.util.dal.TransferRequest)
	 */
	@Override
    public boolean isValid(TransferRequest transferRequest) {
		return transferRequest.getFileId() != null
				&& transferRequest.getFileName() != null
				&& transferRequest.getSize() != null;
	}

}
