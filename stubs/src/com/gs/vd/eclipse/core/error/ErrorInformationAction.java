/* Stand-in for com.gs.vd.eclipse.core.error.ErrorInformationAction of the JenerateIT Eclipse core plug-in. */
package com.gs.vd.eclipse.core.error;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Shell;

/** An action whose failure is shown to the user in an error dialog with the given message. */
public abstract class ErrorInformationAction extends Action {

	private final Shell shell;
	private final String errorMessage;

	public ErrorInformationAction(String text, ImageDescriptor image, Shell shell, String errorMessage) {
		super(text, image);
		this.shell = shell;
		this.errorMessage = errorMessage;
	}

	public abstract void runWithThrows() throws Exception;

	@Override
	public final void run() {
		try {
			runWithThrows();
		} catch (Exception e) {
			IStatus status = CoreException.class.isInstance(e) ? CoreException.class.cast(e).getStatus()
					: new Status(IStatus.ERROR, "com.vd.jenerateit-eclipse-core", String.valueOf(e.getMessage()), e);
			ErrorDialog.openError(this.shell, getText(), this.errorMessage, status);
		}
	}
}
