/*
 * Unchecked exception that carries only a message and no cause.
 */
package com.dalsalix.agent.exception;

public class MatchedKeyNotFoundException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public MatchedKeyNotFoundException(String message) {
		super(message);
	}
}
