/*
 * Checks the dialogs the plug-in opens: the messages dialog of a generator node, the property page
 * of a generated file, the context help and the project selection dialog. runWith prepares a model
 * file and an output folder and runs the generator, so later checks have messages and targets to
 * inspect. texts flattens a shell's widget tree into a list of visible strings. answerErrorDialog
 * fills that list from inside the answer callback while the messages dialog is open, and adds the
 * shell's bounds as the last entry.
 */
package com.vd.cc.eclipse.plugin.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.vd.cc.eclipse.plugin.config.tp.model.GeneratorNode;
import com.vd.cc.eclipse.plugin.config.tp.model.VirtualProjectNode;
import com.vd.cc.eclipse.plugin.dialog.CloudConnectorErrorDialog;
import com.vd.cc.eclipse.plugin.util.ProjectSelectionDialog;
import com.vd.cc.eclipse.plugin.util.ResourceLabelProvider;
import com.vd.communication.exception.CloudConnectorException;
import com.vd.communication.exception.DataNotAvailableException;
import com.vd.communication.exception.PaymentException;
import com.vd.communication.exception.TermsAndConditionException;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.help.HelpSystem;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.ScrolledFormText;
import org.eclipse.ui.forms.widgets.ToggleHyperlink;
import org.junit.jupiter.api.Test;

/** The messages dialog, the target property page, the context help and the classes for callers. */
public class DialogTest extends ViewTestBase {

	/**
	 * The run works from the model text, so tests put lines such as "ERROR: no name" into it and
	 * then look for the matching messages. The empty /shop/.keep creates the project "shop" that
	 * "Bean sources" is mapped to. The label wait makes sure the added model file has reached the
	 * view before Run is chosen.
	 */
	private GeneratorNode runWith(String model) throws Exception {
		IFile file = file("/models/shop.vdm", model);
		file("/shop/.keep", "");
		GeneratorNode generator = (GeneratorNode) item("Webshop", "Java beans").getData();
		generator.getModelNode().addModelFiles(List.of(file));
		((VirtualProjectNode) item("Webshop", "Java beans", "Bean sources").getData()).setContainer(ResourcesPlugin.getWorkspace().getRoot().getProject("shop"));
		waitUntil(() -> item("Webshop", "Java beans").getText().equals("Java beans (one model file)"));
		select("Webshop", "Java beans");
		menu("Run");
		waitForJobs();
		return generator;
	}

