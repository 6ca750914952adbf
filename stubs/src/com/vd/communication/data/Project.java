/* Stand-in for the Virtual Developer server API (com.vd.communication): data as the Cloud Connector receives it. */
package com.vd.communication.data;

import java.util.List;

public class Project extends VirtualProject {

	private final List<Generator> generators;

	public Project(long id, String name, List<Generator> generators) {
		super(id, name);
		this.generators = generators;
	}

	public List<Generator> getGenerators() {
		return this.generators;
	}
}
