/*
 * Gives a configuration node an id and a name, stored as the id and name attributes of its DOM
 * element rather than in fields, so they are saved with the document. The setters remove the
 * attribute on null and write it only when the value differs. checkIdAndName collects both checks
 * into one MultiStatus and throws if either fails.
 */
package com.vd.cc.eclipse.plugin.config.tp.model;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.jenerateit.util.StringTools;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;

public abstract class IdNameNode<P extends BaseConfigurationNodeI<?, ?>, C extends BaseConfigurationNodeI<?, ?>> extends BaseConfigurationNode<P, C> {

	public IdNameNode(P parent, Element node) {
		super(parent, node);
	}
	
	public Long getId() {
		Attr attr = node.getAttributeNode("id");
		// An absent attribute gives null; a non-numeric value makes Long.parseLong throw
		// NumberFormatException.
		return attr != null ? Long.parseLong(attr.getValue()) : null;
	}
	public void setId(Long id) {
		Long old = getId();
		if (id == null) {
			node.removeAttribute("id");
		} else if (old == null || id.compareTo(old) != 0) {
			node.setAttribute("id", id.toString());
		}
	}
	public String getName() {
		Attr attr = node.getAttributeNode("name");
		return attr != null ? attr.getValue() : null;
	}
	public void setName(String name) {
		String old = getName();
		if (name == null) {
			node.removeAttribute("name");
		} else if (old == null || name.compareTo(old) != 0) {
			node.setAttribute("name", name);
		}
	}
	/**
	 * Checks if the id and name are set;
	 * throws a {@link CoreException} if they are not
	 * @throws CoreException if the id or the name is missing
	 */
	public void checkIdAndName() throws CoreException {
		// Both problems are gathered before throwing, so one CoreException reports each missing
		// value.
		MultiStatus ms = new MultiStatus("com.vd.cc-eclipse-plugin", 0, "validation error", null);
		if (getId() == null) {
			ms.add(new Status(Status.ERROR, "com.vd.cc-eclipse-plugin", "The name/id may not be null"));
		}
		if (!StringTools.isText(getName())) {
			ms.add(new Status(Status.ERROR, "com.vd.cc-eclipse-plugin", "The name may not be null or empty"));
		}
		// The MultiStatus stays OK while no child status has been added, so nothing is thrown when
		// both checks pass.
		if (!ms.isOK()) {
			throw new CoreException(ms);
		}
		
	}
}
