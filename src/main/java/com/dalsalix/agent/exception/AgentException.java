package com.dalsalix.agent.exception;

/**
 * Unchecked error of the class transformer.
 */
public class AgentException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public AgentException(String msg) {
		super(msg);
	}
}
