/*
 * Holds the localized labels of the target property page. NLS.initializeMessages runs once when
 * the class loads and gives each public static field the value of the same-named key in the
 * messages bundle, so renaming a field needs a renamed key. The private constructor blocks
 * instances.
 */
package com.vd.cc.eclipse.plugin.property;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.vd.cc.eclipse.plugin.property.messages";
	public static String TargetPropertyPage_2;
	public static String TargetPropertyPage_3;
	public static String TargetPropertyPage_6;
	public static String TargetPropertyPage_7;
	public static String TargetPropertyPage_8;
	public static String TargetPropertyPage_9;
	public static String TargetPropertyPage_13;
	public static String TargetPropertyPage_14;
	public static String TargetPropertyPage_15;
	public static String TargetPropertyPage_16;
	public static String TargetPropertyPage_17;
	public static String TargetPropertyPage_26;
	public static String TargetPropertyPage_27;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
