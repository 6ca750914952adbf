/* Stand-in for org.jenerateit.util.StringTools of the JenerateIT utilities: the string helpers the plug-in calls. */
package org.jenerateit.util;

public final class StringTools {

	/** The line separator of this platform. */
	public static final String NEWLINE = System.lineSeparator();

	private StringTools() {
	}

	/** @return <code>true</code> if the string holds anything but white space */
	public static boolean isText(String s) {
		return s != null && !s.trim().isEmpty();
	}

	/** @return <code>true</code> if the string is null or holds only white space */
	public static boolean isEmpty(String s) {
		return !isText(s);
	}

	/** @return the lines of the string, or null for null */
	public static String[] getLines(String s) {
		return s == null ? null : s.split("\r\n|\r|\n");
	}
}
