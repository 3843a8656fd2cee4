package org.renvivel.util.dal;

/**
 * Validation rule applied to a TransferRequest.
 */
public interface TransferRequestValidator {

	/**
	 * @return true if the request passes the rule
	 */
	public boolean isValid(TransferRequest transferRequest);
}
