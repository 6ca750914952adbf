/*
 * Holds the localized resolution labels; NLS fills each public static field from the bundle key
 * with the same name.
 */
package com.vd.cc.eclipse.plugin.marker;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.vd.cc.eclipse.plugin.marker.messages";
	public static String TransformationResolution_0;
	public static String TransformationResolution_4;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
