/* Stand-in for com.gs.vd.eclipse.core.marker.DuplicatedTargetFileMarker of the JenerateIT Eclipse core plug-in: the marker on a file that two targets make. */
package com.gs.vd.eclipse.core.marker;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;

public final class DuplicatedTargetFileMarker {

	public static final String TYPE = "com.vd.jenerateit-eclipse-core.duplicated_target_file";

	private DuplicatedTargetFileMarker() {
	}

	public static IMarker createMarker(IFile file, String generator, String otherGenerator) throws CoreException {
		return TargetMarkers.create(file, TYPE, IMarker.SEVERITY_ERROR, "The generators '" + generator + "' and '" + otherGenerator + "' both make this file");
	}

	public static void deleteMarker(IFile file) throws CoreException {
		TargetMarkers.delete(file, TYPE);
	}
}
