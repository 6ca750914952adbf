/*
 * Base for nodes that run as server jobs. It holds the last error and the cached message lists,
 * and owns one ModelNode. The constructor reuses the first ModelNode child element or creates one,
 * then turns each "modellocation" child element into a ModelFileNode and removes that element.
 * schedule runs a new JenerateITServerJob for this node, and clear resets results down the tree.
 */
package com.vd.cc.eclipse.plugin.config.tp.model;

import com.vd.cc.eclipse.plugin.Activator;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class ServerReferenceNode<P extends IdNameNode<?, ?>, C extends IdNameNode<?, ?>> extends IdNameNode<P, C> implements JenerateITServerJobI<P, C> {

  private Throwable error = null;
  /**
   * Null means not yet built; subclasses fill these on demand.
   */
  protected List<String> infos = null;
  protected List<String> warnings = null;
  protected List<String> errors = null;
  private ModelNode modelNode = null;

  public ServerReferenceNode(P parent, Element node) {
    super(parent, node);
    NodeList childs = node.getChildNodes();
    for (int i=0; i<childs.getLength(); i++) {
      Node child = childs.item(i);
      if (child.getNodeType() == Node.ELEMENT_NODE && ModelNode.class.getSimpleName().compareTo(child.getNodeName())==0) {
        modelNode = new ModelNode(this, Element.class.cast(child));
        // Only the first ModelNode element is used.
        break;
      }
    }
    if (modelNode == null) {
      modelNode = new ModelNode(this, Element.class.cast(node.appendChild(node.getOwnerDocument().createElement(ModelNode.class.getSimpleName()))));
    }
    // Collected first because removing children from the live NodeList while looping over it would
    // shift its indices.
    List<Node> nodesToMove = new ArrayList<Node>();
    for (int i=0; i<childs.getLength(); i++) {
      Node child = childs.item(i);
      if (child.getNodeType() == Node.ELEMENT_NODE && "modellocation".compareTo(child.getNodeName())==0) {
        nodesToMove.add(child);
      }
    }
    for (Node n : nodesToMove) {
      try {
        URI uri = new URI("file", null, n.getTextContent(), null);
        IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(URIUtil.toPath(uri));
        new ModelFileNode(modelNode, file);
        // Removed only after conversion succeeds; on failure the element stays and the error is
        // logged.
        node.removeChild(n);
      } catch (Throwable t) {
        Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "com.vd.cc-eclipse-plugin", "Error while move model location '"+n.toString()+"'", t));
      }
    }
  }

  @Override
  public final void schedule() {
    JenerateITServerJob job = new JenerateITServerJob(this);
    job.schedule();
  }

  @Override
  public final void reset() {
    clear();
  }

  @Override
  public final void clear() {
    // Nulling the lists makes the getters rebuild them on their next call.
    error = null;
    infos = null;
    warnings = null;
    errors = null;
    // Recurses only into children that are server reference nodes.
    for (C c : getChildren()) {
      if (ServerReferenceNode.class.isInstance(c)) {
        ServerReferenceNode.class.cast(c).clear();
      }
    }
  }

  @Override
  public final Throwable getError() {
    return error;
  }

  public final void setError(Throwable error) {
    this.error = error;
  }

  public ModelNode getModelNode() {
    return modelNode;
  }



}
