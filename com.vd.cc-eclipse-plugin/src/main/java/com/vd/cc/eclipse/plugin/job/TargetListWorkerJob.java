/*
 * Synchronizes the targets a server reported for one generator with files in the workspace, then
 * transforms each target in its own job. The worker job walks the load results, maps each one to a
 * file under its virtual project's container, and creates the file or clears its old markers. It
 * then attaches or resets the file's generation properties. It marks duplicated, manually created
 * or modified files and skips them. For every other file it schedules a TargetGenerationJob, which
 * calls the connector's transform and writes the returned content. The generator node is the
 * shared state: it collects targets, results and errors. Each SynchronizedTargetResult keeps a
 * link back to the worker that created it.
 */
package com.vd.cc.eclipse.plugin.job;

import com.gs.vd.eclipse.core.decorator.JenerateITEclipseDecorator;
import com.gs.vd.eclipse.core.job.JenerateITWorkspaceJob;
import com.gs.vd.eclipse.core.marker.DuplicatedTargetFileMarker;
import com.gs.vd.eclipse.core.marker.ManualCreatedFileMarker;
import com.gs.vd.eclipse.core.marker.ModifiedFileMarker;
import com.gs.vd.eclipse.core.marker.TransformationErrorMarker;
import com.gs.vd.eclipse.core.preferences.JenerateITCorePreferencesConstantsI;
import com.gs.vd.eclipse.core.resources.FileUtils;
import com.gs.vd.eclipse.core.resources.ResourceUtils;
import com.gs.vd.eclipse.core.resources.SynchronizedTargetProperties;
import com.gs.vd.eclipse.core.resources.TargetUtils;
import com.vd.cc.eclipse.plugin.config.tp.model.GeneratorNode;
import com.vd.cc.eclipse.plugin.config.tp.model.VirtualProjectNode;
import com.vd.cc.eclipse.plugin.server.ConnectionFactory;
import com.vd.communication.data.LoadResult;
import com.vd.communication.data.LoadResultList;
import com.vd.communication.data.TransformationResult;
import com.vd.communication.exception.TargetNotCachedException;
import com.vd.transformation.data.TargetInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceRuleFactory;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.MultiRule;
import org.eclipse.swt.widgets.Display;
import org.jenerateit.util.UriParser;

public class TargetListWorkerJob extends JenerateITWorkspaceJob {

	/**
	 * Server answer being applied; runInWorkspace uses one entry per target.
	 */
	private final LoadResultList loadResult;
	/**
	 * Receives targets, results and errors, and supplies the remote project and generator ids for
	 * every connector call.
	 */
	private final GeneratorNode generator;

	
/**
 * Inner class, so each properties object is bound to the worker that created it; a later run uses
 * getWorker to name the generator that already owns a file.
 */
public class SynchronizedTargetResult extends SynchronizedTargetProperties {
		
		public SynchronizedTargetResult(URI target, IFile targetFile, TargetInfo targetInfo) {
			super(target, targetFile, targetInfo);
		}
		
		public final TargetListWorkerJob getWorker() {
			return TargetListWorkerJob.this;
		}
		
	}
	
private abstract class TargetGenerationJobBase extends JenerateITWorkspaceJob {

		public TargetGenerationJobBase(String name, int priority, boolean user, ISchedulingRule rule) {
			super(name, priority,user, rule);
		}

