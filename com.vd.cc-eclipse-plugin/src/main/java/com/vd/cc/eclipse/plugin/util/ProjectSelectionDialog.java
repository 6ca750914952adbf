/*
 * Shows a list dialog for picking one workspace project. Items are labelled with decorated
 * workbench icons, and one project can be preselected. The chosen item is read back as an
 * IProject.
 */
package com.vd.cc.eclipse.plugin.util;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListDialog;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class ProjectSelectionDialog extends ListDialog {

	public ProjectSelectionDialog(Shell parentShell, IProject[] projects, IProject preselected) {
		super(parentShell);
		this.setContentProvider(ArrayContentProvider.getInstance());

		this.setLabelProvider(WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider());
		this.setTitle(Messages.ProjectSelectionDialog_0);
		this.setInput(projects);
		
		
		// With a null preselection, no initial selection is set.
		if (preselected != null) {
			List<IProject> preselect = new ArrayList<IProject>();
			preselect.add(preselected);
			this.setInitialElementSelections(preselect);
		}
	}
	
	public ProjectSelectionDialog(Shell parentShell, IProject[] projects) {
		this(parentShell, projects, null);
	}
	
	
	public IProject getProject() {
		// Returns null when there is no result, when more than one element was chosen, or when the
		// single chosen element is not an IProject.
		if (super.getResult() != null && super.getResult().length == 1 && IProject.class.isInstance(super.getResult()[0])) {
			return IProject.class.cast(super.getResult()[0]);
		}
		return null;
	}
}
