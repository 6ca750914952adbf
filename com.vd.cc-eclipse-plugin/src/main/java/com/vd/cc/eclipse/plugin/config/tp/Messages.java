/*
 * Holds UI strings as public static fields, named ProjectConfigurationView_ plus a number, which
 * Eclipse's NLS mechanism fills in once, when the class is first loaded. The static initializer
 * passes the bundle name and this class to NLS.initializeMessages. That call reads the matching
 * properties file and copies each value into the public static String field whose name equals its
 * key, so callers simply read the fields.
 */
package com.vd.cc.eclipse.plugin.config.tp;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	
	/**
	 * Base name of the properties bundle: a messages.properties file (plus any locale variants) in
	 * this package, found through the class loader; if it does not match that file's location, no
	 * field gets its text.
	 */
	private static final String BUNDLE_NAME = "com.vd.cc.eclipse.plugin.config.tp.messages"; //$NON-NLS-1$
	
	/**
	 * Each field name must equal a key in the properties file exactly; declaration order and
	 * numbering do not matter, because NLS matches fields to keys by name through reflection.
	 */
	public static String ProjectConfigurationView_20;
	
	public static String ProjectConfigurationView_24;
	
	public static String ProjectConfigurationView_10;
	
	public static String ProjectConfigurationView_11;
	
	public static String ProjectConfigurationView_12;
	
	public static String ProjectConfigurationView_13;
	
	public static String ProjectConfigurationView_14;
	
	public static String ProjectConfigurationView_15;
	
	public static String ProjectConfigurationView_16;
	
	public static String ProjectConfigurationView_17;
	
	public static String ProjectConfigurationView_18;
	
	public static String ProjectConfigurationView_19;
	
	public static String ProjectConfigurationView_21;
	
	public static String ProjectConfigurationView_22;
	
	public static String ProjectConfigurationView_23;
	
	public static String ProjectConfigurationView_25;
	
	public static String ProjectConfigurationView_26;
	
	public static String ProjectConfigurationView_27;
	
	public static String ProjectConfigurationView_28;
	
	public static String ProjectConfigurationView_29;
	
	public static String ProjectConfigurationView_0;
	public static String ProjectConfigurationView_1;
	public static String ProjectConfigurationView_2;
	public static String ProjectConfigurationView_3;
	public static String ProjectConfigurationView_4;
	public static String ProjectConfigurationView_5;
	public static String ProjectConfigurationView_6;
	public static String ProjectConfigurationView_7;
	public static String ProjectConfigurationView_8;
	public static String ProjectConfigurationView_9;

	public static String ProjectConfigurationView_49;
	
	public static String ProjectConfigurationView_31;
	
	public static String ProjectConfigurationView_32;
	
	public static String ProjectConfigurationView_33;
	
	public static String ProjectConfigurationView_34;
	
	public static String ProjectConfigurationView_35;
	
	public static String ProjectConfigurationView_36;
	
	public static String ProjectConfigurationView_37;
	
	public static String ProjectConfigurationView_38;
	
	public static String ProjectConfigurationView_39;
	
	public static String ProjectConfigurationView_40;
	
	public static String ProjectConfigurationView_41;
	
	public static String ProjectConfigurationView_42;
	
	public static String ProjectConfigurationView_43;
	
	public static String ProjectConfigurationView_44;
	

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so that the class is used only through its static fields and is never instantiated.
	 */
	private Messages() {}

}
