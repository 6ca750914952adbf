/*
 * Root of the configuration tree, built from an element whose GeneratorNode child elements each
 * become a GeneratorNode. A remote project is set later: without it status is an error, messages
 * include ProjectNode_0 and runNode throws. Status merges generator status bits with the model
 * node's status. Infos, warnings and errors are built from the generators on first request and
 * cached until clear sets them back to null. The scheduling rule combines the generators' rules.
 */
package com.vd.cc.eclipse.plugin.config.tp.model;

import com.vd.communication.data.Project;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.MultiRule;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProjectNode extends ServerReferenceNode<IdNameNode<?, ?>, IdNameNode<?, ?>> {

  private Project remoteProject = null;

  public ProjectNode(Element node) throws IllegalArgumentException {
    // No parent; the superclass constructor also sets up the model node before generators are read
    // here.
    super(null, node);
    NodeList childs = node.getChildNodes();
    for (int i=0; i<childs.getLength(); i++) {
      Node n = childs.item(i);
      if (n.getNodeType() == Element.ELEMENT_NODE && GeneratorNode.class.getSimpleName().compareTo(n.getNodeName())==0) {
        Element e = Element.class.cast(n);
        // getGenerators later finds generators among getChildren, so the new node is not kept
        // here.
        new GeneratorNode(this, e);
      }
    }
  }

  @Override
  public int getStatus() {
    // Bitmask built from the generators. Example: three generators, two OK and one with ERROR,
    // give SUB_ERROR and READY_FOR_GENERATION; 3 matches neither count, so neither OK nor ERROR is
    // set.
    int status = STATUS_UNKNOWN;
    if (remoteProject != null) {
      int generatorOkAmount = 0;
      int generatorErrorAmount = 0;
      for (GeneratorNode generator : getGenerators()) {
        int generatorStatus = generator.getStatus();
        // ERROR is checked first, so a generator with both ERROR and OK bits is counted as an
        // error.
        if ((generatorStatus & STATUS_ERROR) != 0) { 
          generatorErrorAmount++;
          status |= STATUS_SUB_ERROR;
        } else if ((generatorStatus & STATUS_OK) != 0) {
          generatorOkAmount++;
          status |= STATUS_READY_FOR_GENERATION;
        } else if ((generatorStatus & STATUS_READY_FOR_GENERATION) != 0) {
          status |= STATUS_READY_FOR_GENERATION;
        }
      }
      // With no generators both counts equal the size 0, so both OK and ERROR are set.
      if (getGenerators().size() == generatorOkAmount) {
        status |= STATUS_OK;
      }
      if (getGenerators().size() == generatorErrorAmount) {
        status |= STATUS_ERROR;
      }
      status |= getModelNode().getStatus();
    } else {
      status |= STATUS_ERROR;
    }
    return status;
  }

  @Override
  public Collection<String> getMessages() {
    List<String> result = new ArrayList<String>();
    // Model messages come first, then ProjectNode_0 when there is no remote project, then
    // ProjectNode_1 once if any generator lacks the OK bit.
    result.addAll(getModelNode().getMessages());
    if (remoteProject == null) {
      result.add(Messages.ProjectNode_0);
    }
    int invalid = 0;
    for (GeneratorNode generator : getGenerators()) {
      if ((generator.getStatus() & STATUS_OK) == 0) {
        invalid++;
      }
    }
    if (invalid > 0) {
      result.add(Messages.ProjectNode_1);
    }
    return result;
  }

  /**
   * Walks parent links upward and returns null when no ancestor is a ProjectNode.
   */
  public final static ProjectNode getRootNode(BaseConfigurationNodeI<?, ?> node) {
    if (ProjectNode.class.isInstance(node)) {
      return ProjectNode.class.cast(node);
    }
    if (node.getParent() != null) {
      return getRootNode(BaseConfigurationNodeI.class.cast(node.getParent()));
    }
    return null;
  }

  @Override
  public void runNode(SubMonitor monitor) throws Exception {
    // Both checks run before the one unit is consumed, so a failing project reports no progress.
    if (remoteProject == null) {
      throw new CoreException(new Status(IStatus.ERROR, "com.vd.cc-eclipse-plugin", "Start a job with not remote project set"));
    }
    if ((getStatus() & STATUS_READY_FOR_GENERATION) == 0) {
      throw new CoreException(new Status(IStatus.ERROR, "com.vd.cc-eclipse-plugin", "Start a job on project which is not ready"));
    }
    monitor.worked(1);
  }

  public Project getRemoteProject() {
    return remoteProject;
  }

  public void setRemoteProject(Project remoteProject) {
    this.remoteProject = remoteProject;
  }

  @Override
  public boolean hasMessages() {
    for (GeneratorNode generatorNode : getGenerators()) {
      if (generatorNode.hasMessages()) {
        return true;
      }
    }
    return false;
  }

  @Override
  public List<String> getInfos() {
    // A cached list is not rebuilt when generators change until clear resets it.
    if (infos == null) {
      infos = new ArrayList<>();
      for (GeneratorNode generator : getGenerators()) {
        infos.addAll(generator.getInfos());
      }
    }
    return infos;
  }

  @Override
  public List<String> getWarnings() {
    if (warnings == null) {
      warnings = new ArrayList<>();
      for (GeneratorNode generator : getGenerators()) {
        warnings.addAll(generator.getWarnings());
      }
    }
    return warnings;
  }

  @Override
  public List<String> getErrors() {
    if (errors == null) {
      errors = new ArrayList<>();
      for (GeneratorNode generator : getGenerators()) {
        errors.addAll(generator.getErrors());
      }
    }
    return errors;
  }

  public boolean hasErrors() {
    if (getError() != null) {
      return true;
    }
    for (GeneratorNode gn : getGenerators()) {
      // A project has errors if it or any generator holds an error, or any generator reports error
      // messages.
      if (gn.getError() != null || gn.getErrorMessages() > 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public ISchedulingRule getRule() {
    // A set, so a rule shared by several generators appears only once; null means no generator has
    // a rule, and JenerateITServerJob then uses the workspace root.
    Set<ISchedulingRule> rules = new HashSet<>();
    for (GeneratorNode child : getGenerators()) {
      ISchedulingRule childRule = child.getRule();
      if (childRule != null ) {
        rules.add(childRule);
      }
    }
    if (rules.isEmpty()) {
      return null;
    } else {
      return new MultiRule(rules.toArray(new ISchedulingRule[rules.size()]));
    }
  }

  public Collection<GeneratorNode> getGenerators() {
    // A new list built from the children on each call.
    Collection<GeneratorNode> result = new ArrayList<>();
    for (IdNameNode<?,?> i : getChildren()) {
      if (GeneratorNode.class.isInstance(i)) {
        result.add(GeneratorNode.class.cast(i));
      }
    }
    return result;
  }

  
}
