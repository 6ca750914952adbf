/*
 * Builds a read-only property page that describes a generated file. createContents adapts the
 * selected element to a resource, reads its SynchronizedTargetResult from the generation
 * properties and stacks five sections with a separator after each. Each section is a two-column
 * grid of caption and value built by createDefaultComposite. The sections show the status, model
 * and transformer names; info, warning and error messages fetched from the server connector; the
 * generation start time; developer-area counts; and the file name and folder. Without a resource
 * or generation properties, a single warning label replaces the sections.
 */
package com.vd.cc.eclipse.plugin.property;

import com.gs.vd.eclipse.core.resources.ResourceUtils;
import com.gs.vd.eclipse.core.resources.SynchronizedTargetProperties;
import com.gs.vd.eclipse.core.target.TargetStatusLabelProvider;
import com.vd.cc.eclipse.plugin.Activator;
import com.vd.cc.eclipse.plugin.config.tp.model.GeneratorNode;
import com.vd.cc.eclipse.plugin.config.tp.model.ProjectNode;
import com.vd.cc.eclipse.plugin.job.TargetListWorkerJob.SynchronizedTargetResult;
import com.vd.cc.eclipse.plugin.server.ConnectionFactory;
import com.vd.communication.exception.DataNotAvailableException;
import com.vd.transformation.data.TargetInfo;

import java.text.MessageFormat;
import java.util.Arrays;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PropertyPage;

public class TargetPropertyPage extends PropertyPage {

	public static final String ID = TargetPropertyPage.class.getName();
	/**
	 * Width in average characters used as the width hint for value texts and lists;
	 * convertWidthInCharsToPixels scales it by the dialog font, so the pixel width follows the
	 * font.
	 */
	private static final int MAX_HORIZONTAL_CHAR_WIDTH = 80;

	/**
	 * Fills one grid with three caption/value rows; each value is a read-only Text, which allows
	 * selecting but not editing, and widthHint with grabExcessHorizontalSpace lets it stretch
	 * across the page.
	 */
	private void addNamingSection(Composite parent, SynchronizedTargetResult stp) {

		Composite composite = createDefaultComposite(parent);
		
		/*
		 * target type label
		 */
		Label l = new Label(composite, SWT.NONE);
		l.setText(Messages.TargetPropertyPage_2);
		GridData gd = new GridData();
		// Top alignment keeps the caption level with the first line of its value when the value
		// row is taller.
		gd.verticalAlignment = SWT.TOP;
		l.setLayoutData(gd);
		/*
		 * target type
		 */
		Text t = new Text(composite, SWT.READ_ONLY | SWT.LEFT);
		t.setText(new TargetStatusLabelProvider().getText(stp));
		gd = new GridData();
		gd.widthHint = convertWidthInCharsToPixels(MAX_HORIZONTAL_CHAR_WIDTH);
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		t.setLayoutData(gd);
		/*
		 * model label
		 */
		l = new Label(composite, SWT.NONE);
		l.setText(Messages.TargetPropertyPage_26);
		gd = new GridData();
		gd.verticalAlignment = SWT.TOP;
		l.setLayoutData(gd);
		/*
		 * model
		 */
		t = new Text(composite, SWT.READ_ONLY | SWT.LEFT);
		// The model name is the name of the root project node above the worker's generator.
		t.setText(ProjectNode.getRootNode(stp.getWorker().getGenerator()).getName());
		gd = new GridData();
		gd.widthHint = convertWidthInCharsToPixels(MAX_HORIZONTAL_CHAR_WIDTH);
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		t.setLayoutData(gd);
		/*
		 * transformer label
		 */
		l = new Label(composite, SWT.NONE);
		l.setText(Messages.TargetPropertyPage_3);
		gd = new GridData();
		gd.verticalAlignment = SWT.TOP;
		l.setLayoutData(gd);
		/*
		 * transformer
		 */
		t = new Text(composite, SWT.READ_ONLY | SWT.LEFT);
		// The transformer row shows the generator itself, while the model row above shows its root
		// node.
		t.setText(stp.getWorker().getGenerator().getName());
		gd = new GridData();
		gd.widthHint = convertWidthInCharsToPixels(MAX_HORIZONTAL_CHAR_WIDTH);
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		t.setLayoutData(gd);
	}

