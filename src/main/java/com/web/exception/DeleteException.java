/*
 * Unchecked exception, so callers need not declare it. Each of its constructors simply hands its
 * arguments to RuntimeException.
 */
package com.web.exception;

public class DeleteException extends RuntimeException {

	private static final long serialVersionUID = -1474232473500548194L;

	public DeleteException() {
		super();
	}

	public DeleteException(String message) {
		super(message);
	}

	public DeleteException(String message, Throwable cause) {
		super(message, cause);
	}

	public DeleteException(Throwable cause) {
		super(cause);
	}

	/**
	 * Passing false for writableStackTrace skips capturing the stack trace.
	 */
	public DeleteException(String message, Throwable cause, boolean enableSuppression,
			boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}
}
