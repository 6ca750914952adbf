/* Stand-in for com.gs.vd.eclipse.core.marker.TransformationErrorMarker of the JenerateIT Eclipse core plug-in: the marker on a target whose transformation failed. */
package com.gs.vd.eclipse.core.marker;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;

public final class TransformationErrorMarker {

	public static final String TYPE = "com.vd.jenerateit-eclipse-core.transformation_error";

	private TransformationErrorMarker() {
	}

	public static IMarker createMarker(IFile file, String message) throws CoreException {
		return TargetMarkers.create(file, TYPE, IMarker.SEVERITY_ERROR, message);
	}

	public static IMarker createMarker(IFile file, Throwable error) throws CoreException {
		return createMarker(file, "The transformation failed: " + error);
	}

	public static void deleteMarker(IFile file) throws CoreException {
		TargetMarkers.delete(file, TYPE);
	}
}
