/* Stand-in for the Virtual Developer server API (com.vd.communication): data as the Cloud Connector receives it. */
package com.vd.communication.exception;

/** The terms and conditions are not accepted. */
public class TermsAndConditionException extends CloudConnectorException {

	private static final long serialVersionUID = 1L;

	public TermsAndConditionException(String message) {
		super(message);
	}
}
