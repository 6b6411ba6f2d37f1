/*
 * Unchecked exception, so methods throwing it need not declare it. All constructors pass their
 * arguments directly to RuntimeException.
 */
package com.web.exception;

public class SaveException extends RuntimeException {

	private static final long serialVersionUID = 6714315261325075950L;

	public SaveException() {
		super();
	}

	public SaveException(String message) {
		super(message);
	}

	public SaveException(String message, Throwable cause) {
		super(message, cause);
	}

	public SaveException(Throwable cause) {
		super(cause);
	}

	/**
	 * With writableStackTrace false, no stack trace is captured.
	 */
	public SaveException(String message, Throwable cause, boolean enableSuppression,
			boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}
}
