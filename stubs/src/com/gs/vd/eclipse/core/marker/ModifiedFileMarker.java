/* Stand-in for com.gs.vd.eclipse.core.marker.ModifiedFileMarker of the JenerateIT Eclipse core plug-in: the marker on a generated file that the user changed. */
package com.gs.vd.eclipse.core.marker;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;

public final class ModifiedFileMarker {

	public static final String TYPE = "com.vd.jenerateit-eclipse-core.modified_file";

	private ModifiedFileMarker() {
	}

	public static IMarker createMarker(IFile file) throws CoreException {
		return TargetMarkers.create(file, TYPE, IMarker.SEVERITY_WARNING, "The generated file was changed since: it is not transformed");
	}

	public static void deleteMarker(IFile file) throws CoreException {
		TargetMarkers.delete(file, TYPE);
	}
}
