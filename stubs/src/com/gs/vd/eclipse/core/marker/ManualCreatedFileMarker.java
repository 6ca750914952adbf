/* Stand-in for com.gs.vd.eclipse.core.marker.ManualCreatedFileMarker of the JenerateIT Eclipse core plug-in: the marker on a target file that exists but was not generated. */
package com.gs.vd.eclipse.core.marker;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;

public final class ManualCreatedFileMarker {

	public static final String TYPE = "com.vd.jenerateit-eclipse-core.manual_created_file";

	private ManualCreatedFileMarker() {
	}

	public static IMarker createMarker(IFile file) throws CoreException {
		return TargetMarkers.create(file, TYPE, IMarker.SEVERITY_WARNING, "The file exists but was not generated: it is not transformed");
	}

	public static void deleteMarker(IFile file) throws CoreException {
		TargetMarkers.delete(file, TYPE);
	}
}
