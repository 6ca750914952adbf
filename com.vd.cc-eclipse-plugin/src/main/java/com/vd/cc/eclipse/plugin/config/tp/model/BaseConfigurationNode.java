/*
 * Pairs a DOM element with an in-memory parent/child tree so that configuration nodes and the XML
 * they are read from stay in step. The constructor requires the element's tag to equal the simple
 * name of the concrete subclass. addChild and removeChild update both the child set and the DOM: a
 * child that is a BaseConfigurationNode has its element appended under this node's element (only
 * if not already there) or removed from it.
 */
package com.vd.cc.eclipse.plugin.config.tp.model;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class BaseConfigurationNode<P extends BaseConfigurationNodeI<?, ?>, C extends BaseConfigurationNodeI<?, ?>> implements BaseConfigurationNodeI<P, C> {
	private final P parent;
	/**
	 * LinkedHashSet keeps insertion order and ignores duplicates; getChildren hands out a
	 * read-only view of it.
	 */
	private final Set<C> childs = new LinkedHashSet<C>();
	
	protected final Element node;

	public BaseConfigurationNode(final P parent, final Element node) {
		super();
		if (node == null) {
			throw new NullPointerException("The node may not be null");
		}
		// getClass() is the runtime subclass, so a GeneratorNode accepts only a GeneratorNode
		// element; compareTo is case-sensitive.
		if (getClass().getSimpleName().compareTo(node.getNodeName()) != 0) {
			throw new IllegalArgumentException("The node name does not match");
		}
		this.parent = parent;
		this.node = node;
	}

	public Element getNode() {
		return node;
	}

	public P getParent() {
		return parent;
	}
	
	public Set<C> getChildren() {
		return Collections.unmodifiableSet(childs);
	}

	public boolean addChild(C child) {
		if (BaseConfigurationNode.class.isInstance(child)) {
			// Appending only when missing keeps an element that a subclass constructor already
			// attached from being appended a second time when that constructor then calls
			// addChild.
			addChildNodeIfNotPresent(BaseConfigurationNode.class.cast(child).node);
		}
		return childs.add(child);
	}
	
	public boolean removeChild(C child) {
		if (BaseConfigurationNode.class.isInstance(child)) {
			// The DOM removeChild throws a DOMException if the element is not a direct child of
			// this node's element, and it does so before the set is touched.
			node.removeChild(BaseConfigurationNode.class.cast(child).node);
		}
		return childs.remove(child);
	}
	
	private void addChildNodeIfNotPresent(Element child) {
		NodeList myChilds = node.getChildNodes();
		for (int i = 0; i < myChilds.getLength(); i++) {
			// Identity comparison, so only this exact element object counts as already present.
			if (myChilds.item(i) == child) {
				return;
			}
		}
		node.appendChild(child);
	}
}