	/**
	 * Adds three captioned lists for infos, warnings and errors, each filled by its own server
	 * call with the generator's parent id, the generator id and the target. A failed call replaces
	 * only that list's content with a one-line message, so the other lists can still show server
	 * data.
	 */
	private void addInformationSection(Composite parent, SynchronizedTargetResult stp) {
		Composite composite = createDefaultComposite(parent);
		try {
			/*
			 * infos label
			 */
			Label l = new Label(composite, SWT.NONE);
			l.setText(Messages.TargetPropertyPage_6);
			GridData gd = new GridData();
			gd.verticalAlignment = SWT.TOP;
			l.setLayoutData(gd);
			/*
			 * infos list
			 */
			List list = new List(composite, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
			// Disabled, so the list only shows messages and takes no selection.
			list.setEnabled(false);
			gd = new GridData();
			// Five rows tall: with an item height of 16 pixels the hint is 80 pixels, and longer
			// message lists scroll.
			gd.heightHint = list.getItemHeight() * 5;
			gd.widthHint = convertWidthInCharsToPixels(MAX_HORIZONTAL_CHAR_WIDTH);
			gd.verticalAlignment = SWT.TOP;
			gd.grabExcessHorizontalSpace = true;
			gd.horizontalAlignment = GridData.FILL;
			list.setLayoutData(gd);
			
			// Reused for all three lists; each try block below assigns it before it is read.
			java.util.List<String> messages = null;
			try {
				messages = ConnectionFactory.getConnector().getInfos(stp.getWorker().getGenerator().getParent().getId(), stp.getWorker().getGenerator().getId(), stp.getTarget()).getMessages();
			}
			catch (DataNotAvailableException dnae) {
				// Missing server data gives the gone message; the general Exception catch must
				// stay after this one, and it turns any other failure into the server error
				// message.
				messages = Arrays.asList(GeneratorNode.MESSAGE_ERROR_GONE);
			}
			catch (Exception e) {
				messages = Arrays.asList(GeneratorNode.MESSAGE_ERROR_SERVER);
			}
			// setItems takes an array, so the message list is copied into one of exactly its size.
			list.setItems(messages.toArray(new String[messages.size()]));
			/*
			 * warning label
			 */
			l = new Label(composite, SWT.NONE);
			l.setText(Messages.TargetPropertyPage_27);
			gd = new GridData();
			gd.verticalAlignment = SWT.TOP;
			l.setLayoutData(gd);
			/*
			 * warning list
			 */
			list = new List(composite, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
			list.setEnabled(false);
			gd = new GridData();
			gd.heightHint = list.getItemHeight() * 5;
			gd.widthHint = convertWidthInCharsToPixels(MAX_HORIZONTAL_CHAR_WIDTH);
			gd.verticalAlignment = SWT.TOP;
			gd.grabExcessHorizontalSpace = true;
			gd.horizontalAlignment = GridData.FILL;
			list.setLayoutData(gd);
			
			try {
				// Same request as for the infos, but for warnings, with the same fallback
				// messages.
				messages = ConnectionFactory.getConnector().getWarnings(stp.getWorker().getGenerator().getParent().getId(), stp.getWorker().getGenerator().getId(), stp.getTarget()).getMessages();
			}
			catch (DataNotAvailableException dnae) {
				messages = Arrays.asList(GeneratorNode.MESSAGE_ERROR_GONE);
			}
			catch (Exception e) {
				messages = Arrays.asList(GeneratorNode.MESSAGE_ERROR_SERVER);
			}
			list.setItems(messages.toArray(new String[messages.size()]));
			/*
			 * error label
			 */
			l = new Label(composite, SWT.NONE);
			l.setText(Messages.TargetPropertyPage_7);
			gd = new GridData();
			gd.verticalAlignment = SWT.TOP;
			l.setLayoutData(gd);
			/*
			 * error list
			 */
			list = new List(composite, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
			list.setEnabled(false);
			gd = new GridData();
			gd.heightHint = list.getItemHeight() * 5;
			gd.widthHint = convertWidthInCharsToPixels(MAX_HORIZONTAL_CHAR_WIDTH);
			gd.verticalAlignment = SWT.TOP;
			gd.grabExcessHorizontalSpace = true;
			gd.horizontalAlignment = GridData.FILL;
			list.setLayoutData(gd);
			
			try {
				messages = ConnectionFactory.getConnector().getErrors(stp.getWorker().getGenerator().getParent().getId(), stp.getWorker().getGenerator().getId(), stp.getTarget()).getMessages();
			}
			catch (DataNotAvailableException dnae) {
				messages = Arrays.asList(GeneratorNode.MESSAGE_ERROR_GONE);
			}
			catch (Exception e) {
				messages = Arrays.asList(GeneratorNode.MESSAGE_ERROR_SERVER);
			}
			list.setItems(messages.toArray(new String[messages.size()]));
		}
		catch (Throwable t) {
			// Logs whatever escapes the per-list catches, such as a failure while creating widgets
			// or an Error; widgets already added stay on the page.
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "com.vd.cc-eclipse-plugin", "Error while read server data", t));
		}
	}

	/**
	 * Shows when generation of the target started; createContents passes its
	 * SynchronizedTargetResult here as the properties object.
	 */
	private void addTimingSection(Composite parent, SynchronizedTargetProperties stp) {
		Composite composite = createDefaultComposite(parent);
		TargetInfo ti = stp.getTargetInfo();
		/*
		 * timing label
		 */
		Label l = new Label(composite, SWT.NONE);
		l.setText(Messages.TargetPropertyPage_8);
		GridData gd = new GridData();
		gd.verticalAlignment = SWT.TOP;
		l.setLayoutData(gd);
		/*
		 * timing content
		 */
		l = new Label(composite, SWT.NONE);
		// The start value is converted to a Date and printed as a medium date followed by a long
		// time in the default locale; a null start shows the TargetPropertyPage_9 text instead.
		l.setText(ti.getStart() != null ? MessageFormat.format("{0,date,medium} {0,time,long}",
				ti.getStart().toGregorianCalendar().getTime()) : Messages.TargetPropertyPage_9);
	}

	/**
	 * Two caption/value rows showing the developer-area count and the modified developer-area
	 * value of the target info as plain integers.
	 */
	private void addLockedAreaSection(Composite parent, TargetInfo ti) {
		Composite composite = createDefaultComposite(parent);
		
		Label l = new Label(composite, SWT.NONE);
		l.setText(Messages.TargetPropertyPage_13);
		GridData gd = new GridData();
		gd.verticalAlignment = SWT.TOP;
		l.setLayoutData(gd);
		
		l = new Label(composite, SWT.NONE);
		// intValue unboxes the count; a null count throws, and createContents then logs the error
		// and keeps the sections already built.
		l.setText(Integer.toString(ti.getDeveloperAreaCount().intValue()));

		l = new Label(composite, SWT.NONE);
		l.setText(Messages.TargetPropertyPage_14);
		gd = new GridData();
		gd.verticalAlignment = SWT.TOP;
		l.setLayoutData(gd);
		
		l = new Label(composite, SWT.NONE);
		l.setText(Integer.toString(ti.getDeveloperAreaModified().intValue()));
	}

	/**
	 * Shows the target file's name and the workspace path of the folder that holds it.
	 */
	private void addFileInfoSection(Composite parent, SynchronizedTargetProperties stp) {
		Composite composite = createDefaultComposite(parent);
		/*
		 * file location
		 */
		Label l = new Label(composite, SWT.NONE);
		l.setText(Messages.TargetPropertyPage_15);
		GridData gd = new GridData();
		gd.verticalAlignment = SWT.TOP;
		l.setLayoutData(gd);
		l = new Label(composite, SWT.NONE);
		l.setText(stp.getTargetFile().getName());
		/*
		 * directory location
		 */
		l = new Label(composite, SWT.NONE);
		l.setText(Messages.TargetPropertyPage_16);
		gd = new GridData();
		gd.verticalAlignment = SWT.TOP;
		l.setLayoutData(gd);
		l = new Label(composite, SWT.NONE);
		// getFullPath is workspace-relative, for example /proj/src for a file directly in that
		// folder.
		l.setText(stp.getTargetFile().getParent().getFullPath().toString());
	}

	/**
	 * Outer one-column grid, so sections and separators stack vertically.
	 */
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NULL);

		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.horizontalSpacing = 4;
		layout.verticalSpacing = 4;
		composite.setLayout(layout);

