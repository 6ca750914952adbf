/* Stand-in for com.gs.vd.eclipse.core.resources.ResourceUtils of the JenerateIT Eclipse core plug-in: which files
 * were generated (a persistent property) and what is known of each target (a session property). */
package com.gs.vd.eclipse.core.resources;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.QualifiedName;

public final class ResourceUtils {

	private static final QualifiedName GENERATED = new QualifiedName("com.vd.jenerateit-eclipse-core", "generated");
	private static final QualifiedName PROPERTIES = new QualifiedName("com.vd.jenerateit-eclipse-core", "properties");

	private ResourceUtils() {
	}

	/** Creates the empty file, and the folders it lies in, and marks it as generated. */
	public static void createGenerationResultResource(IFile file, IProgressMonitor monitor) throws CoreException {
		createFolder(file.getParent());
		file.create(new ByteArrayInputStream(new byte[0]), true, monitor);
		markGenerationResource(file);
	}

	private static void createFolder(IContainer container) throws CoreException {
		if (container.getType() == IResource.FOLDER && !container.exists()) {
			createFolder(container.getParent());
			IFolder.class.cast(container).create(true, true, null);
		}
	}

	public static void markGenerationResource(IFile file) throws CoreException {
		file.setPersistentProperty(GENERATED, Boolean.TRUE.toString());
	}

	public static boolean isResourceGenerated(IResource resource) throws CoreException {
		return resource.exists() && resource.getPersistentProperty(GENERATED) != null;
	}

	public static void setGenerationProperties(IFile file, SynchronizedTargetProperties properties) throws CoreException {
		file.setSessionProperty(PROPERTIES, properties);
	}

	/** @return what is known of the target that the resource holds, or null */
	public static SynchronizedTargetProperties getGenerationProperties(IResource resource) throws CoreException {
		return resource.exists() ? SynchronizedTargetProperties.class.cast(resource.getSessionProperty(PROPERTIES)) : null;
	}
}
