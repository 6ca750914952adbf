package com.vd.cc.eclipse.plugin.tests;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gs.vd.eclipse.core.job.JenerateITJobI;
import com.vd.cc.eclipse.plugin.Activator;
import com.vd.cc.eclipse.plugin.config.tp.ProjectConfigurationView;
import com.vd.cc.eclipse.plugin.config.tp.model.ProjectNode;
import com.vd.cc.eclipse.plugin.server.ConnectionFactory;
import com.vd.cc.standin.StandInCloudConnector;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Opens the view on the stand-in server's projects of {@link #SETTINGS} and drives it as a user does:
 * through its tree (found by its SWTBot key), its context menu and its view menu.
 */
public abstract class ViewTestBase {

	protected static final String VIEW_ID = "com.vd.cc.eclipse.plugin.config.tp.ProjectConfigurationView";
	protected static final String SETTINGS = "project 1 Webshop\ngenerator 11 Java beans\nvirtualproject 111 Bean sources\n"
			+ "virtualproject 112 Bean tests\ngenerator 12 Documentation\nvirtualproject 121 Manual\n"
			+ "project 2 Payroll\ngenerator 21 Reports\nvirtualproject 211 Report files\n";

	protected Path settings;
	protected ProjectConfigurationView view;
	protected Tree tree;

	@BeforeEach
	public void openView() throws Exception {
		// A new file for each test, so each test starts from SETTINGS and can rewrite them.
		this.settings = Files.createTempFile("standin", ".txt");
		// Set before the view opens, so the connector finds the file when the projects are loaded.
		System.setProperty(StandInCloudConnector.SETTINGS, this.settings.toString());
		writeSettings(SETTINGS);
		this.view = (ProjectConfigurationView) page().showView(VIEW_ID);
		this.tree = (Tree) find(this.view.getSite().getShell(), "treeViewer");
		// Waits for both projects and for the loading jobs to end, so every test starts on a
		// loaded tree.
		waitUntil(() -> this.tree.getItemCount() == 2 && Job.getJobManager().find(JenerateITJobI.JOB_FAMILY).length == 0);
	}

