/* Stand-in for the Virtual Developer server API (com.vd.communication): data as the Cloud Connector receives it. */
package com.vd.communication.data;

import com.vd.transformation.data.TargetInfo;

/** One target that a load found: its reference (a URI), its virtual project and what is known of it. */
public class LoadResult {

	private final String reference;
	private final long virtualProject;
	private final TargetInfo targetInfo;

	public LoadResult(String reference, long virtualProject, TargetInfo targetInfo) {
		this.reference = reference;
		this.virtualProject = virtualProject;
		this.targetInfo = targetInfo;
	}

	public String getReference() {
		return this.reference;
	}

	public long getVirtualProject() {
		return this.virtualProject;
	}

	public TargetInfo getTargetInfo() {
		return this.targetInfo;
	}
}