	/** @return the texts of the controls below the parent, texts of expanded message sections as their HTML */
	private static List<String> texts(Control control, boolean expand) throws Exception {
		// Entries come depth first: a control's own text before its children's, so a section
		// heading precedes the messages below it.
		List<String> texts = new ArrayList<>();
		// Enter on a section's toggle is sent before the children are read, so the content it
		// reveals is part of the result.
		if (expand && control instanceof ToggleHyperlink) {
			Event enter = new Event();
			enter.character = SWT.CR;
			control.notifyListeners(SWT.KeyDown, enter);
		}
		if (control instanceof ScrolledFormText) {
			// ScrolledFormText keeps its markup in a private field named "text", which is read by
			// reflection; String.valueOf turns an unset field into "null".
			Field text = ScrolledFormText.class.getDeclaredField("text");
			text.setAccessible(true);
			texts.add(String.valueOf(text.get(control)));
		}
		// Controls of any other kind add an empty string, which removeIf drops again.
		texts.add(control instanceof Label ? ((Label) control).getText() : control instanceof Text ? ((Text) control).getText()
				: control instanceof ExpandableComposite ? ((ExpandableComposite) control).getText() : "");
		if (control instanceof Table) {
			Arrays.stream(((Table) control).getItems()).forEach(item -> texts.add(item.getText()));
		}
		if (control instanceof org.eclipse.swt.widgets.List) {
			texts.addAll(Arrays.asList(((org.eclipse.swt.widgets.List) control).getItems()));
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				texts.addAll(texts(child, expand));
			}
		}
		texts.removeIf(String::isEmpty);
		return texts;
	}

	/** @return the texts of the next messages dialog, which is moved to the bounds (if any) and closed */
	private static List<String> answerErrorDialog(boolean expand, Rectangle bounds) {
		List<String> texts = new ArrayList<>();
		// The list stays empty until the next messages dialog opens and the callback runs, so
		// callers open the dialog only after this returns. The checked exception of texts is
		// rethrown as an AssertionError because the callback cannot throw it.
		answer(CloudConnectorErrorDialog.class, shell -> {
			try {
				texts.addAll(texts(shell, expand));
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			// The bounds are recorded before the shell is moved, so the last entry is where the
			// dialog opened; reopensTheDialogWhereItWasClosed compares that entry with the bounds
			// set on the dialog before.
			texts.add(shell.getBounds().toString());
			if (bounds != null) {
				shell.setBounds(bounds);
			}
		});
		return texts;
	}

	private List<String> openErrorDialog(GeneratorNode generator, Rectangle bounds) {
		List<String> texts = answerErrorDialog(false, bounds);
		CloudConnectorErrorDialog.openErrorDialog(this.view.getSite().getShell(), generator);
		return texts;
	}

	@Test
	public void showsTheMessagesOfARun() throws Exception {
		runWith("class Shop\nINFO: read\nWARNING: no id\nERROR: no name\n");
		List<String> texts = answerErrorDialog(true, null);
		menu("Show Messages");
		// The whole list is searched as one string, so a message also counts when it sits inside a
		// longer HTML text. Each message carries its model file in parentheses, for example "no
		// name (/models/shop.vdm)".
		String all = texts.toString();
		for (String expected : new String[] { "The last run left these messages.", "Errors", "Warnings", "Infos", "no name (/models/shop.vdm)",
				"no id (/models/shop.vdm)", "read (/models/shop.vdm)" }) {
			assertEquals(true, all.contains(expected), expected + " in " + all);
		}
	}

	@Test
	public void namesTheErrorOfTheNode() throws Exception {
		GeneratorNode generator = (GeneratorNode) item("Webshop", "Java beans").getData();
		// The LinkedHashMap fixes the order in which the errors are tried, and each one replaces
		// the previous error on the same node.
		Map<Throwable, String> messages = new LinkedHashMap<>();
		// An IOException and an unknown exception get their message on a new line after a fixed
		// lead text, which is why System.lineSeparator() is part of the expected string.
		messages.put(new IOException("refused"), "The generation server could not be reached:" + System.lineSeparator() + "refused");
		messages.put(new SecurityException(), "The generation server refused the access.");
		messages.put(new PaymentException("unpaid"), "This needs a paid plan of Virtual Developer.");
		messages.put(new TermsAndConditionException("not accepted"), "Accept the terms and conditions of Virtual Developer first.");
		messages.put(new CloudConnectorException("no such generator", "E-17", 0, 0, 1), "The generation server reported an error: no such generator");
		messages.put(new DataNotAvailableException("gone"), "The data is no longer available on the generation server.");
		messages.put(new IllegalStateException("broken"), "An error occurred:" + System.lineSeparator() + "broken");
		for (Map.Entry<Throwable, String> error : messages.entrySet()) {
			generator.setError(error.getKey());
			List<String> texts = openErrorDialog(generator, null);
			assertEquals(true, texts.contains(error.getValue()), error.getValue() + " in " + texts);
			// An error id section is expected only for a CloudConnectorException that is neither
			// PaymentException nor TermsAndConditionException. The "E-17" case shows one, while
			// DataNotAvailableException, which extends Exception directly, does not.
			assertEquals(error.getKey() instanceof CloudConnectorException && !(error.getKey() instanceof PaymentException)
					&& !(error.getKey() instanceof TermsAndConditionException), texts.contains("Error id"), "error id section in " + texts);
		}
	}

	@Test
	public void namesTheErrorOfAFailedRun() throws Exception {
		GeneratorNode generator = runWith("class Shop\n");
		// After the settings are rewritten to name only project 2, the second Run is expected to
		// end with an error naming project 1.
		writeSettings("project 2 Payroll\n");
		menu("Run");
		waitForJobs();
		String expected = "The generation server reported an error: The server has no project 1";
		assertEquals(true, openErrorDialog(generator, null).contains(expected), expected);
	}

	@Test
	public void reopensTheDialogWhereItWasClosed() throws Exception {
		GeneratorNode generator = (GeneratorNode) item("Webshop", "Java beans").getData();
		// The first dialog is moved to x 40, y 50 with size 900 by 600 and closed, and the second
		// must then open at those bounds, the last entry of its texts.
		Rectangle bounds = new Rectangle(40, 50, 900, 600);
		openErrorDialog(generator, bounds);
		List<String> texts = openErrorDialog(generator, null);
		assertEquals(bounds.toString(), texts.get(texts.size() - 1));
	}

	@Test
	public void showsTheTargetsProperties() throws Exception {
		runWith("class Shop\nAREA: methods\nWARNING: no id\n");
		// The target is looked up in the project "shop", which runWith mapped to "Bean sources".
		IFile target = ResourcesPlugin.getWorkspace().getRoot().getFile(IPath.fromPortableString("/shop/shop.txt"));
		List<String> texts = properties(target);
		for (String expected : new String[] { "Generated", "Webshop", "Java beans", "Generated from /models/shop.vdm", "1", "0", "shop.txt", "/shop" }) {
			assertEquals(true, texts.contains(expected), expected + " in " + texts);
		}
		// A file the run did not write gets the page's not-generated notice instead.
		assertEquals(true, properties(file("/shop/other.txt", "")).contains("This file was not generated by the Cloud Connector."));
	}

	private static List<String> properties(IFile file) throws Exception {
		PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(page().getWorkbenchWindow().getShell(), file,
				"com.vd.cc.eclipse.plugin.property.TargetPropertyPage", null, null);
		// Without blocking, open returns at once so the dialog's widgets can be read. close sits
		// in finally so that a failing read does not leave the dialog open.
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			return texts(dialog.getShell(), false);
		} finally {
			dialog.close();
		}
	}

	@Test
	public void hasContextHelp() {
		for (String id : new String[] { "project_overview", "run", "refresh", "reset" }) {
			// Each of the four help context ids carries the prefix "com.vd.cc-eclipse-plugin." and
			// must have text.
			assertNotNull(HelpSystem.getContext("com.vd.cc-eclipse-plugin." + id).getText(), id);
		}
	}

	@Test
	public void selectsAProject() throws Exception {
		IProject alpha = file("/alpha/.keep", "").getProject();
		IProject beta = file("/beta/.keep", "").getProject();
		ProjectSelectionDialog dialog = new ProjectSelectionDialog(page().getWorkbenchWindow().getShell(), new IProject[] { alpha, beta }, beta);
		dialog.setBlockOnOpen(false);
		dialog.open();
		Table table = (Table) find(dialog.getShell(), Table.class::isInstance);
		// beta, passed as the initial choice, comes up selected.
		assertEquals("beta", table.getSelection()[0].getText());
		// In SWT, setSelection on its own fires no selection event, so the event is sent by hand
		// for the dialog to take row 0, alpha.
		table.setSelection(0);
		table.notifyListeners(SWT.Selection, new Event());
		((Button) find(dialog.getShell(), c -> c instanceof Button && "OK".equals(((Button) c).getText()))).notifyListeners(SWT.Selection, new Event());
		assertEquals(alpha, dialog.getProject());
		// The label provider shows a project by its name alone.
		assertEquals("alpha", new ResourceLabelProvider().getText(alpha));
	}
}
