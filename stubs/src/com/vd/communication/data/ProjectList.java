/* Stand-in for the Virtual Developer server API (com.vd.communication): data as the Cloud Connector receives it. */
package com.vd.communication.data;

import java.util.List;

public class ProjectList {

	private final List<Project> projects;

	public ProjectList(List<Project> projects) {
		this.projects = projects;
	}

	public List<Project> getProjects() {
		return this.projects;
	}
}
