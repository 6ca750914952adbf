/* Stand-in for com.gs.vd.eclipse.core.preferences.JenerateITCorePreferencesConstantsI of the JenerateIT Eclipse
 * core plug-in: keys of its preferences (node com.vd.jenerateit-eclipse-core). */
package com.gs.vd.eclipse.core.preferences;

public interface JenerateITCorePreferencesConstantsI {

	/** Mark a target file that exists but was not generated (default true). */
	String SHOW_WARNING_MANUAL = "show_warning_manual";

	/** Mark a generated target file that the user changed (default true). */
	String SHOW_WARNING_MODIFIED = "show_warning_modified";
}
