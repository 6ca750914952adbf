/* Stand-in for com.gs.vd.eclipse.core.marker.DoNotTransformationResolution of the JenerateIT Eclipse core plug-in. */
package com.gs.vd.eclipse.core.marker;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.ui.IMarkerResolution;

/** The quick fix that takes the marker away and leaves the file as it is. */
public class DoNotTransformationResolution implements IMarkerResolution {

	public DoNotTransformationResolution(IMarker marker) {
	}

	@Override
	public String getLabel() {
		return "Do not transform this file";
	}

	@Override
	public void run(IMarker marker) {
		try {
			marker.delete();
		} catch (CoreException e) {
			ILog.of(getClass()).log(e.getStatus());
		}
	}
}
