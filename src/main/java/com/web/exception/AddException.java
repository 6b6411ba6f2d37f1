/*
 * Unchecked exception, so methods can throw it without declaring it. Every constructor passes its
 * arguments straight to RuntimeException.
 */
package com.web.exception;

public class AddException extends RuntimeException {

	private static final long serialVersionUID = -2228350151437040984L;

	public AddException() {
		super();
	}

	public AddException(String message) {
		super(message);
	}

	public AddException(String message, Throwable cause) {
		super(message, cause);
	}

	public AddException(Throwable cause) {
		super(cause);
	}

	/**
	 * A false writableStackTrace skips capturing the stack trace.
	 */
	public AddException(String message, Throwable cause, boolean enableSuppression,
			boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}
}