	@AfterEach
	public void closeView() throws Exception {
		// Removes what a test made, so the next test starts from SETTINGS alone: editors, view,
		// nodes, workspace projects and the connector's data.
		page().closeAllEditors(false);
		page().hideView(this.view);
		for (ProjectNode project : Activator.getDefault().getProjects()) {
			Activator.getDefault().removeProject(project);
		}
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			project.delete(true, true, null);
		}
		ConnectionFactory.getConnector().reset();
		Files.delete(this.settings);
	}

	protected void writeSettings(String text) throws Exception {
		Files.writeString(this.settings, text);
	}

	protected static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** @return the control below the parent with the SWTBot key */
	protected static Control find(Composite parent, String key) {
		// The data key under which SWTBot looks up widgets.
		return find(parent, control -> key.equals(control.getData("org.eclipse.swtbot.widget.key")));
	}

	/** @return the first control below the parent that the test accepts */
	protected static Control find(Composite parent, Predicate<Control> test) {
		for (Control child : parent.getChildren()) {
			// The first match in depth-first order wins, and a match's own children are not
			// searched.
			Control found = test.test(child) ? child : child instanceof Composite ? find((Composite) child, test) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Processes UI events until the condition holds; fails after 20 s. */
	protected static void waitUntil(BooleanSupplier condition) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			// When no event is pending, a 20 ms timer wakes sleep, so the condition is checked
			// again while jobs run off the UI thread.
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> { });
				display.sleep();
			}
		}
		// After the condition holds, pending events are processed, such as results the jobs posted
		// to the UI thread.
		while (display.readAndDispatch()) {
			// flush
		}
	}

	/** Waits until the plug-in's jobs are done and the view has shown their results. */
	protected static void waitForJobs() {
		// Waits only for jobs of JOB_FAMILY.
		waitUntil(() -> Job.getJobManager().find(JenerateITJobI.JOB_FAMILY).length == 0);
	}

	/** @return the view's tree item at the path of labels (each label's start) */
	protected TreeItem item(String... path) {
		return item(this.tree, path);
	}

	/** @return the tree item at the path of labels (each label's start), expanding the items on the way */
	protected static TreeItem item(Tree tree, String... path) {
		TreeItem[] items = tree.getItems();
		TreeItem item = null;
		for (String label : path) {
			// The first item whose text starts with the label wins, so "Java beans" matches "Java
			// beans (one model file)".
			item = null;
			for (TreeItem candidate : items) {
				item = item == null && candidate.getText().startsWith(label) ? candidate : item;
			}
			assertNotNull(item, "no tree item " + label);
			// The Expand event lets the tree's listeners fill the children before getItems reads
			// them.
			tree.notifyListeners(SWT.Expand, event(item));
			item.setExpanded(true);
			items = item.getItems();
		}
		return item;
	}

	/** Answers the next dialog of the type: the handler works on its shell, then its OK button is pressed. */
	protected static void answer(Class<?> dialogType, Consumer<Shell> handler) {
		Display display = Display.getCurrent();
		// The dialog's caller blocks until it closes, so the answer is scheduled first and checks
		// every 100 ms until a dialog of the type is open.
		display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				for (Shell shell : display.getShells()) {
					// A JFace window keeps itself as its shell's data.
					if (dialogType.isInstance(shell.getData())) {
						handler.accept(shell);
						((Button) find(shell, b -> b instanceof Button && "OK".equals(((Button) b).getText()))).notifyListeners(SWT.Selection, new Event());
						return;
					}
				}
				display.timerExec(100, this);
			}
		});
	}

	/** Selects the tree item at the path as a click does. */
	protected static TreeItem select(Tree tree, String... path) {
		TreeItem item = item(tree, path);
		tree.setSelection(item);
		tree.notifyListeners(SWT.Selection, event(item));
		return item;
	}

	/** Selects the view's tree item at the path as a click does. */
	protected TreeItem select(String... path) {
		return select(this.tree, path);
	}

	private static Event event(TreeItem item) {
		Event event = new Event();
		event.item = item;
		return event;
	}

	/** @return the context menu's item with the label, the menu shown as a right click shows it */
	protected MenuItem menuItem(String label) {
		Menu menu = this.tree.getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		menu.notifyListeners(SWT.Hide, new Event());
		for (MenuItem item : menu.getItems()) {
			if (item.getText().replace("&", "").startsWith(label)) {
				return item;
			}
		}
		throw new AssertionError("no menu item " + label);
	}

	/** Runs the context menu's item with the label, which must be enabled. */
	protected void menu(String label) {
		MenuItem item = menuItem(label);
		assertTrue(item.isEnabled(), label + " is disabled");
		item.notifyListeners(SWT.Selection, new Event());
	}

	/** @return the action of the view menu with the label */
	protected IAction viewMenu(String label) {
		for (IContributionItem item : this.view.getViewSite().getActionBars().getMenuManager().getItems()) {
			if (item instanceof ActionContributionItem && ((ActionContributionItem) item).getAction().getText().equals(label)) {
				return ((ActionContributionItem) item).getAction();
			}
		}
		throw new AssertionError("no view menu item " + label);
	}

	/** @return the file, made with its folders and content in a new or existing workspace project */
	protected static IFile file(String path, String content) throws Exception {
		// The first path segment names the project, e.g. "models" for "/models/shop.vdm".
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(path.split("/")[1]);
		if (!project.exists()) {
			project.create(null);
			project.open(null);
		}
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(IPath.fromPortableString(path));
		mkdirs(file.getParent());
		// Fails if the file already exists.
		file.create(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), true, null);
		return file;
	}

	/**
	 * Creates missing parents top-down. The project itself is created by file, so only folders
	 * reach the cast.
	 */
	private static void mkdirs(IContainer container) throws Exception {
		if (!container.exists()) {
			mkdirs(container.getParent());
			((IFolder) container).create(true, true, null);
		}
	}
}
