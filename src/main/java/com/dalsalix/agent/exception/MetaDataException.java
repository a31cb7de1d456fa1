/*
 * Unchecked exception that MetaDataRepository throws for a null key, a null field name or missing
 * metadata.
 */
package com.dalsalix.agent.exception;

public class MetaDataException extends RuntimeException {
	
	private static final long serialVersionUID = 1L;
	
	public MetaDataException(String msg) {
		super(msg);
	}
	
	public MetaDataException(String msg, Throwable t) {
		super(msg, t);
	}
}
