/*
 * Quick fix that reruns generation for a marked file. run deletes the marker and reads the
 * SynchronizedTargetResult stored as the resource's generation properties. It then marks the
 * target file as generated, hands the result to its worker and schedules a generation job on that
 * worker. findOtherMarkers lets the workbench apply the same fix at once to other manual-created,
 * modified and transformation-error markers.
 */
package com.vd.cc.eclipse.plugin.marker;

import com.gs.vd.eclipse.core.resources.ResourceUtils;
import com.vd.cc.eclipse.plugin.Activator;
import com.vd.cc.eclipse.plugin.job.TargetListWorkerJob.SynchronizedTargetResult;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.views.markers.WorkbenchMarkerResolution;

public class TransformationResolution extends WorkbenchMarkerResolution {

	/**
	 * Marker this resolution was created for; findOtherMarkers leaves it out by reference
	 * comparison.
	 */
	private final IMarker myMarker;
	
	public TransformationResolution(final IMarker marker) {
		myMarker = marker;
	}

	public String getLabel() {
		return Messages.TransformationResolution_0;
	}

	public void run(IMarker marker) {
		if (marker != null) {
			try {
				marker.delete();
				// A null properties value passes the cast and skips generation; any other type
				// throws ClassCastException, which the Throwable catch logs.
				SynchronizedTargetResult result = SynchronizedTargetResult.class.cast(ResourceUtils
						.getGenerationProperties(marker.getResource()));
				if (result != null) {
					ResourceUtils.markGenerationResource(result.getTargetFile());
					result.getWorker().addSynchronizationResult(result);
					// TargetGenerationJob is an inner class of the worker, so it is created on
					// that worker instance.
					result.getWorker().new TargetGenerationJob(result).schedule();
				}
			}
			catch (Throwable t) {
				Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "com.vd.cc-eclipse-plugin", "Error while try to start generation for resource '" + marker.getResource().getName() + "' for marker '" + marker + "'", t));
			}
		}
	}

	public String getDescription() {
		return Messages.TransformationResolution_4;
	}

	public Image getImage() {
		return Activator.getDefault().getImageRegistry().get(Activator.IMAGE_VD_ICON);
	}

	public IMarker[] findOtherMarkers(IMarker[] markers) {
		List<IMarker> others = new ArrayList<IMarker>();
		if (markers != null && markers.length > 0) {
			for (IMarker marker : markers) {
				try {
					if (myMarker != marker) {
						if ("com.vd.jenerateit-eclipse-core.manual_created_file".compareTo(marker.getType()) == 0 ||
								"com.vd.jenerateit-eclipse-core.modified_file".compareTo(marker.getType()) == 0 ||
								"com.vd.jenerateit-eclipse-core.transformation_error".compareTo(marker.getType()) == 0) {
							
							others.add(marker);
						}
					}
				}
				catch (CoreException ce) {
					Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "com.vd.cc-eclipse-plugin", "Error while check for other markers", ce));
				}
			}
		}
		return others.toArray(new IMarker[others.size()]);
	}
}
