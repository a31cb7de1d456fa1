/*
 * Unchecked exception whose message and optional cause go straight to RuntimeException.
 */
package com.dalsalix.agent.exception;

public class HyperSpaceException extends RuntimeException {
	
	private static final long serialVersionUID = 1L;
	
	public HyperSpaceException(String msg) {
		super(msg);
	}
	
	public HyperSpaceException(String msg, Throwable t) {
		super(msg, t);
	}
}
