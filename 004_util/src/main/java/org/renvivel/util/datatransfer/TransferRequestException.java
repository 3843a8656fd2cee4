package org.renvivel.util.datatransfer;

/**
 * An <code>Exception</code> related to <code>TransferRequest</code> objects.
 *
 */
public class TransferRequestException extends Exception {

	/**
	 * Constructor.
	 * <p>
	 * See <code>Throwable#Throwable</code>
	 */
	public TransferRequestException() {
		super();
	}

	/**
	 * Constructor.
	 * <p>
	 * See <code>Throwable#Throwable(String)</code>
	 *
	 * @param message
	 *            A descriptive message.
	 */
	public TransferRequestException(final String message) {
		super(message);
	}

	/**
	 * Constructor.
	 * <p>
	 * See <code>Throwable#Throwable(String,Throwable)</code>
	 *
	 * @param message
	 *            A descriptive message.
	 * @param cause
	 *            The cause.
	 */
	public TransferRequestException(final String message, final Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructor.
	 * <p>
	 * See <code>Throwable#Throwable(Throwable)</code>
	 *
	 * @param cause
	 *            The cause.
	 */
	public TransferRequestException(final Throwable cause) {
		super(cause);
	}
}
