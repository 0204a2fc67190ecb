package com.aldelin.messagecenter.api.exception;

/**
 * A token that cannot be validated; the message says why.
 */
public class TokenException extends Exception {

	private static final long serialVersionUID = 1L;

	public TokenException(String message) {
		super(message);
	}
}
