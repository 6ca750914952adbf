/* Stand-in for com.gs.vd.eclipse.core.utils.SearchUtils of the JenerateIT Eclipse core plug-in. */
package com.gs.vd.eclipse.core.utils;

import java.util.regex.Pattern;

public final class SearchUtils {

	private SearchUtils() {
	}

	/** @return a regular expression for a wildcard pattern, where '*' stands for any text and '?' for one character */
	public static String wildcardToRegex(String wildcard) {
		StringBuilder sb = new StringBuilder();
		for (String part : wildcard.split("(?=[*?])|(?<=[*?])")) {
			sb.append("*".equals(part) ? ".*" : "?".equals(part) ? "." : Pattern.quote(part));
		}
		return sb.toString();
	}
}
