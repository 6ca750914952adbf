/* Stand-in for com.gs.vd.eclipse.core.job.MutexRule of the JenerateIT Eclipse core plug-in. */
package com.gs.vd.eclipse.core.job;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

/** A rule that lets one job at a time run with it. */
public class MutexRule implements ISchedulingRule {

	@Override
	public boolean contains(ISchedulingRule rule) {
		return rule == this;
	}

	@Override
	public boolean isConflicting(ISchedulingRule rule) {
		return rule == this;
	}
}
