/* Stand-in for the Virtual Developer server API (com.vd.communication): data as the Cloud Connector receives it. */
package com.vd.communication.data;

import com.vd.transformation.data.TargetInfo;

public class TransformationResponse {

	private final TargetInfo targetInfo;

	public TransformationResponse(TargetInfo targetInfo) {
		this.targetInfo = targetInfo;
	}

	public TargetInfo getTargetInfo() {
		return this.targetInfo;
	}
}