		try {
			IAdaptable element = getElement();
			// The page element may be any adaptable selection; sections are shown only when it
			// adapts to a workspace resource.
			IResource res = element.getAdapter(IResource.class);
			if (res != null) {
				// The cast requires the resource's generation properties to be a
				// SynchronizedTargetResult; any other type throws ClassCastException, which the
				// catch below logs, leaving an empty page.
				SynchronizedTargetResult result = (SynchronizedTargetResult) ResourceUtils.getGenerationProperties(res);
				if (result != null) {
					/*
					 * get the target info
					 */
					TargetInfo ti = result.getTargetInfo();
					/*
					 * add the controls
					 */
					addNamingSection(composite, result);
					// A separator follows every section, the last one included.
					addSeparator(composite);
					addInformationSection(composite, result);
					addSeparator(composite);
					addTimingSection(composite, result);
					addSeparator(composite);
					addLockedAreaSection(composite, ti);
					addSeparator(composite);
					addFileInfoSection(composite, result);
					addSeparator(composite);
				}
				else {
					Label warningLabel = new Label(composite, SWT.NONE);
					warningLabel.setText(Messages.TargetPropertyPage_17);
				}
			}
			else {
				Label warningLabel = new Label(composite, SWT.NONE);
				warningLabel.setText("Internal Error: Can not adapt to IResource");
			}
		}
		catch (Exception ce) {
			// Any exception while building is logged and the composite is returned as built so
			// far, so the dialog still opens.
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "com.vd.cc-eclipse-plugin", "Error while create TargetPropertyPage", ce));
		}
		return composite;
	}

	/**
	 * Two columns pair each caption with its value; FILL alignment lets the section fill its cell
	 * in the outer grid.
	 */
	private Composite createDefaultComposite(Composite parent) {
		Composite composite = new Composite(parent, SWT.NULL);

		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		composite.setLayout(layout);
		GridData data = new GridData();
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.FILL;
		composite.setLayoutData(data);
		return composite;
	}

	/**
	 * A horizontal line that grabs the full width of the one-column outer grid.
	 */
	private void addSeparator(Composite parent) {
		Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		separator.setLayoutData(gridData);
	}
}
