/*
 * Keeps the plug-in's project configuration as a DOM document and tells registered listeners when
 * it changes. start either parses the saved file or builds an empty document with a CloudConnector
 * root. It then wraps each matching top-level element in a ProjectNode and listens for
 * DOMSubtreeModified events on the document. createNewProject and removeProject change the DOM and
 * the project set together, then fire with null. Edits below a project element fire with that
 * project. start must run before any method that touches the document, because the document stays
 * null until then.
 */
package com.vd.cc.eclipse.plugin;

import com.vd.cc.eclipse.plugin.config.tp.model.ProjectNode;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventTarget;

/**
 * The plug-in's activator. It holds the configuration of the Cloud Connector: one XML document with an element
 * for each {@link ProjectNode}, loaded from the plug-in's state location at start and saved there at stop.
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.vd.cc-eclipse-plugin";

	public static final String IMAGE_REFRESH = "refresh";
	public static final String IMAGE_EXPAND_ALL = "expand_all";
	public static final String IMAGE_HELP = "help";
	public static final String IMAGE_EDIT = "edit";
	public static final String IMAGE_RUN_ALL = "run_all";
	public static final String IMAGE_VD_ICON = "vd_icon";
	public static final String IMAGE_VD_ICON_OK = "vd_icon_ok";
	public static final String IMAGE_VD_ICON_INVALID = "vd_icon_invalid";
	public static final String IMAGE_VD_ICON_ERROR = "vd_icon_error";
	public static final String IMAGE_TEST_OK = "test_ok";
	public static final String IMAGE_TEST_INVALID = "test_invalid";
	public static final String IMAGE_TEST_ERROR = "test_error";
	public static final String IMAGE_PROJECT_OK = "project_ok";
	public static final String IMAGE_PROJECT_INVALID = "project_invalid";
	public static final String IMAGE_FOLDER = "folder";
	public static final String IMAGE_FOLDER_ERROR = "folder_error";

	private static final String CONFIGURATION_FILE = "configuration.xml";

	/**
	 * Is told when the configuration changes.
	 */
	public interface ProjectConfigurationChangedListener {
		/**
		 * @param node the project whose configuration changed, or <code>null</code> if the set of projects changed
		 */
		void configurationChanged(ProjectNode node);
	}

	/**
	 * Set in start and cleared in stop, so getDefault returns null outside the bundle's active
	 * life.
	 */
	private static Activator plugin;

	/**
	 * A LinkedHashSet keeps projects in document order. Every access synchronizes on the set
	 * itself.
	 */
	private final Set<ProjectNode> projects = new LinkedHashSet<ProjectNode>();
	private final ListenerList<ProjectConfigurationChangedListener> listeners = new ListenerList<ProjectConfigurationChangedListener>();
	/**
	 * Stays null until start runs; the set of projects is rebuilt from its root's children.
	 */
	private Document configuration = null;

	/**
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		// The same state-location path is used again in stop to write the document back.
		File file = this.getStateLocation().append(CONFIGURATION_FILE).toFile();
		if (file.exists()) {
			this.configuration = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		} else {
			this.configuration = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			this.configuration.appendChild(this.configuration.createElement("CloudConnector"));
		}
		NodeList nodes = this.configuration.getDocumentElement().getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			// Only direct children of the root that are elements named exactly like ProjectNode's
			// simple name become projects. Whitespace text nodes and other elements are skipped.
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE && ProjectNode.class.getSimpleName().equals(nodes.item(i).getNodeName())) {
				this.projects.add(new ProjectNode(Element.class.cast(nodes.item(i))));
			}
		}
		// The cast assumes the parser's document implements the DOM events interface. Passing
		// false registers the listener for the bubbling phase, not capture.
		EventTarget.class.cast(this.configuration).addEventListener("DOMSubtreeModified", this::subtreeModified, false);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		try {
			// The document is written even if no project changed, overwriting the file read in
			// start. The finally clears the shared instance and stops the superclass even when
			// writing fails.
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(this.configuration),
					new StreamResult(this.getStateLocation().append(CONFIGURATION_FILE).toFile()));
		} finally {
			plugin = null;
			super.stop(context);
		}
	}

	/**
	 * Tells the listeners of a change below the element of a project.
	 */
	private void subtreeModified(Event event) {
		Node node = Node.class.cast(event.getTarget());
		// Climbs from the event target to its ancestor directly under the root. For example, a
		// change in an element nested inside a ProjectNode element stops at that ProjectNode
		// element. A target that is the root itself climbs past the document to null, so no
		// project matches.
		while (node != null && node.getParentNode() != this.configuration.getDocumentElement()) {
			node = node.getParentNode();
		}
		// Iterates a copy of the set and compares by identity, so at most the one project owning
		// that element is reported.
		for (ProjectNode project : this.getProjects()) {
			if (project.getNode() == node) {
				this.fireConfigurationChanged(project);
			}
		}
	}

	private void fireConfigurationChanged(ProjectNode node) {
		for (ProjectConfigurationChangedListener listener : this.listeners) {
			listener.configurationChanged(node);
		}
	}

	@Override
	protected void initializeImageRegistry(ImageRegistry registry) {
		for (String key : new String[] { IMAGE_REFRESH, IMAGE_EXPAND_ALL, IMAGE_HELP, IMAGE_EDIT, IMAGE_RUN_ALL, IMAGE_VD_ICON,
				IMAGE_VD_ICON_OK, IMAGE_VD_ICON_INVALID, IMAGE_VD_ICON_ERROR, IMAGE_TEST_OK, IMAGE_TEST_INVALID, IMAGE_TEST_ERROR,
				IMAGE_PROJECT_OK, IMAGE_PROJECT_INVALID, IMAGE_FOLDER, IMAGE_FOLDER_ERROR }) {
			// Each key doubles as the file name, so key "help" loads icons/help.png from the
			// bundle.
			registry.put(key, ImageDescriptor.createFromURL(this.getBundle().getEntry("icons/" + key + ".png")));
		}
	}

	/**
	 * @return the projects of the configuration
	 */
	public Set<ProjectNode> getProjects() {
		synchronized (this.projects) {
			// Returns a copy, so callers can iterate without holding the lock while other threads
			// add or remove projects.
			return new LinkedHashSet<ProjectNode>(this.projects);
		}
	}

	/**
	 * Adds a project to the configuration.
	 * 
	 * @param id the ID of the remote project
	 * @param name the name of the remote project
	 * @return the new project
	 */
	public ProjectNode createNewProject(Long id, String name) {
		// The new element is appended to the root before id and name are set. The project joins
		// the set only afterwards.
		ProjectNode project = new ProjectNode(Element.class.cast(this.configuration.getDocumentElement().appendChild(
				this.configuration.createElement(ProjectNode.class.getSimpleName()))));
		project.setId(id);
		project.setName(name);
		synchronized (this.projects) {
			this.projects.add(project);
		}
		// Null tells listeners that the set of projects changed, not one project's settings.
		this.fireConfigurationChanged(null);
		return project;
	}

	/**
	 * Takes a project out of the configuration.
	 * 
	 * @param project the project to remove
	 */
	public void removeProject(ProjectNode project) {
		// The DOM removeChild throws if the project's element is not a child of the root. In that
		// case the set and the listeners are left untouched.
		this.configuration.getDocumentElement().removeChild(project.getNode());
		synchronized (this.projects) {
			this.projects.remove(project);
		}
		this.fireConfigurationChanged(null);
	}

	public void addProjectConfigurationChangedListener(ProjectConfigurationChangedListener listener) {
		this.listeners.add(listener);
	}

	public void removeProjectConfigurationChangedListener(ProjectConfigurationChangedListener listener) {
		this.listeners.remove(listener);
	}
}
