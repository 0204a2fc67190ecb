package com.aldelin.messagecenter.api.exception;

/**
 * A signed message or token request that fails validation; the message says why.
 */
public class SecredException extends Exception {

	private static final long serialVersionUID = 1L;

	public SecredException(String message) {
		super(message);
	}
}
