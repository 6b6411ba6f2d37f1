/*
 * Unchecked exception, so it needs no throws clause. Each constructor forwards its message, cause
 * and flags unchanged to RuntimeException.
 */
package com.web.exception;

public class NotFoundException extends RuntimeException {

	private static final long serialVersionUID = 1205814805307954949L;

	public NotFoundException() {
		super();
	}

	public NotFoundException(String message) {
		super(message);
	}

	public NotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	public NotFoundException(Throwable cause) {
		super(cause);
	}

	/**
	 * A false writableStackTrace leaves the stack trace uncaptured.
	 */
	public NotFoundException(String message, Throwable cause, boolean enableSuppression,
			boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}
}
