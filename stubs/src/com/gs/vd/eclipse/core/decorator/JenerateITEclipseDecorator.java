/* Stand-in for com.gs.vd.eclipse.core.decorator.JenerateITEclipseDecorator of the JenerateIT Eclipse core plug-in:
 * the light-weight decorator (declared in this bundle's plugin.xml) that marks generated files. */
package com.gs.vd.eclipse.core.decorator;

import com.gs.vd.eclipse.core.resources.ResourceUtils;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.ui.PlatformUI;

public class JenerateITEclipseDecorator extends LabelProvider implements ILightweightLabelDecorator {

	public static final String ID = "com.vd.jenerateit-eclipse-core.decorator";

	@Override
	public void decorate(Object element, IDecoration decoration) {
		IResource resource = Adapters.adapt(element, IResource.class);
		try {
			if (resource != null && ResourceUtils.isResourceGenerated(resource)) {
				decoration.addSuffix(" [generated]");
			}
		} catch (CoreException e) {
			// not decorated
		}
	}

	/** Decorates the resources anew, where the decorator is on. */
	public static void refresh(IResource[] resources) {
		IBaseLabelProvider decorator = PlatformUI.getWorkbench().getDecoratorManager().getBaseLabelProvider(ID);
		if (JenerateITEclipseDecorator.class.isInstance(decorator)) {
			JenerateITEclipseDecorator.class.cast(decorator).fireLabelProviderChanged(new LabelProviderChangedEvent(decorator, resources));
		}
	}
}
