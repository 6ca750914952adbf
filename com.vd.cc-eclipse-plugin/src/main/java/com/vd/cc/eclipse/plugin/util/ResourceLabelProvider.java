/*
 * Labels items with workbench icons and gives resources their plain name, using the default text
 * for anything else.
 */
package com.vd.cc.eclipse.plugin.util;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class ResourceLabelProvider extends LabelProvider {

	private final WorkbenchLabelProvider wlp = new WorkbenchLabelProvider();

	@Override
	public Image getImage(Object element) {
		return this.wlp.getImage(element);
	}
	
	@Override
	public String getText(Object element) {
		if (IResource.class.isInstance(element)) {
			return IResource.class.cast(element).getName();
		}
		return super.getText(element);
	}

	@Override
	public void dispose() {
		// The inner workbench provider may hold images, so it is disposed together with this
		// provider.
		this.wlp.dispose();
		super.dispose();
	}
}
