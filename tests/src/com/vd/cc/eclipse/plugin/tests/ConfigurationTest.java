/*
 * Drives the plug-in's tree view through its menus, keys and clipboard to check how model files
 * and output folders are chosen, copied, cut, pasted and removed, and how a chosen file is offered
 * to other views. It also checks how the configuration is read back after the plug-in bundle is
 * stopped and started again, in its current and in an older XML form. Tree items are addressed by
 * their label path from the top project down. Label changes are awaited with waitUntil rather than
 * asserted at once, and each dialog is answered by a callback registered before the action that
 * opens it.
 */
package com.vd.cc.eclipse.plugin.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vd.cc.eclipse.plugin.Activator;
import com.vd.cc.eclipse.plugin.config.tp.model.GeneratorNode;
import com.vd.cc.eclipse.plugin.config.tp.model.ProjectNode;
import com.vd.cc.eclipse.plugin.config.tp.model.VirtualProjectNode;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.dialogs.CheckedTreeSelectionDialog;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;
import org.eclipse.ui.part.ResourceTransfer;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/** Model files and folders are chosen in the view, shown in other views and kept. */
public class ConfigurationTest extends ViewTestBase {

	/**
	 * Sorting the child labels makes the result independent of the view's order; with two files it
	 * reads "[cart.vdm, shop.vdm]".
	 */
	private String children(String... path) {
		return Arrays.toString(Arrays.stream(item(path).getItems()).map(TreeItem::getText).sorted().toArray());
	}

	@Test
	public void choosesModelFiles() throws Exception {
		// Both files sit in a workspace project named "models", which is why the selection
		// dialog's tree is walked as "models" and then the file name.
		IFile shop = file("/models/shop.vdm", "shop");
		IFile cart = file("/models/cart.vdm", "cart");
		select("Webshop", "Models");
		answer(CheckedTreeSelectionDialog.class, shell -> {
			item((Tree) find(shell, Tree.class::isInstance), "models", "shop.vdm").setChecked(true);
			item((Tree) find(shell, Tree.class::isInstance), "models", "cart.vdm").setChecked(true);
		});
		menu("Edit");
		waitUntil(() -> item("Webshop").getText().equals("Webshop (2 model files)"));
		assertEquals("[cart.vdm, shop.vdm]", children("Webshop", "Models"));
		// Copy on the project's Models node and Paste on the generator's Models node give the
		// generator both files. Removing cart.vdm there leaves the project's own list untouched,
		// as the later paste into Payroll still brings two files.
		menu("Copy");
		select("Webshop", "Java beans", "Models");
		menu("Paste");
		waitUntil(() -> item("Webshop", "Java beans").getText().equals("Java beans (2 model files)"));
		select("Webshop", "Java beans", "Models", "cart.vdm");
		menu("Remove");
		waitUntil(() -> children("Webshop", "Java beans", "Models").equals("[shop.vdm]"));
		select("Webshop", "Models");
		// Cut empties the project's list to "no model files", while the clipboard still carries
		// both files for the paste into Payroll.
		menu("Cut");
		waitUntil(() -> item("Webshop").getText().equals("Webshop (no model files)"));
		select("Payroll", "Models");
		menu("Paste");
		waitUntil(() -> item("Payroll").getText().equals("Payroll (2 model files)"));
		select("Payroll", "Models", "shop.vdm");
		// Edit on a single model file opens it, and the active editor's input adapts to that same
		// workspace file.
		menu("Edit");
		assertEquals(shop, page().getActiveEditor().getEditorInput().getAdapter(IFile.class));
		// Once cart.vdm is deleted and the view refreshed, its item is still listed but drawn in
		// the system red in column 0. waitForJobs lets any work the refresh started finish before
		// the colour is read.
		cart.delete(true, null);
		viewMenu("Refresh").run();
		waitForJobs();
		assertEquals(Display.getCurrent().getSystemColor(SWT.COLOR_RED), item("Payroll", "Models", "cart.vdm").getForeground(0));
	}

