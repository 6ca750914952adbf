/* Stand-in for the Virtual Developer server API (com.vd.communication): data as the Cloud Connector receives it. */
package com.vd.communication.exception;

/** The account has no paid plan for this call. */
public class PaymentException extends CloudConnectorException {

	private static final long serialVersionUID = 1L;

	public PaymentException(String message) {
		super(message);
	}
}
