/* Stand-in for the Virtual Developer server API (com.vd.communication): data as the Cloud Connector receives it. */
package com.vd.communication.exception;

/** The server no longer holds the data asked for (for instance after a reset). */
public class DataNotAvailableException extends Exception {

	private static final long serialVersionUID = 1L;

	public DataNotAvailableException(String message) {
		super(message);
	}
}
