/*
 * Holds localized strings for the model nodes and the server job; at class load
 * NLS.initializeMessages fills each public static field from the bundle named by BUNDLE_NAME,
 * matching keys to field names.
 */
package com.vd.cc.eclipse.plugin.config.tp.model;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.vd.cc.eclipse.plugin.config.tp.model.messages"; //$NON-NLS-1$
	public static String GeneratorNode_0;
	public static String GeneratorNode_1;
	public static String GeneratorNode_2;
	public static String GeneratorNode_3;
	public static String GeneratorNode_4;
	public static String GeneratorNode_5;
	public static String JenerateITServerWorkspaceJob_0;
	public static String JenerateITServerWorkspaceJob_1;
	public static String ModelFileNode_3;
	public static String ProjectNode_0;
	public static String ProjectNode_1;
	public static String VirtualProjectNode_0;
	public static String VirtualProjectNode_1;
	public static String VirtualProjectNode_2;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, since the class is used only through its static fields.
	 */
	private Messages() {
	}
}
