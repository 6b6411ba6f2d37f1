/*
 * Unchecked exception whose constructors all pass straight to RuntimeException, so callers need no
 * throws clause; it adds no state beyond its serial version.
 */
package com.web.exception;

public class NotFoundDataFieldException extends RuntimeException {

	private static final long serialVersionUID = -8464779387408232190L;

	public NotFoundDataFieldException() {
		super();
	}

	public NotFoundDataFieldException(String message) {
		super(message);
	}

	public NotFoundDataFieldException(String message, Throwable cause) {
		super(message, cause);
	}

	public NotFoundDataFieldException(Throwable cause) {
		super(cause);
	}

	public NotFoundDataFieldException(String message, Throwable cause, boolean enableSuppression,
			boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}
}
