/* Stand-in for the Virtual Developer server API (com.vd.communication): data as the Cloud Connector receives it. */
package com.vd.communication.exception;

/** The server refused or failed a call; it may name an error id and the messages it left. */
public class CloudConnectorException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String errorId;
	private final int infos, warnings, errors;

	public CloudConnectorException(String message, String errorId, int infos, int warnings, int errors) {
		super(message);
		this.errorId = errorId;
		this.infos = infos;
		this.warnings = warnings;
		this.errors = errors;
	}

	public CloudConnectorException(String message) {
		this(message, null, 0, 0, 0);
	}

	public String getErrorId() {
		return this.errorId;
	}

	public int getInfos() {
		return this.infos;
	}

	public int getWarnings() {
		return this.warnings;
	}

	public int getErrors() {
		return this.errors;
	}
}
