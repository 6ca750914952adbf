/* Stand-in for the Virtual Developer server API (com.vd.communication): data as the Cloud Connector receives it. */
package com.vd.communication.exception;

/** The server holds no content of the target: send it. */
public class TargetNotCachedException extends CloudConnectorException {

	private static final long serialVersionUID = 1L;

	public TargetNotCachedException(String message) {
		super(message);
	}
}
