/* Stand-in for the Virtual Developer server API (com.vd.communication): data as the Cloud Connector receives it. */
package com.vd.communication.data;

public class TransformationResult extends ResultMessageType {

	private final TransformationResponse response;

	public TransformationResult(TransformationResponse response) {
		this.response = response;
	}

	public TransformationResponse getResponse() {
		return this.response;
	}
}
