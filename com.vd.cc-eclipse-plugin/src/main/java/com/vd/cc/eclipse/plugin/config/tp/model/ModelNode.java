/*
 * Groups the model file nodes of one server reference node. The constructor builds a ModelFileNode
 * for each child element of that name, and each one adds itself as a child. It then registers with
 * the parent. Status is an error if any child is not OK, and messages are gathered from all
 * children. addModelFiles and setModelFiles keep the children in line with a collection of files
 * and report whether anything changed.
 */
package com.vd.cc.eclipse.plugin.config.tp.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ModelNode extends IdNameNode<ServerReferenceNode<?, ? extends IdNameNode<?,?>>, ModelFileNode> {

	public ModelNode(ServerReferenceNode<?, ? extends IdNameNode<?,?>> parent, Element node) {
		super(parent, node);
		NodeList childs = node.getChildNodes();
		for (int i=0; i<childs.getLength(); i++) {
			Node child = childs.item(i);
			// The ModelFileNode constructor adds itself to this node, so its result is not kept
			// here.
			if (child.getNodeType() == Node.ELEMENT_NODE && ModelFileNode.class.getSimpleName().compareTo(child.getNodeName())==0) {
				new ModelFileNode(this, Element.class.cast(child));
			}
		}
		ServerReferenceNode.class.cast(parent).addChild(this);
	}

	@Override
	public Collection<String> getMessages() {
		Collection<String> result = new ArrayList<String>();
		for (ModelFileNode mfn : getChildren()) {
			result.addAll(mfn.getMessages());
		}
		return result;
	}

	@Override
	public int getStatus() {
		for (ModelFileNode mfn : getChildren()) {
			if (mfn.getStatus() != STATUS_OK) {
				return STATUS_ERROR;
			}
		}
		return STATUS_OK;
	}

	public Set<IFile> getModelFiles() {
		Set<IFile> models = new HashSet<>();
		for (ModelFileNode mfn : getChildren()) {
			models.add(mfn.getModelFile());
		}
		return models;
	}
	
	private boolean contains(IFile modelFile) {
		for (ModelFileNode mfn : getChildren()) {
			// Files are compared with equals.
			if (mfn.getModelFile().equals(modelFile)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A file listed twice is added once: after its first node is created, contains finds it.
	 */
	public boolean addModelFiles(Collection<IFile> newModelFiles) {
		boolean modified = false;
		for (IFile modelFile : newModelFiles) {
			if (!contains(modelFile)) {
				new ModelFileNode(this, modelFile);
				modified = true;
			}
		}
		return modified;
	}
	
	/**
	 * Both sets are computed before any change. Example: children {a,b} and new files {b,c} add c,
	 * remove a and return true; an unchanged set returns false.
	 */
	public boolean setModelFiles(Collection<IFile> newModelFiles) {
		Set<ModelFileNode> modelsToRemove = new HashSet<>(getChildren());
		Set<IFile> modelsToAdd = new HashSet<>(newModelFiles);
		for (ModelFileNode mfn : getChildren()) {
			if (newModelFiles.contains(mfn.getModelFile())) {
				modelsToRemove.remove(mfn);
				modelsToAdd.remove(mfn.getModelFile());
			}
		}
		for (IFile f : modelsToAdd) {
			new ModelFileNode(this, f);
		}
		for (ModelFileNode mfn : modelsToRemove) {
			removeChild(mfn);
		}
		if (modelsToAdd.isEmpty() && modelsToRemove.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}
	
}
