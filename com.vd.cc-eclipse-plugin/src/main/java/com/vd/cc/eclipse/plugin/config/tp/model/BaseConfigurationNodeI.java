package com.vd.cc.eclipse.plugin.config.tp.model;

import java.util.Collection;
import java.util.Set;

/**
 * The STATUS_ values are distinct bits, so they can be combined. STATUS_UNKNOWN is zero and cannot
 * be tested with a mask.
 */
public interface BaseConfigurationNodeI<P, C> {
	/**
	 * The status of the node could not be determined
	 */
	int STATUS_UNKNOWN = 0x00;
	/**
	 * The current node has all needed data and is in a valid state
	 */
	int STATUS_OK = 0x01;
	/**
	 * The current node has lacking data and is not in a valid state
	 */
	int STATUS_ERROR = 0x02;
	/**
	 * The current node has no error state itself but one of its child nodes has
	 */
	int STATUS_SUB_ERROR = 0x04;
	/**
	 * <p>Is used to determine if all data is available to start generation.</p>
	 * <p>On {@link GeneratorNode} it is set if a remote generator and model locations 
	 * are available and a {@link VirtualProjectNode} is ready.</p>
	 */
	int STATUS_READY_FOR_GENERATION = 0x10;
	
	
	P getParent();
	
	Set<C> getChildren();
	
	boolean addChild(C child);
	
	boolean removeChild(C child);
	
	Collection<String> getMessages();
	
	/**
	 * Returns the STATUS_ flags that apply to this node.
	 */
	int getStatus();
}
