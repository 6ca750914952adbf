/*
 * Holds translated UI strings; the static block fills each public static field from the messages
 * bundle, matched by field name.
 */
package com.vd.cc.eclipse.plugin.util;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.vd.cc.eclipse.plugin.util.messages"; //$NON-NLS-1$
	public static String ProjectSelectionDialog_0;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}

}
