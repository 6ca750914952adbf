/* Stand-in for the Virtual Developer server API (com.vd.communication): data as the Cloud Connector receives it. */
package com.vd.communication.data;

/** A project or folder of the generated output, that the user maps to a workspace folder. */
public class VirtualProject {

	private final long id;
	private final String name;

	public VirtualProject(long id, String name) {
		this.id = id;
		this.name = name;
	}

	public long getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}
}
