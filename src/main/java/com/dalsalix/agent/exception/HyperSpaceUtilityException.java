/*
 * Unchecked exception that passes its message and optional cause unchanged to RuntimeException.
 */
package com.dalsalix.agent.exception;

public class HyperSpaceUtilityException extends RuntimeException {
	
	private static final long serialVersionUID = 1L;
	
	public HyperSpaceUtilityException(String msg) {
		super(msg);
	}
	
	public HyperSpaceUtilityException(String msg, Throwable t) {
		super(msg, t);
	}
}