		/**
		 * Returns null without calling the server when the file carries any blocking marker;
		 * otherwise returns the connector's result, which may still be set when a later step
		 * failed.
		 */
		protected final TransformationResult transform(SynchronizedTargetResult syncResult, IProgressMonitor monitor) throws CoreException {
			try {
				final SubMonitor subMonitor = SubMonitor.convert(monitor, syncResult.getTargetFile().getName(), 100);
			    TransformationResult result = null;

				
				// check if the resource is a file and carries no manual created, modified or duplicated marker
				if (syncResult.getTargetFile().getType() != IResource.FILE) {
					throw new CoreException(new Status(IStatus.ERROR, "com.vd.cc-eclipse-plugin", "The resource '" + syncResult.getTargetFile() + "' is not of type '" + IFile.class +"' -> can not transform it"));
				}
				// Subtypes are included and only the file itself is checked; any single
				// manual-created, modified or duplicated marker skips the transformation.
				if (
						syncResult.getTargetFile().findMarkers("com.vd.jenerateit-eclipse-core.manual_created_file", true, IResource.DEPTH_ZERO).length <= 0
						&&
						syncResult.getTargetFile().findMarkers("com.vd.jenerateit-eclipse-core.modified_file", true, IResource.DEPTH_ZERO).length <= 0
						&&
						syncResult.getTargetFile().findMarkers("com.vd.jenerateit-eclipse-core.duplicated_target_file", true, IResource.DEPTH_ZERO).length <= 0
				) {
					subMonitor.worked(10);
					
					TransformationErrorMarker.deleteMarker(syncResult.getTargetFile());
					
					subMonitor.worked(10);
					
					// send the current content only if the target is not one-off, not new and modified or its cache time has passed
					InputStream content = null;
					// Example: an existing, not one-off, unmodified file whose cache time is still
					// in the future sends null, and the server uses its cached copy.
					if (!syncResult.isOneOff() && !syncResult.isContentNew() && (syncResult.isContentModified() || syncResult.getCacheTime() < System.currentTimeMillis())) {
						content = FileUtils.getContent(syncResult.getTargetFile());
					}
					subMonitor.worked(10);
					// call cc connector transform method
					try {
						try {
							// If the server has no cached copy, it throws
							// TargetNotCachedException, and the call is repeated once with the
							// file content read now.
							result = ConnectionFactory.getConnector().transform(generator.getParent().getRemoteProject().getId(), generator.getRemoteGenerator().getId(), syncResult.getTarget(), syncResult.getRequestParams(), content);
						} catch (TargetNotCachedException e) {
							// send target content
							content = FileUtils.getContent(syncResult.getTargetFile());
							result = ConnectionFactory.getConnector().transform(generator.getParent().getRemoteProject().getId(), generator.getRemoteGenerator().getId(), syncResult.getTarget(), syncResult.getRequestParams(), content);
						}
						subMonitor.worked(40);
						// add result to end result
						generator.addResult(result);
						syncResult.setResponse(result);
						subMonitor.worked(10);
						
						// check the return state of transformation
						if (result.getError() > 0) {
							TransformationErrorMarker.createMarker(syncResult.getTargetFile(), Messages.TargetListWorkerJob_2);
						} else {
							final TargetInfo newInfo = result.getResponse().getTargetInfo();
							syncResult.setTargetInfo(newInfo);
							// Nothing is written unless writing is allowed and the state is
							// transformed; equal content just clears the modified flag.
							if (!syncResult.isDoNotWrite() && syncResult.isStateTransformed()) {
								if (syncResult.isContentEquals()) {
									syncResult.unmarkContentModified();
								} else {
									// write only if target is modified and if target have non ignored state
									IFile fileToWrite = syncResult.getTargetFile();
									// A one-off target that already has content is not
									// overwritten; the new content goes to the one-off path, which
									// gets its own generation resource and a copy of the
									// properties.
									if (syncResult.isOneOff() && !syncResult.isContentNew()) {
										// the modified content must be written in extra file
										fileToWrite = syncResult.getTargetFile().getProject().getFile(TargetUtils.getTargetOneOffPath(syncResult.getTargetFile().getProjectRelativePath()));
										ResourceUtils.createGenerationResultResource(fileToWrite, subMonitor.newChild(10));
										ResourceUtils.setGenerationProperties(fileToWrite, syncResult);
									}
									if (syncResult.isContentEmpty()) {
										// The resource watch is deactivated before each write in
										// this block, and the new and modified flags are cleared
										// after it.
										syncResult.deactivateResourceWatch();
										FileUtils.setContent(fileToWrite, new ByteArrayInputStream(new byte[0]), syncResult.isText());
										syncResult.unmarkContentModified();
										syncResult.unmarkContentNew();
									} else if (syncResult.isStateTransformed()) {
										syncResult.deactivateResourceWatch();
										// The new content is fetched from the connector in a
										// second call; it is not taken from the transformation
										// result.
										FileUtils.setContent(fileToWrite, ConnectionFactory.getConnector().getTargetContent(generator.getParent().getRemoteProject().getId(), generator.getRemoteGenerator().getId(), syncResult.getTarget()));
										syncResult.unmarkContentModified();
										syncResult.unmarkContentNew();
									} else {
										throw new RuntimeException("The transformation state is not written and not equals input -> something went wrong while get the new transformation content");
									}
								}
							}
						}
						subMonitor.setWorkRemaining(10);
						subMonitor.worked(10);
					} catch (Throwable t) {
						TransformationErrorMarker.createMarker(syncResult.getTargetFile(), t);
						generator.setError(t);
					}
				}
				return result;
			}catch (Throwable e) {
				throw new CoreException(new Status(IStatus.ERROR, "com.vd.cc-eclipse-plugin", "Error while work on transformation", e));
			}

		}

	}

