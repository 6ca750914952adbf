/* Stand-in for the Virtual Developer server API (com.vd.communication): data as the Cloud Connector receives it. */
package com.vd.communication.data;

import java.util.List;

/** A generator of a project, with the virtual projects it writes into. */
public class Generator {

	private final long id;
	private final String name;
	private final List<VirtualProject> virtualprojects;

	public Generator(long id, String name, List<VirtualProject> virtualprojects) {
		this.id = id;
		this.name = name;
		this.virtualprojects = virtualprojects;
	}

	public long getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public List<VirtualProject> getVirtualprojects() {
		return this.virtualprojects;
	}
}
