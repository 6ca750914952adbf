/*
 * A configuration node for one model file, backed by a DOM element whose text is the file's
 * workspace path. One constructor reads an existing element, and the other creates a new element
 * under the parent's element and writes the path into it. Status is an error when the file is
 * unset or not accessible, and getMessages then returns one message.
 */
package com.vd.cc.eclipse.plugin.config.tp.model;

import com.vd.cc.eclipse.plugin.Activator;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

public class ModelFileNode extends BaseConfigurationNode<ModelNode, BaseConfigurationNodeI<?, ?>> {

	private final IFile modelFile;
	
	public ModelFileNode(ModelNode parent, Element node) {
		super(parent, node);
		URI uri = null;
		try {
			// With a scheme given, java.net.URI rejects a relative path, so the text must start
			// with "/" for the file to be resolved.
			uri = new URI("file", null, node.getTextContent(), null);
		} catch (DOMException | URISyntaxException e) {
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "com.vd.cc-eclipse-plugin", "Could not find model file '"+node+"'"));
		}
		// On failure the file stays null and this node is not added to the parent.
		if (uri != null) {
			this.modelFile = ResourcesPlugin.getWorkspace().getRoot().getFile(URIUtil.toPath(uri));
			parent.addChild(this);
		} else {
			this.modelFile = null;
		}		
	}

	public ModelFileNode(ModelNode parent, IFile modelFile) {
		super(parent, Element.class.cast(parent.getNode().appendChild(parent.getNode().getOwnerDocument().createElement(ModelFileNode.class.getSimpleName()))));
		// Device dropped and segments joined with a leading "/", so a file at /proj/models/a.xml
		// is written as "/proj/models/a.xml", which the element constructor can read back.
		IPath path = modelFile.getFullPath().setDevice(null);
		StringBuffer sb = new StringBuffer();
		for (String seg : path.segments()) {
			sb.append("/").append(seg);
		}
		this.node.setTextContent(sb.toString());
		this.modelFile = modelFile;
		parent.addChild(this);
	}

	public IFile getModelFile() {
		return modelFile;
	}

	@Override
	public Collection<String> getMessages() {
		if (getStatus() == STATUS_OK) {
			return Collections.emptyList();
		} else {
			return Arrays.asList(new String[]{Messages.ModelFileNode_3});
		}
	}

	@Override
	public int getStatus() {
		return (modelFile == null || !modelFile.isAccessible())?STATUS_ERROR:STATUS_OK;
	}

}
