/* Stand-in for the Virtual Developer server API (com.vd.communication): data as the Cloud Connector receives it. */
package com.vd.communication.data;

import java.util.List;

public class LoadResultList extends ResultMessageType {

	private final List<LoadResult> results;

	public LoadResultList(List<LoadResult> results) {
		this.results = results;
	}

	public List<LoadResult> getResults() {
		return this.results;
	}
}
