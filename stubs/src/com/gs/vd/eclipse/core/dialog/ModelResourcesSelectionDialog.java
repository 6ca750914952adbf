/* Stand-in for com.gs.vd.eclipse.core.dialog.ModelResourcesSelectionDialog of the JenerateIT Eclipse core plug-in. */
package com.gs.vd.eclipse.core.dialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.CheckedTreeSelectionDialog;
import org.eclipse.ui.dialogs.SelectionDialog;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public final class ModelResourcesSelectionDialog {

	private ModelResourcesSelectionDialog() {
	}

	/** @return a dialog over the workspace's resources, the given ones checked; its result holds the checked ones */
	public static SelectionDialog getDialog(Shell shell, List<IResource> selection) {
		CheckedTreeSelectionDialog dialog = new CheckedTreeSelectionDialog(shell, new WorkbenchLabelProvider(), new WorkbenchContentProvider());
		dialog.setTitle("Model files");
		dialog.setMessage("Check the model files:");
		dialog.setInput(ResourcesPlugin.getWorkspace().getRoot());
		dialog.setInitialSelections(selection.toArray());
		dialog.setExpandedElements(selection.stream().map(IResource::getParent).toArray());
		return dialog;
	}

	/** @return the text of each model file by its workspace path, as the server's load takes it */
	public static Map<String, String> getModelContent(Collection<IFile> models) throws CoreException, IOException {
		Map<String, String> content = new TreeMap<>();
		for (IFile model : models) {
			try (InputStream in = model.getContents(true)) {
				content.put(model.getFullPath().toPortableString(), new String(in.readAllBytes(), model.getCharset()));
			}
		}
		return content;
	}
}
