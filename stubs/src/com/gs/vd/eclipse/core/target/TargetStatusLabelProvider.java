/* Stand-in for com.gs.vd.eclipse.core.target.TargetStatusLabelProvider of the JenerateIT Eclipse core plug-in. */
package com.gs.vd.eclipse.core.target;

import com.gs.vd.eclipse.core.resources.SynchronizedTargetProperties;

import org.eclipse.jface.viewers.LabelProvider;

/** Labels a target by the state of its last synchronization. */
public class TargetStatusLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		if (!SynchronizedTargetProperties.class.isInstance(element)) {
			return super.getText(element);
		}
		SynchronizedTargetProperties target = SynchronizedTargetProperties.class.cast(element);
		if (target.getError() != null && target.getError() > 0) {
			return "Transformation failed";
		} else if (target.isContentNew()) {
			return "New, not transformed yet";
		} else if (target.isStateTransformed()) {
			return "Generated";
		} else {
			return "Not transformed";
		}
	}
}
