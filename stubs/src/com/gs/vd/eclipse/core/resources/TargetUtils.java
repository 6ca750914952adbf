/* Stand-in for com.gs.vd.eclipse.core.resources.TargetUtils of the JenerateIT Eclipse core plug-in. */
package com.gs.vd.eclipse.core.resources;

import org.eclipse.core.runtime.IPath;

public final class TargetUtils {

	private TargetUtils() {
	}

	/** @return where the new content of a one-off target goes that exists already: beside it, with ".new" added */
	public static IPath getTargetOneOffPath(IPath path) {
		return path.addFileExtension("new");
	}
}
