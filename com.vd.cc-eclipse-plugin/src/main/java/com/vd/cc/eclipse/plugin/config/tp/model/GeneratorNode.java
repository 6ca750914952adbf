/*
 * Models one generator under a project node, stored in a GeneratorNode element, and runs
 * generation on the server. runNode checks the id, name, remote project, remote generator and the
 * ready bit from getStatus. It then zeroes the per-run totals and target set, sends the combined
 * model files to the connector's load call, adds the returned figures through addResult and
 * schedules a TargetListWorkerJob for the result. Status and messages are recomputed on each call
 * from the remote generator, the model files and the VirtualProjectNode children, while info,
 * warning and error texts are fetched lazily and cached.
 */
package com.vd.cc.eclipse.plugin.config.tp.model;

import com.gs.vd.eclipse.core.dialog.ModelResourcesSelectionDialog;
import com.vd.cc.eclipse.plugin.job.TargetListWorkerJob;
import com.vd.cc.eclipse.plugin.server.ConnectionFactory;
import com.vd.communication.data.Generator;
import com.vd.communication.data.LoadResultList;
import com.vd.communication.data.ResultMessageType;
import com.vd.communication.exception.CloudConnectorException;
import com.vd.communication.exception.DataNotAvailableException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceRuleFactory;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.MultiRule;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GeneratorNode extends ServerReferenceNode<ProjectNode, IdNameNode<?, ?>> {
	
	/**
	 * Null until set; while it is null, getStatus gives STATUS_ERROR and runNode refuses to start.
	 */
	private Generator remoteGenerator = null;
	
	/**
	 * Targets recorded for the current run, in the order they were added; runNode clears this
	 * before each load.
	 */
	private final Set<TargetListWorkerJob.SynchronizedTargetResult> lastResults = new LinkedHashSet<TargetListWorkerJob.SynchronizedTargetResult>();
	
	/**
	 * Running totals summed by addResult; runNode zeroes all of them before a load, so they
	 * describe a single run.
	 */
	private long timeCpu = 0l;
	private long timeUser = 0l;
	private long time = 0l;

	private long memoryIn = 0l;
	private long memoryOut = 0l;
	
	private int infoMessages = 0;
	private int warningMessages = 0;
	private int errorMessages = 0;
	
	public static final String MESSAGE_ERROR_GONE = Messages.GeneratorNode_0;
	public static final String MESSAGE_ERROR_SERVER = Messages.GeneratorNode_1;

	public GeneratorNode(final ProjectNode parent, final Long id, final String name) {
		// Creates and attaches an element whose tag is this class's name, as the base constructor
		// requires; the later parent.addChild call finds it already attached and does not append
		// it again.
		this(parent, (Element)parent.getNode().appendChild(
				parent.getNode().getOwnerDocument().createElement(GeneratorNode.class.getSimpleName())));
		setId(id);
		setName(name);
	}

	public GeneratorNode(ProjectNode parent, Element node) {
		super(parent, node);
		// Registers itself with the parent, so constructing the node is enough to link it.
		parent.addChild(this);
		NodeList childs = node.getChildNodes();
		for (int i = 0; i < childs.getLength(); i++) {
			Node child = childs.item(i);
			// Only element children tagged VirtualProjectNode are wrapped; text, comments and
			// other elements are skipped.
			if (child.getNodeType() == Node.ELEMENT_NODE &&
					VirtualProjectNode.class.getSimpleName().compareTo(child.getNodeName()) == 0) {
				Element e = Element.class.cast(child);
				new VirtualProjectNode(this, e);
			}
		}
	}
	
	public Set<IFile> getAllModelLocations() {
		// Union of this generator's model files and the project's; the HashSet keeps a file listed
		// at both levels only once.
		Set<IFile> allModels = new HashSet<IFile>(getModelNode().getModelFiles());
		allModels.addAll(getParent().getModelNode().getModelFiles());
		return Collections.unmodifiableSet(allModels);
	}

	public int getStatus() {
		int status = STATUS_UNKNOWN;
		// Without a remote generator or any model file, the result is STATUS_ERROR alone.
		if (remoteGenerator != null && !getAllModelLocations().isEmpty()) {
			int virtualProjectOkAmount = 0;
			int virtualProjectErrorAmount = 0;
			// E.g. two virtual projects, one with ERROR and one with OK, give SUB_ERROR|READY; the
			// counts are 1 of 2 each, so neither OK nor ERROR is added.
			for (VirtualProjectNode vp : getVirtualProjects()) {
				int vpStatus = vp.getStatus();
				if ((vpStatus & STATUS_ERROR) != 0) { /** there is an error */
					virtualProjectErrorAmount++;
					status |= STATUS_SUB_ERROR;
				} else if ((vpStatus & STATUS_OK) != 0) { /** there is no error */
					virtualProjectOkAmount++;
					status |= STATUS_READY_FOR_GENERATION;
				} else if ((vpStatus & STATUS_READY_FOR_GENERATION) != 0) {
					status |= STATUS_READY_FOR_GENERATION;
				}
			}
			// With no virtual projects both counts equal the size 0, so STATUS_OK and STATUS_ERROR
			// are both set.
			if (getVirtualProjects().size() == virtualProjectOkAmount) {
				status |= STATUS_OK;
			}
			if (getVirtualProjects().size() == virtualProjectErrorAmount) {
				status |= STATUS_ERROR;
			}
			// The model node's own status bits are ORed into the result.
			status |= getModelNode().getStatus();
		} else {
			status = STATUS_ERROR;
		}
		return status;
	}

	public Collection<String> getMessages() {
		List<String> result = new ArrayList<String>();
		result.addAll(getModelNode().getMessages());
		if (remoteGenerator == null) {
			result.add(Messages.GeneratorNode_3);
		}
		if (getAllModelLocations().isEmpty()) {
			result.add(Messages.GeneratorNode_4);
		}
		// A virtual project is valid when it reports no messages; if none are valid, including
		// when there are none at all, GeneratorNode_5 is added.
		int validNodes = 0; 
		for (VirtualProjectNode vp : getVirtualProjects()) {
			if (vp.getMessages().isEmpty()) {
				validNodes++;
			}
		}
		if (validNodes == 0) {
			result.add(Messages.GeneratorNode_5);
		}
		return result;
	}
	
	@Override
	public void runNode(SubMonitor monitor) throws Exception {
		
		// All checks run before any state is reset, so a refused start leaves the previous run's
		// totals and targets in place.
		checkIdAndName();
		
		if (getParent().getRemoteProject() == null) {
			throw new CoreException(new Status(Status.ERROR, "com.vd.cc-eclipse-plugin", "Start a job with no remote project set"));
		}
		if (remoteGenerator == null) {
			throw new CoreException(new Status(Status.ERROR, "com.vd.cc-eclipse-plugin", "Start a job with no remote generator set"));
		}
		// READY is set only when some virtual project is OK or ready without an error, so a
		// generator whose virtual projects all fail cannot start.
		if ((getStatus() & STATUS_READY_FOR_GENERATION) == 0) {
			throw new CoreException(new Status(Status.ERROR, "com.vd.cc-eclipse-plugin", "Start a job on generator which is not ready"));
		}
		
		lastResults.clear();
		for (VirtualProjectNode vpn : getVirtualProjects()) {
			vpn.clear();
		}
		timeCpu = 0;
		timeUser = 0;
		time = 0;
		memoryIn = 0;
		memoryOut = 0;
		infoMessages = 0;
		warningMessages = 0;
		errorMessages = 0;
		// Clears the project's cached message lists so they are fetched again after this run.
		getParent().infos = getParent().warnings = getParent().errors = null;
		
		try {
			monitor.subTask(Messages.GeneratorNode_2 + ": " + getName());
			// Synchronous call sending the project id, the generator id and the content of every
			// file from getAllModelLocations.
			LoadResultList result = ConnectionFactory.getConnector().load(getParent().getRemoteProject().getId(),
					getRemoteGenerator().getId(), ModelResourcesSelectionDialog.getModelContent(getAllModelLocations()));
			// A cancelled monitor or a null result skips both the totals and the target job.
			if (!monitor.isCanceled() && result != null) {
				addResult(result);
				// Any error reported by the load stops the run here, before the target job is
				// scheduled.
				if (getErrorMessages() != 0) {
					throw new JenerateITServerJob.StopOnErrorException();
				}
				TargetListWorkerJob job = new TargetListWorkerJob(result, this);
				// Target processing runs as a separate Eclipse job; runNode returns without
				// waiting for it.
				job.schedule();
			}
			monitor.worked(1);
        } catch (JenerateITServerJob.StopOnErrorException e) {
            // Rethrown unchanged so that it bypasses setError below.
            throw e;
		} catch (Throwable t) {
			// The counts carried by the connector exception are added to the totals before the
			// failure is recorded and rethrown.
			if (CloudConnectorException.class.isInstance(t)) {
				final CloudConnectorException cce = CloudConnectorException.class.cast(t);
				addInfoMessages(cce.getInfos());
				addWarningMessages(cce.getWarnings());
				addErrorMessages(cce.getErrors());
			} 
			setError(t);
			throw t;
		}
	}

	/**
	 * Adds to each total rather than replacing it.
	 */
	public void addResult(ResultMessageType result) {
		addMemoryIn(result.getIn());
		addMemoryOut(result.getOut());
		addTimeCpu(result.getCpu());
		addTime(result.getTime());
		addTimeUser(result.getUser());
		addInfoMessages(result.getInfo());
		addWarningMessages(result.getWarning());
		addErrorMessages(result.getError());
	}

	/**
	 * Linear search that skips nodes without a remote virtual project; null means no match.
	 */
	public VirtualProjectNode getVirtualProject(long id) {
		for (VirtualProjectNode vpn : getVirtualProjects()) {
			if (vpn.getRemoteVirtualProject() != null && vpn.getRemoteVirtualProject().getId() == id) {
				return vpn;
			}
		}
		return null;
	}
	/**
	 * @return the remoteGenerator
	 */
	public Generator getRemoteGenerator() {
		return remoteGenerator;
	}

	/**
	 * @param remoteGenerator the remoteGenerator to set
	 */
	public void setRemoteGenerator(Generator remoteGenerator) {
		this.remoteGenerator = remoteGenerator;
	}

	public boolean addTarget(final TargetListWorkerJob.SynchronizedTargetResult target) {
		return lastResults.add(target);
	}
	
	public Set<TargetListWorkerJob.SynchronizedTargetResult> getTargets() {
		return Collections.unmodifiableSet(lastResults);
	}
	
	public int getTargetCount() {
		return lastResults.size();
	}
	/**
	 * @return the timeCpu
	 */
	public long getTimeCpu() {
		return timeCpu;
	}
	/**
	 * @param timeCpu the timeCpu to add
	 */
	public void addTimeCpu(long timeCpu) {
		this.timeCpu += timeCpu;
	}
	/**
	 * @return the timeUser
	 */
	public long getTimeUser() {
		return timeUser;
	}
	/**
	 * @param timeUser the timeUser to add
	 */
	public void addTimeUser(long timeUser) {
		this.timeUser += timeUser;
	}
	/**
	 * @return the time
	 */
	public long getTime() {
		return time;
	}
	/**
	 * @param timeSystem the time to add
	 */
	public void addTime(long timeSystem) {
		this.time += timeSystem;
	}

	/**
	 * @return the memoryIn
	 */
	public long getMemoryIn() {
		return memoryIn;
	}

	/**
	 * @param memoryIn the memoryIn to add
	 */
	public void addMemoryIn(long memoryIn) {
		this.memoryIn += memoryIn;
	}

	/**
	 * @return the memoryOut
	 */
	public long getMemoryOut() {
		return memoryOut;
	}

	/**
	 * @param memoryOut the memoryOut to add
	 */
	public void addMemoryOut(long memoryOut) {
		this.memoryOut += memoryOut;
	}
	/**
	 * @return the infoMessages
	 */
	public int getInfoMessages() {
		return infoMessages;
	}
	/**
	 * @param infoMessages the infoMessages to add
	 */
	public void addInfoMessages(int infoMessages) {
		this.infoMessages += infoMessages;
	}
	/**
	 * @return the warningMessages
	 */
	public int getWarningMessages() {
		return warningMessages;
	}
	/**
	 * @param warningMessages the warningMessages to add
	 */
	public void addWarningMessages(int warningMessages) {
		this.warningMessages += warningMessages;
	}
	/**
	 * @return the errorMessages
	 */
	public int getErrorMessages() {
		return errorMessages;
	}
	/**
	 * @param errorMessages the errorMessages to add
	 */
	public void addErrorMessages(int errorMessages) {
		this.errorMessages += errorMessages;
	}
	
	/**
	 * Displays if there are error, warning or info messages for this node or its targets. 
	 * 
	 * @return <code>true</code> if there are any messages available, <code>false</code> otherwise
	 */
	public boolean hasMessages() {
		// Checks this node's own totals first, then any target with a positive, non-null count.
		if (errorMessages > 0 || warningMessages > 0 || infoMessages > 0) {
			return true;
		}
		for (TargetListWorkerJob.SynchronizedTargetResult target : lastResults) {
			if ((target.getError() != null && target.getError().intValue() > 0) ||
					(target.getWarning() != null && target.getWarning().intValue() > 0) ||
					(target.getInfo() != null && target.getInfo().intValue() > 0)) {
				return true;
			}
		}
		return false;
	}
	
	public List<String> getInfos() {
		// Built on first call from the generator-level list plus one request per target, then
		// cached. A DataNotAvailableException yields only MESSAGE_ERROR_GONE, and any other
		// failure yields only MESSAGE_ERROR_SERVER. That fallback is cached too, so nothing is
		// retried until the field is cleared.
		if (infos == null) {
			try {
				infos = ConnectionFactory.getConnector().getInfos(getParent().getId(), getId()).getMessages();
				for (final TargetListWorkerJob.SynchronizedTargetResult target : lastResults) {
					infos.addAll(ConnectionFactory.getConnector().getInfos(getParent().getId(), getId(), target.getTarget()).getMessages());
				}
			} catch (DataNotAvailableException e) {
				infos = Arrays.asList(MESSAGE_ERROR_GONE);
			} catch (Exception e) {
				infos = Arrays.asList(MESSAGE_ERROR_SERVER);
			}
		}
		return infos;
	}
	
	public List<String> getWarnings() {
		// Same lazy fetch, caching and fallback as getInfos, applied to warnings.
		if (warnings == null) {
			try {
				warnings = ConnectionFactory.getConnector().getWarnings(getParent().getId(), getId()).getMessages();
				for (final TargetListWorkerJob.SynchronizedTargetResult target : lastResults) {
					warnings.addAll(ConnectionFactory.getConnector().getWarnings(getParent().getId(), getId(), target.getTarget()).getMessages());
				}
			} catch (DataNotAvailableException e) {
				warnings = Arrays.asList(MESSAGE_ERROR_GONE);
			} catch (Exception e) {
				warnings = Arrays.asList(MESSAGE_ERROR_SERVER);
			}
		}
		return warnings;
	}
	
	public List<String> getErrors() {
		// Same lazy fetch, caching and fallback as getInfos, applied to errors.
		if (errors == null) {
			try {
				errors = ConnectionFactory.getConnector().getErrors(getParent().getId(), getId()).getMessages();
				for (final TargetListWorkerJob.SynchronizedTargetResult target : lastResults) {
					errors.addAll(ConnectionFactory.getConnector().getErrors(getParent().getId(), getId(), target.getTarget()).getMessages());
				}
			} catch (DataNotAvailableException e) {
				errors = Arrays.asList(MESSAGE_ERROR_GONE);
			} catch (Exception e) {
				errors = Arrays.asList(MESSAGE_ERROR_SERVER);
			}
		}
		return errors;
	}

	/**
	 * @return <code>null</code> if the model node does not refer to any {@link IFile}; a {@link ISchedulingRule} otherwise
	 */
	@Override
	public ISchedulingRule getRule() {
		// Covers only this generator's own model files, not the project-level ones that
		// getAllModelLocations adds. Each file gets the workspace refresh rule, and MultiRule
		// combines them into one.
		Set<IFile> models = getModelNode().getModelFiles();
		if (models == null || models.isEmpty()) {
			return null;
		}
		IResourceRuleFactory ruleFactory = ResourcesPlugin.getWorkspace().getRuleFactory();
		ISchedulingRule[] rules = new ISchedulingRule[models.size()];
		int loop = 0;
		for (IFile model : models) {
			rules[loop++] = ruleFactory.refreshRule(model);
		}
		return new MultiRule(rules);
	}

	public Collection<VirtualProjectNode> getVirtualProjects() {
		// A new list is built on each call by filtering the children by type, so changing it does
		// not change the node.
		Collection<VirtualProjectNode> result = new ArrayList<VirtualProjectNode>();
		for (IdNameNode<?, ?> i : getChildren()) {
			if (VirtualProjectNode.class.isInstance(i)) {
				result.add(VirtualProjectNode.class.cast(i));
			}
		}
		return result;
	}
}
