/* Stand-in for com.gs.vd.eclipse.core.dialog.ResizableDialog of the JenerateIT Eclipse core plug-in: where a dialog keeps its bounds. */
package com.gs.vd.eclipse.core.dialog;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.graphics.Rectangle;

public final class ResizableDialog {

	private static final String[] KEYS = { "x", "y", "width", "height" };

	private ResizableDialog() {
	}

	/** @return the bounds saved in the settings, or null if there are none */
	public static Rectangle loadBounds(IDialogSettings settings) {
		try {
			return new Rectangle(settings.getInt(KEYS[0]), settings.getInt(KEYS[1]), settings.getInt(KEYS[2]), settings.getInt(KEYS[3]));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static void saveBounds(IDialogSettings settings, Rectangle bounds) {
		int[] values = { bounds.x, bounds.y, bounds.width, bounds.height };
		for (int i = 0; i < KEYS.length; i++) {
			settings.put(KEYS[i], values[i]);
		}
	}
}
