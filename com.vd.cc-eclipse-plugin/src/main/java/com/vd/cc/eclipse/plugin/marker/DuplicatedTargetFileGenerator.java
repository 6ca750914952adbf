/*
 * Offers one quick fix for duplicated-target-file markers: a DoNotTransformationResolution bound
 * to the marker.
 */
package com.vd.cc.eclipse.plugin.marker;

import com.gs.vd.eclipse.core.marker.DoNotTransformationResolution;
import com.gs.vd.eclipse.core.resources.ResourceUtils;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.IMarkerResolutionGenerator2;

public class DuplicatedTargetFileGenerator implements IMarkerResolutionGenerator2 {

	public DuplicatedTargetFileGenerator() {
	}

	public IMarkerResolution[] getResolutions(IMarker marker) {
		return new IMarkerResolution[] { new DoNotTransformationResolution(marker) };
	}

	public boolean hasResolutions(IMarker marker) {
		boolean res = false;
		try {
			// True only for a non-null marker whose type matches exactly (compareTo returns 0) and
			// whose resource has generation properties; a CoreException leaves res false, so no
			// fix is offered.
			res = (marker != null
					&& marker.getType().compareTo(
							"com.vd.jenerateit-eclipse-core.duplicated_target_file") == 0 && ResourceUtils.getGenerationProperties(marker.getResource()) != null);
		}
		catch (CoreException ce) {
			// nothing i can do
		}
		return res;
	}
}
