/* Stand-in for org.jenerateit.util.MessageProviderI of the JenerateIT utilities: something that holds messages. */
package org.jenerateit.util;

import java.util.List;

public interface MessageProviderI {

	List<String> getInfos();

	List<String> getWarnings();

	List<String> getErrors();
}
