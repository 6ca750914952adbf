/* Stand-in for the Virtual Developer server API (com.vd.communication): data as the Cloud Connector receives it. */
package com.vd.communication.data;

import java.util.List;

public class Generator extends VirtualProject {

	private final List<VirtualProject> virtualprojects;

	public Generator(long id, String name, List<VirtualProject> virtualprojects) {
		super(id, name);
		this.virtualprojects = virtualprojects;
	}

	public List<VirtualProject> getVirtualprojects() {
		return this.virtualprojects;
	}
}
