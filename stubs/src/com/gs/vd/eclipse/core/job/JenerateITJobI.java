/* Stand-in for com.gs.vd.eclipse.core.job.JenerateITJobI of the JenerateIT Eclipse core plug-in: the family of its jobs. */
package com.gs.vd.eclipse.core.job;

public interface JenerateITJobI {

	/** The family that every JenerateIT job belongs to. */
	Object JOB_FAMILY = "com.vd.jenerateit-eclipse-core.jobs";
}
