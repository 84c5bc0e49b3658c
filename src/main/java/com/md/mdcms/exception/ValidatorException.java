package com.md.mdcms.exception;

/**
 * Thrown by FieldValidator when an input is not valid; the exception message holds the localized
 * reason shown to the user.
 */
public class ValidatorException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The reason is set after construction. No constructor takes a message, so getMessage() stays
	 * null.
	 */
	private String exceptionMessage;

	public String getExceptionMessage() {
		return exceptionMessage;
	}

	public void setExceptionMessage(String exceptionMessage) {
		this.exceptionMessage = exceptionMessage;
	}
}