	/**
	 * The job to transform one target only.
	 */
	public class TargetGenerationJob extends TargetGenerationJobBase {

		/**
		 * The single target this job transforms.
		 */
		private final SynchronizedTargetResult syncResult;

		public TargetGenerationJob(SynchronizedTargetResult syncResult) {
			// The rule covers marker and content changes of this file only; it lies inside the
			// worker's workspace-root rule, so these jobs wait until the worker has finished.
			super("Transform target", Job.SHORT, false, MultiRule.combine(factory.markerRule(syncResult.getTargetFile()), factory.modifyRule(syncResult.getTargetFile())));
			this.syncResult = syncResult;
		}

		@Override
		public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {

			// Transformation gets 80 of 100 units and the decorator refresh gets the remaining 20.
			final SubMonitor subMonitor = SubMonitor.convert(monitor, this.getName(), 100);
			try {
				// Cancellation is checked only before the transformation starts.
				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}
				// The returned result is not needed here, because transform already stored it on
				// the generator and on syncResult.
				transform(syncResult, subMonitor.newChild(80));
				subMonitor.setWorkRemaining(20);
				// Decorator refresh must run on the UI thread, so it is queued asynchronously.
				Display.getDefault().asyncExec(new Runnable() {

					@Override
					public void run() {
						JenerateITEclipseDecorator.refresh(new IResource[] {syncResult.getTargetFile()});
					}
				});
				subMonitor.worked(20);
			} finally {
				monitor.done();
			}
			return Status.OK_STATUS;

		}

	}

	
	/**
	 * Preference flag for marking and skipping existing files that are not marked as generated;
	 * defaults to true.
	 */
	private boolean manualCreatedFile = false;
	/**
	 * Preference flag for marking and skipping generated files whose content was modified;
	 * defaults to true.
	 */
	private boolean modifiedFile = false;
	/**
	 * Builds the per-file scheduling rules of the TargetGenerationJob instances.
	 */
	private final IResourceRuleFactory factory;

	public TargetListWorkerJob(LoadResultList result, GeneratorNode generator) {
		// Holding the workspace root blocks any other workspace job while the targets are mapped
		// to files.
		super("Synchronize Targets", Job.SHORT, false, ResourcesPlugin.getWorkspace().getRoot());
		factory = ResourcesPlugin.getWorkspace().getRuleFactory();
		this.generator = generator;
		this.loadResult = result;
		this.manualCreatedFile = Platform.getPreferencesService().getBoolean("com.vd.jenerateit-eclipse-core", JenerateITCorePreferencesConstantsI.SHOW_WARNING_MANUAL, true, null);
		this.modifiedFile = Platform.getPreferencesService().getBoolean("com.vd.jenerateit-eclipse-core", JenerateITCorePreferencesConstantsI.SHOW_WARNING_MODIFIED, true, null);
	}

	/**
	 * Returns the set with all synchronization results of the generator.
	 */
	public Set<SynchronizedTargetResult> getSynchronizationResults() {
		// The set is the generator's own collection, filled through addSynchronizationResult.
		return generator.getTargets();
	}

	
	/**
	 * 
	 * @return The {@link GeneratorNode} the targets are belongs to.
	 */
	public GeneratorNode getGenerator() {
		return this.generator;
	}
	
	/**
	 * Adds a target result to the synchronized target results.
	 * 
	 * @param result
	 */
	public boolean addSynchronizationResult(SynchronizedTargetResult result) {
		// Returns the generator's answer on whether the target was added.
		return generator.addTarget(result);
	}

	@Override
	public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {

		// Each load result takes five units; for example, four results give 20 units.
		final SubMonitor subMonitor = SubMonitor.convert(monitor, Messages.TargetListWorkerJob_0, loadResult.getResults().size() * 5);
		final List<IResource> resourcesToDecorate = new ArrayList<IResource>();
		try {
			for (LoadResult targetResult : this.loadResult.getResults()) {
				// A malformed reference ends the whole run through the URISyntaxException handler.
				URI targetRef = new URI(targetResult.getReference());
				
				if (subMonitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}
				IFile targetFile = null;
				// An unknown virtual project aborts the whole run instead of skipping the target.
				VirtualProjectNode vpn = generator.getVirtualProject(targetResult.getVirtualProject());
				if (vpn == null) {
					throw new CoreException(new Status(IStatus.ERROR, "com.vd.cc-eclipse-plugin", "Could not detect a virtual project '" + targetResult.getVirtualProject() + "'"));
				}
				// The load target is recorded even when the virtual project has no container, in
				// which case the target gets no file.
				vpn.addLoadTarget(targetResult);
				if (vpn.getContainer() == null) {
					continue;
				}
				// The path parsed from the reference is resolved relative to the virtual project's
				// container.
				targetFile = vpn.getContainer().getFile(URIUtil.toPath(new UriParser(targetRef).getTargetPath()));
				if (targetFile == null) {
					throw new CoreException(new Status(IStatus.ERROR, "com.vd.cc-eclipse-plugin", "Could not create an IFile for workspace file '" + targetRef + "'"));
				}
				subMonitor.worked(1);
				subMonitor.subTask(MessageFormat.format(Messages.TargetListWorkerJob_1, targetFile.getName()));
				TargetInfo ti = targetResult.getTargetInfo();
				boolean isNewFile = false;
				// A missing file is created and flagged as new, which later exempts it from the
				// manual and modified checks.
				if (!targetFile.exists()) {
					// create file and mark as generated
					ResourceUtils.createGenerationResultResource(targetFile, subMonitor.newChild(1));
					isNewFile = true;
				} else {
					// file exists -> delete markers and make it clean
					ModifiedFileMarker.deleteMarker(targetFile);
					ManualCreatedFileMarker.deleteMarker(targetFile);
					TransformationErrorMarker.deleteMarker(targetFile);
					DuplicatedTargetFileMarker.deleteMarker(targetFile);
					subMonitor.worked(1);
				}
				
				// read target properties
				SynchronizedTargetResult stp = (SynchronizedTargetResult) ResourceUtils.getGenerationProperties(targetFile);
				if (stp == null) {
					// no properties found 
					stp = new SynchronizedTargetResult(targetRef, targetFile, ti);
					ResourceUtils.setGenerationProperties(targetFile, stp);
				} else if (!stp.getTarget().equals(targetRef)) {
					// file properties belong to a different target -> found duplicated target
					DuplicatedTargetFileMarker.createMarker(targetFile, stp.getWorker().generator.getName(), generator.getName());
					continue;
				} else {
					// reset properties and save new info
					stp.clear();
					stp.setTarget(targetRef);
					stp.setTargetInfo(ti);
				}
				// add synchronized target to result list
				addSynchronizationResult(stp);
				subMonitor.worked(1);
				if (subMonitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}

				// Example: with the manual preference off, an unmarked existing file falls through
				// to the modified check and, if unmodified, is marked as generated.
				if (isNewFile) {
					//set the content to new
					stp.markContentNew();
				} else if (!ResourceUtils.isResourceGenerated(targetFile) && this.manualCreatedFile) {
					// target exists but is not marked as a generated one -> set error marker
					ManualCreatedFileMarker.createMarker(targetFile);
					continue;
				} else if (stp.isContentModified() && this.modifiedFile) {
					// target exists, marked as a generated one but is modified -> error
					ModifiedFileMarker.createMarker(targetFile);
					continue;
				} else {
					//no marker for already existed target file which 
					//marked as generated and with unchanged content
					ResourceUtils.markGenerationResource(targetFile);
				}
				// Out-of-sync files are refreshed so that the job works on the file content as it
				// is on disk.
				if (!targetFile.isSynchronized(IResource.DEPTH_ZERO)) {
					targetFile.refreshLocal(IResource.DEPTH_ZERO, null);
				}
				subMonitor.worked(1);
				// Each accepted target gets its own job, and its file is queued for decorator
				// refresh.
				final TargetGenerationJob tgj = new TargetGenerationJob(stp); 
				tgj.schedule();
				resourcesToDecorate.add(stp.getTargetFile());
				subMonitor.worked(1);
			}
		} catch (URISyntaxException e) {
			// Errors are stored on the generator before being rethrown; targets whose jobs were
			// already scheduled still run.
			generator.setError(e);
			throw new CoreException(new Status(IStatus.ERROR, "com.vd.cc-eclipse-plugin", "Error whilre read target load result from Server", e));
		} catch (Throwable t) {
			generator.setError(t);
			throw new CoreException(new Status(IStatus.ERROR, "com.vd.cc-eclipse-plugin", "Error whilre read target load result from Server", t));
		} finally {
			// Runs on success, cancellation or error, and refreshes the decorators of the files
			// queued so far.
			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					JenerateITEclipseDecorator.refresh(resourcesToDecorate.toArray(new IResource[resourcesToDecorate.size()]));
				}
			});
		}
		return Status.OK_STATUS;
	}

}
