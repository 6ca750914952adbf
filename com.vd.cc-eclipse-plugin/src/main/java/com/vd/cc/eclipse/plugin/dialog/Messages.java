/*
 * Loads the dialog's localized texts. The NLS static initializer fills each public static String
 * field from the properties bundle named by BUNDLE_NAME, matching each key to a field name.
 */
package com.vd.cc.eclipse.plugin.dialog;

import org.eclipse.osgi.util.NLS;

/**
 * Messages (from properties files).
 * 
 */
public class Messages extends NLS {
    /**
     * Base name of the properties bundle that the fields are read from.
     */
    private static final String BUNDLE_NAME = "com.vd.cc.eclipse.plugin.dialog.messages"; //$NON-NLS-1$

    public static String CloudConnectorErrorDialog_0;
    public static String CloudConnectorErrorDialog_1;
    public static String CloudConnectorErrorDialog_10;
    public static String CloudConnectorErrorDialog_11;
    public static String CloudConnectorErrorDialog_12;
    public static String CloudConnectorErrorDialog_13;
    public static String CloudConnectorErrorDialog_2;
    public static String CloudConnectorErrorDialog_3;
    public static String CloudConnectorErrorDialog_4;
    public static String CloudConnectorErrorDialog_5;
    public static String CloudConnectorErrorDialog_6;
    public static String CloudConnectorErrorDialog_7;
    public static String CloudConnectorErrorDialog_8;
    public static String CloudConnectorErrorDialog_9;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private so the class is used only through its static fields.
     */
    private Messages() {
    }
}
