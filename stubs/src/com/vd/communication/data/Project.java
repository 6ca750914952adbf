/* Stand-in for the Virtual Developer server API (com.vd.communication): data as the Cloud Connector receives it. */
package com.vd.communication.data;

import java.util.List;

/** A project of the user on the server, with its generators. */
public class Project {

	private final long id;
	private final String name;
	private final List<Generator> generators;

	public Project(long id, String name, List<Generator> generators) {
		this.id = id;
		this.name = name;
		this.generators = generators;
	}

	public long getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public List<Generator> getGenerators() {
		return this.generators;
	}
}
