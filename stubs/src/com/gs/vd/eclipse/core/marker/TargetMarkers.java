/* Part of the stand-in for the JenerateIT Eclipse core plug-in's target markers: what the four marker classes share. */
package com.gs.vd.eclipse.core.marker;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

final class TargetMarkers {

	private TargetMarkers() {
	}

	/** Puts a marker of the type (one of the core plug-in's problem marker types) with the message on the file. */
	static IMarker create(IResource file, String type, int severity, String message) throws CoreException {
		IMarker marker = file.createMarker(type);
		marker.setAttribute(IMarker.SEVERITY, severity);
		marker.setAttribute(IMarker.MESSAGE, message);
		return marker;
	}

	static void delete(IResource file, String type) throws CoreException {
		if (file.exists()) {
			file.deleteMarkers(type, false, IResource.DEPTH_ZERO);
		}
	}
}
