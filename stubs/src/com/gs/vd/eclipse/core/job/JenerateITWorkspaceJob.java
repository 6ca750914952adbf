/* Stand-in for com.gs.vd.eclipse.core.job.JenerateITWorkspaceJob of the JenerateIT Eclipse core plug-in. */
package com.gs.vd.eclipse.core.job;

import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.jobs.ISchedulingRule;

/** A workspace job of the {@link JenerateITJobI#JOB_FAMILY} with the given priority, user flag and rule. */
public abstract class JenerateITWorkspaceJob extends WorkspaceJob implements JenerateITJobI {

	public JenerateITWorkspaceJob(String name, int priority, boolean user, ISchedulingRule rule) {
		super(name);
		setPriority(priority);
		setUser(user);
		setRule(rule);
	}

	@Override
	public boolean belongsTo(Object family) {
		return JOB_FAMILY.equals(family);
	}
}
