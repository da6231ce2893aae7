package com.drateto.ymf;

/**
 * Unchecked framework exception. Its message is shown to the user as is.
 */
public class YMException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public YMException(String message) {
		super(message);
	}

	/**
	 * The message is the object's text, for values taken from a parsed map.
	 */
	public YMException(Object message) {
		super(message == null ? null : message.toString());
	}

	/**
	 * Keeps the cause, so the caller can map it to a readable message.
	 */
	public YMException(String message, Throwable cause) {
		super(message, cause);
	}
}
