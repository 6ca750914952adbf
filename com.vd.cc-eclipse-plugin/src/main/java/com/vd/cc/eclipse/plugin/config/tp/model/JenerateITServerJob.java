/*
 * Runs generation for a configuration node as an Eclipse job. run sizes the progress monitor from
 * the node's ready subtree and gathers the model files of a project or generator node. It then
 * asks, on the UI thread, to save any open editors for those files. Only if that save succeeds
 * does it start a connector transaction for the root project's remote id and walk the tree with
 * workNode. Failures open an error dialog at once when the job is shown in a progress dialog;
 * otherwise they leave a kept progress entry whose action opens the dialog.
 */
package com.vd.cc.eclipse.plugin.config.tp.model;

import com.gs.vd.eclipse.core.job.JenerateITJob;
import com.gs.vd.eclipse.core.job.MutexRule;
import com.vd.cc.eclipse.plugin.Activator;
import com.vd.cc.eclipse.plugin.dialog.CloudConnectorErrorDialog;
import com.vd.cc.eclipse.plugin.server.ConnectionFactory;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.MultiRule;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.progress.IProgressConstants2;

public class JenerateITServerJob extends JenerateITJob {

	/**
	 * Carries no data; run catches it apart from other throwables and shows the node's error
	 * without logging it.
	 */
	public static class StopOnErrorException extends Exception {

		private static final long serialVersionUID = 3416493138347768270L;
		
	}
	
	/**
	 * One rule instance shared by every job of this class; the constructor combines it with the
	 * node's own rule.
	 */
	private static final ISchedulingRule rule = new MutexRule();
	private final JenerateITServerJobI<?, ?> jobNode;
	
	public JenerateITServerJob(JenerateITServerJobI<?, ?> jobNode) {
		// When the node has no rule, the workspace root alone is the job's rule and the shared
		// rule is not included.
		super(Messages.JenerateITServerWorkspaceJob_0, Job.LONG, true,  jobNode.getRule()!=null?MultiRule.combine(rule, jobNode.getRule()):ResourcesPlugin.getWorkspace().getRoot());
		this.jobNode = jobNode;
	}

