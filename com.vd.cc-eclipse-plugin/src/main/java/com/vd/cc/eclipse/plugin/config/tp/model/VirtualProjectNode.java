package com.vd.cc.eclipse.plugin.config.tp.model;

import com.vd.communication.data.LoadResult;
import com.vd.communication.data.VirtualProject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.jenerateit.util.StringTools;
import org.w3c.dom.Element;

/**
 * A node that maps a workspace container (represented by an {@link org.eclipse.core.resources.IContainer}) to a
 * remote virtual project (represented by the class {@link VirtualProject}).
 * 
 */
public class VirtualProjectNode extends IdNameNode<GeneratorNode, BaseConfigurationNodeI<?, ?>> {

    /**
     * Held in memory only; it is not written to the element.
     */
    private VirtualProject remoteVirtualProject = null;
    /**
     * Insertion order is kept and duplicate results are ignored.
     */
    private final Set<LoadResult> lastLoadResults = new LinkedHashSet<LoadResult>();

    /**
     * @param parent the parent node
     * @param id the ID of the remote virtual project
     * @param name the name of the remote virtual project
     */
    public VirtualProjectNode(GeneratorNode parent, Long id, String name) {
        // The new element is appended to the parent's DOM first, so the id and name are written
        // into it.
        this(parent, (Element)parent.getNode().appendChild(parent.getNode().getOwnerDocument().createElement(VirtualProjectNode.class.getSimpleName())));
        this.setId(id);
        this.setName(name);
    }

    public VirtualProjectNode(GeneratorNode parent, Element node) {
        super(parent, node);
        parent.addChild(this);
    }

    @Override
    public int getStatus() {
        // OK and READY are reported together only when there is a remote project and an accessible
        // container; otherwise the status is plain ERROR.
        return this.remoteVirtualProject != null && this.getContainer() != null && this.getContainer().isAccessible() ?
                 STATUS_OK | STATUS_READY_FOR_GENERATION :
                  STATUS_ERROR;
    }

    @Override
    public Collection<String> getMessages() {
        List<String> result = new ArrayList<String>();

        if (this.remoteVirtualProject == null) {
            result.add(Messages.VirtualProjectNode_0);
        }

        if (this.getContainer() == null) {
            result.add(Messages.VirtualProjectNode_1);
        }
        else if (!this.getContainer().isAccessible()) {
            result.add(Messages.VirtualProjectNode_2);
        }

        return result;
    }

    public IContainer getContainer() {
        // A legacy "project" attribute is moved to "container" on read, so this getter changes the
        // DOM.
        String projectName = node.getAttribute("project");

        if (StringTools.isText(projectName)) {
            node.removeAttribute("project");
            node.setAttribute("container", projectName);
        }

        String containerName = node.getAttribute("container");

        if (StringTools.isText(containerName)) {
            // The path is read in portable form from the workspace root. A missing member, or a
            // file, yields null.
            IResource res = ResourcesPlugin.getWorkspace().getRoot().findMember(Path.fromPortableString(containerName));
            return IContainer.class.isInstance(res) ? IContainer.class.cast(res) : null;
        }

        return null;
    }

    public void setContainer(IContainer container) {
        IContainer old = this.getContainer();

        if (container == null) {
            node.removeAttribute("container");
        }
        else if (old == null || !old.getFullPath().equals(container.getFullPath())) {
            node.setAttribute("container",container.getFullPath().toPortableString());
        }
    }

    public VirtualProject getRemoteVirtualProject() {
        return remoteVirtualProject;
    }

    public void setRemoteVirtualProject(VirtualProject remoteVirtualProject) {
        this.remoteVirtualProject = remoteVirtualProject;
    }

    /**
     * @param target the result of the last loading operation
     * @return true if the set of results was modified
     */
    public boolean addLoadTarget(LoadResult target) {
        return this.lastLoadResults.add(target);
    }

    /**
     * @return the results of the last loading operation
     */
    public Set<LoadResult> getLoadTargets() {
        // The view is read-only for callers but reflects later additions.
        return Collections.unmodifiableSet(this.lastLoadResults);
    }

    /**
     * @return the number of results of the last loading operation
     */
    public int getLoadTargetCount() {
        return this.lastLoadResults.size();
    }

    /**
     * Removes all the results of the last loading operation.
     */
    public void clear() {
        this.lastLoadResults.clear();
    }
}
