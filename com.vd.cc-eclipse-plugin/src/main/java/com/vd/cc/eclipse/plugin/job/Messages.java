/*
 * Binds localized strings for the synchronization job: the static block fills each public static
 * String field from the matching key in the messages bundle.
 */
package com.vd.cc.eclipse.plugin.job;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.vd.cc.eclipse.plugin.job.messages"; //$NON-NLS-1$
	public static String TargetListWorkerJob_0;
	public static String TargetListWorkerJob_1;
	public static String TargetListWorkerJob_2;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
