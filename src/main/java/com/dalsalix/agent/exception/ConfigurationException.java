/*
 * Unchecked exception that carries only a message and no cause.
 */
package com.dalsalix.agent.exception;

public class ConfigurationException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ConfigurationException(String message) {
        super(message);
    }

}