	@Override
	public IStatus run(IProgressMonitor monitor) {
		int workUnits = getWorkUnits(jobNode);
		// One extra unit covers the transaction start. Example: a project with two ready
		// generators that have no ready children gives workUnits 1+1+1 = 3, so 4 units in total.
		SubMonitor subMonitor = SubMonitor.convert(monitor, getName(), workUnits + 1);
		// Start with no kept entry or error action; only the error paths below set them.
		setProperty(IProgressConstants2.KEEP_PROPERTY, false);
		setProperty(IProgressConstants2.ACTION_PROPERTY, null);
		try {
			subMonitor.subTask(Messages.JenerateITServerWorkspaceJob_1);
			final ProjectNode projectNode = ProjectNode.getRootNode(jobNode);
			final Set<IFile> allModels = new HashSet<IFile>();
			// Other node types leave the set empty, and the set holds a file shared by several
			// generators only once.
			if (ProjectNode.class.isInstance(jobNode)) {
				for (GeneratorNode generatorNode : ProjectNode.class.cast(jobNode).getGenerators()) {
					allModels.addAll(generatorNode.getAllModelLocations());
				}
			} else if (GeneratorNode.class.isInstance(jobNode)) {
				allModels.addAll(GeneratorNode.class.cast(jobNode).getAllModelLocations());
			}
			final AtomicBoolean generationOK = new AtomicBoolean(false);
			// IDE.saveAllEditors must run on the UI thread, so its result comes back through the
			// AtomicBoolean; if the user cancels the save prompt it is false and the job ends with
			// OK status having done nothing.
			PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
				@Override
				public void run() {
					generationOK.set(IDE.saveAllEditors(allModels.toArray(new IFile[allModels.size()]), true));
					
				}
			});
			if (generationOK.get()) {
				try {
					ConnectionFactory.getConnector().startTransaction(projectNode.getRemoteProject().getId());
					subMonitor.worked(1);
				} catch(Throwable t) {
					// Stored on the node so the error dialog can show it, then rethrown to the
					// handlers below.
					ServerReferenceNode.class.cast(jobNode).setError(t);
					throw t;
				}
				workNode(subMonitor.newChild(workUnits), jobNode);
			}
			monitor.done();
		} catch(StopOnErrorException e) {
			if (isModal()) {
				PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
					@Override
					public void run() {
						CloudConnectorErrorDialog.openErrorDialog(Display.getDefault().getActiveShell(), ServerReferenceNode.class.cast(jobNode));						
					}
				});
			} else {
				setProperty(IProgressConstants2.KEEP_PROPERTY, true);
				setProperty(IProgressConstants2.ACTION_PROPERTY, new Action(getName()) {
					@Override
					public void run() {
						CloudConnectorErrorDialog.openErrorDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(), ServerReferenceNode.class.cast(jobNode));
					}
				});
			}
		} catch (Throwable t) {
			// The CoreException that workNode throws on cancellation ends the job as cancelled,
			// with no dialog and no log entry.
			if (CoreException.class.isInstance(t) && CoreException.class.cast(t).getStatus().getSeverity() == IStatus.CANCEL) {
				return Status.CANCEL_STATUS;
			}
			if (isModal()) {
				PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {				
					@Override
					public void run() {
						CloudConnectorErrorDialog.openErrorDialog(Display.getDefault().getActiveShell(), ServerReferenceNode.class.cast(jobNode));						
					}
				});
			} else {
				setProperty(IProgressConstants2.KEEP_PROPERTY, true);
				setProperty(IProgressConstants2.ACTION_PROPERTY, new Action(getName()) {
					
					@Override
					public void run() {
						CloudConnectorErrorDialog.openErrorDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(), ServerReferenceNode.class.cast(jobNode));
					}
				});
			}
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "com.vd.cc-eclipse-plugin", "Error while run cloud connector job", t));
		}
		// Handled failures also end here; they are reported through the dialog or progress action,
		// and other throwables also through the log, not through the returned status.
		return Status.OK_STATUS;
	}
	
	private boolean isModal() {
		Boolean b = Boolean.class.cast(getProperty(IProgressConstants2.PROPERTY_IN_DIALOG));
		return b != null?b.booleanValue():false;
	}
	
	/**
	 * Counts this node plus, recursively, each child whose status has the
	 * STATUS_READY_FOR_GENERATION bit, the same filter workNode uses; a child without that bit is
	 * skipped along with its whole subtree.
	 */
	private int getWorkUnits(BaseConfigurationNodeI<?, ?> node) {
		int workUnits = 1;
		for(Object o : node.getChildren()) {
			if (BaseConfigurationNodeI.class.isInstance(o) && (BaseConfigurationNodeI.class.cast(o).getStatus() & BaseConfigurationNodeI.STATUS_READY_FOR_GENERATION) != 0) {
				workUnits += getWorkUnits(BaseConfigurationNodeI.class.cast(o));
			}
		}
		return workUnits;
	}
	
	private void workNode(SubMonitor monitor, BaseConfigurationNodeI<?, ?> node) throws Exception {
		if (ServerReferenceNode.class.isInstance(node)) {
			ServerReferenceNode<?, ?> serverJob = ServerReferenceNode.class.cast(node);
			if (JenerateITServerJobI.class.isInstance(node)) {				
				// Drops the results of an earlier run on this node and its server reference
				// descendants.
				JenerateITServerJobI.class.cast(node).clear();
			}
			// Cancellation is checked both before and after runNode, which gets one unit of the
			// monitor.
			if (monitor.isCanceled()) {
				throw new CoreException(Status.CANCEL_STATUS);
			}
			serverJob.runNode(monitor.newChild(1));
			if (monitor.isCanceled()) {
				throw new CoreException(Status.CANCEL_STATUS);
			}
		}
		if (!node.getChildren().isEmpty()) {
			for (Object o : node.getChildren()) {
				if (BaseConfigurationNodeI.class.isInstance(o) && (BaseConfigurationNodeI.class.cast(o).getStatus() & BaseConfigurationNodeI.STATUS_READY_FOR_GENERATION) != 0) {
					workNode(monitor, BaseConfigurationNodeI.class.cast(o));
				}
			}
		}
	}
	
}
