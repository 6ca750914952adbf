/*
 * Contract for configuration nodes that run as server jobs: scheduling, clearing earlier results,
 * running under a progress monitor, and reporting their error, messages and scheduling rule.
 */
package com.vd.cc.eclipse.plugin.config.tp.model;

import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.jenerateit.util.MessageProviderI;

public interface JenerateITServerJobI<P extends BaseConfigurationNodeI<?, ?>, C extends BaseConfigurationNodeI<?, ?>> extends BaseConfigurationNodeI<P, C>, MessageProviderI {
	
	public Throwable getError();
		
	public void schedule();
	
	public void reset();
	
	public void clear();
	
	public void runNode(SubMonitor tasks) throws Exception;
	
	public boolean hasMessages();
	
	public ISchedulingRule getRule();
	
}
