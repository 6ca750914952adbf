/* Stand-in for org.jenerateit.util.UriParser of the JenerateIT utilities: reads a target reference
 * of the form vd:/<generator id>/<virtual project id>/<path>, as the stand-in server writes them. */
package org.jenerateit.util;

import java.net.URI;
import java.net.URISyntaxException;

public class UriParser {

	private final URI uri;

	public UriParser(URI uri) {
		this.uri = uri;
	}

	/**
	 * @return the target's path relative to the folder of its virtual project, as a relative URI
	 * @throws URISyntaxException if the reference holds no such path
	 */
	public URI getTargetPath() throws URISyntaxException {
		String[] segments = this.uri.getPath() == null ? new String[0] : this.uri.getPath().split("/", 4);
		if (segments.length < 4 || segments[3].isEmpty()) {
			throw new URISyntaxException(this.uri.toString(), "No target path in the reference");
		}
		return new URI(null, null, segments[3], null);
	}
}