	@Test
	public void mapsVirtualProjectsToFolders() throws Exception {
		IFile source = file("/shop/src/Shop.java", "");
		select("Webshop", "Java beans", "Bean sources");
		answer(ContainerSelectionDialog.class, shell -> select((Tree) find(shell, Tree.class::isInstance), "shop", "src"));
		menu("Edit");
		// Column 1 shows the mapped folder's full path, and the item's image switches to the
		// registry's IMAGE_PROJECT_OK.
		waitUntil(() -> item("Webshop", "Java beans", "Bean sources").getText(1).equals("/shop/src"));
		assertSame(Activator.getDefault().getImageRegistry().get(Activator.IMAGE_PROJECT_OK), item("Webshop", "Java beans", "Bean sources").getImage());
		menu("Copy");
		select("Webshop", "Java beans", "Bean tests");
		menu("Paste");
		waitUntil(() -> item("Webshop", "Java beans", "Bean tests").getText(1).equals("/shop/src"));
		menu("Remove");
		waitUntil(() -> item("Webshop", "Java beans", "Bean tests").getText(1).equals("<no folder>"));
		// A file, not a folder, is placed on the system clipboard as a resource transfer. The
		// view's global Paste is enabled for it, yet running it leaves "Bean tests" without a
		// folder.
		Clipboard clipboard = new Clipboard(Display.getCurrent());
		clipboard.setContents(new Object[] { new IResource[] { source } }, new Transfer[] { ResourceTransfer.getInstance() });
		clipboard.dispose();
		IAction paste = this.view.getViewSite().getActionBars().getGlobalActionHandler(ActionFactory.PASTE.getId());
		assertTrue(paste.isEnabled());
		paste.run();
		assertEquals("<no folder>", item("Webshop", "Java beans", "Bean tests").getText(1));
		file("/other/src/Other.java", "");
		select("Webshop", "Java beans", "Bean sources");
		answer(ContainerSelectionDialog.class, shell -> select((Tree) find(shell, Tree.class::isInstance), "other", "src"));
		menu("Edit");
		waitUntil(() -> item("Webshop", "Java beans", "Bean sources").getText(1).equals("/other/src"));
		select("Webshop", "Java beans", "Bean tests");
		// With "Bean tests" selected, right arrow and then Enter are sent to the tree as key-down
		// events. The test then presses a Button found inside the tree, which opens the folder
		// dialog whose answer is registered just before.
		for (int keyCode : new int[] { SWT.ARROW_RIGHT, SWT.CR }) {
			Event key = new Event();
			key.keyCode = keyCode;
			this.tree.notifyListeners(SWT.KeyDown, key);
		}
		answer(ContainerSelectionDialog.class, shell -> select((Tree) find(shell, Tree.class::isInstance), "other", "src"));
		((Button) find(this.tree, Button.class::isInstance)).notifyListeners(SWT.Selection, new Event());
		waitUntil(() -> item("Webshop", "Java beans", "Bean tests").getText(1).equals("/other/src"));
	}

	@Test
	public void showsModelFilesInOtherViews() throws Exception {
		IFile shop = file("/models/shop.vdm", "shop");
		((GeneratorNode) item("Webshop", "Java beans").getData()).getModelNode().addModelFiles(List.of(shop));
		// Adding a file straight through the generator's model node, without the menus, still
		// updates the label, here to the singular "one model file".
		waitUntil(() -> item("Webshop", "Java beans").getText().equals("Java beans (one model file)"));
		select("Webshop", "Java beans", "Models");
		// For the Models node and for a file below it alike, the Show In context offers exactly
		// that workspace file.
		assertEquals(List.of(shop), ((IStructuredSelection) this.view.getShowInContext().getSelection()).toList());
		select("Webshop", "Java beans", "Models", "shop.vdm");
		assertEquals(List.of(shop), ((IStructuredSelection) this.view.getShowInContext().getSelection()).toList());
	}

	/**
	 * The transient stop and start leave the bundle's persistent start setting alone, so later
	 * tests find the bundle started as before.
	 */
	private static void restart() throws Exception {
		Bundle bundle = FrameworkUtil.getBundle(Activator.class);
		bundle.stop(Bundle.STOP_TRANSIENT);
		bundle.start(Bundle.START_TRANSIENT);
	}

	@Test
	public void keepsTheConfigurationAcrossARestart() throws Exception {
		IFile shop = file("/models/shop.vdm", "shop");
		// A whole workspace project serves as the output folder here, set on the node directly
		// without the dialog.
		IProject folder = ResourcesPlugin.getWorkspace().getRoot().getProject("models");
		((ProjectNode) item("Webshop").getData()).getModelNode().addModelFiles(List.of(shop));
		((VirtualProjectNode) item("Webshop", "Java beans", "Bean sources").getData()).setContainer(folder);
		page().hideView(this.view);
		restart();
		// The project is looked up by name among the projects held after the restart. The folder
		// check takes the first generator and its first virtual project, so it relies on "Bean
		// sources" coming first in that order.
		ProjectNode project = Activator.getDefault().getProjects().stream().filter(p -> p.getName().equals("Webshop")).findFirst().get();
		assertEquals(Set.of(shop), project.getModelNode().getModelFiles());
		assertEquals(folder, project.getGenerators().iterator().next().getVirtualProjects().iterator().next().getContainer());
	}

	@Test
	public void readsTheOldFormOfTheConfiguration() throws Exception {
		IFile shop = file("/models/shop.vdm", "shop");
		page().hideView(this.view);
		Bundle bundle = FrameworkUtil.getBundle(Activator.class);
		bundle.stop(Bundle.STOP_TRANSIENT);
		// With the bundle stopped, configuration.xml in its state location is overwritten with the
		// old form. In that form model files are modellocation elements and a folder is a project
		// attribute.
		Files.writeString(Platform.getStateLocation(bundle).append("configuration.xml").toFile().toPath(),
				"<CloudConnector><ProjectNode id='1' name='Webshop'><modellocation>/models/shop.vdm</modellocation>"
				+ "<GeneratorNode id='11' name='Java beans'><VirtualProjectNode id='111' name='Bean sources' project='/models'/>"
				+ "</GeneratorNode></ProjectNode></CloudConnector>");
		bundle.start(Bundle.START_TRANSIENT);
		// restart() stops and starts the bundle once more, so the checks see the configuration
		// after a second start, not only after the old XML was first read.
		restart();
		ProjectNode project = Activator.getDefault().getProjects().iterator().next();
		assertEquals(Set.of(shop), project.getModelNode().getModelFiles());
		// The attribute '/models' names the workspace project "models", the same project that
		// holds shop.vdm.
		assertEquals(shop.getProject(), project.getGenerators().iterator().next().getVirtualProjects().iterator().next().getContainer());
	}
}
