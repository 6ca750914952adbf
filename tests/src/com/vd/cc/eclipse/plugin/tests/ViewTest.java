/*
 * Tests what the project view shows for the server's projects in settings: labels, columns and
 * images in the tree, the name filter, Refresh against changed settings, closing the view during
 * loading, Reset, and where the connector comes from. Each test starts from the two projects of
 * the base settings.
 */
package com.vd.cc.eclipse.plugin.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gs.vd.eclipse.core.job.JenerateITJobI;
import com.vd.cc.eclipse.plugin.Activator;
import com.vd.cc.eclipse.plugin.config.tp.model.GeneratorNode;
import com.vd.cc.eclipse.plugin.server.ConnectionFactory;
import com.vd.cc.standin.StandInCloudConnector;
import com.vd.communication.exception.DataNotAvailableException;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

/** The view shows, filters, refreshes and resets the projects of the server that the extension point contributes. */
public class ViewTest extends ViewTestBase {

	private String[] labels(TreeItem[] items) {
		return Arrays.stream(items).map(TreeItem::getText).toArray(String[]::new);
	}

	@Test
	public void showsTheServersProjects() {
		// Payroll comes first even though the settings list Webshop first.
		assertEquals("[Payroll (no model files), Webshop (no model files)]", Arrays.toString(labels(this.tree.getItems())));
		assertEquals("[Models, Java beans (no model files), Documentation (no model files)]", Arrays.toString(labels(item("Webshop").getItems())));
		assertEquals("[Models, Bean sources, Bean tests]", Arrays.toString(labels(item("Webshop", "Java beans").getItems())));
		TreeItem virtualProject = item("Webshop", "Java beans", "Bean sources");
		// Column 1 shows "<no folder>" until a folder is mapped.
		assertEquals("<no folder>", virtualProject.getText(1));
		assertEquals("0", item("Webshop", "Java beans", "Models").getText(2));
		assertSame(Activator.getDefault().getImageRegistry().get(Activator.IMAGE_TEST_INVALID), item("Webshop").getImage());
		assertSame(Activator.getDefault().getImageRegistry().get(Activator.IMAGE_VD_ICON_INVALID), item("Webshop", "Java beans").getImage());
		assertSame(Activator.getDefault().getImageRegistry().get(Activator.IMAGE_PROJECT_INVALID), virtualProject.getImage());
	}

	@Test
	public void filtersByNameWithWildcards() {
		Text filter = (Text) find(this.view.getSite().getShell(), this.view.getClass().getName() + ".treeViewerFilter");
		// The filter ignores case and takes * and ? as wildcards.
		filter.setText("WEB*");
		assertEquals("[Webshop (no model files)]", Arrays.toString(labels(this.tree.getItems())));
		filter.setText("pay?oll");
		assertEquals("[Payroll (no model files)]", Arrays.toString(labels(this.tree.getItems())));
		// Without a wildcard the whole name must match, so "web" shows nothing.
		filter.setText("web");
		assertEquals(0, this.tree.getItemCount());
		filter.setText("");
		assertEquals(2, this.tree.getItemCount());
	}

	@Test
	public void refreshDropsWhatTheServerNoLongerHas() throws Exception {
		// The new settings rename project 1, drop Documentation and Bean sources, and add project
		// 3 with the same name.
		writeSettings("project 1 Web shop\ngenerator 11 Java beans\nvirtualproject 112 Bean tests\nproject 3 Web shop\n");
		viewMenu("Refresh").run();
		// The tree shows the new name before the refresh jobs are done, so the test waits for
		// both.
		waitUntil(() -> this.tree.getItem(0).getText().startsWith("Web shop"));
		waitForJobs();
		assertEquals(2, this.tree.getItemCount());
		assertEquals("[Models, Java beans (no model files)]", Arrays.toString(labels(item("Web shop").getItems())));
		// The dropped generator disappears, but the dropped virtual project stays with a "gone
		// from the server" suffix.
		assertEquals("[Models, Bean sources (gone from the server), Bean tests]", Arrays.toString(labels(item("Web shop", "Java beans").getItems())));
		assertEquals(2, Activator.getDefault().getProjects().size());
	}

	@Test
	public void closesBeforeTheProjectsAreLoaded() throws Exception {
		// Job listeners run on job threads, so the list must handle adding from them while this
		// thread reads it.
		List<IStatus> results = new CopyOnWriteArrayList<>();
		IJobChangeListener listener = new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				if (event.getJob().belongsTo(JenerateITJobI.JOB_FAMILY)) {
					results.add(event.getResult());
				}
			}
		};
		Job.getJobManager().addJobChangeListener(listener);
		page().hideView(this.view);
		// Reopens the view and hides it right away, so its loading job ends after the view is
		// gone. Every job must still end with an OK status.
		page().hideView(page().showView(VIEW_ID));
		waitUntil(() -> !results.isEmpty());
		Job.getJobManager().removeJobChangeListener(listener);
		assertTrue(results.stream().allMatch(IStatus::isOK), results.toString());
	}

	@Test
	public void resetClearsTheServerAndTheNodes() throws Exception {
		GeneratorNode generator = (GeneratorNode) item("Webshop", "Java beans").getData();
		generator.setError(new IOException("unreachable"));
		// Infos loaded on the connector for project 1 and generator 11 show up on the node with
		// the file's path appended.
		ConnectionFactory.getConnector().load(1, 11, Map.of("/p/shop.vdm", "INFO: loaded"));
		assertEquals("[loaded (/p/shop.vdm)]", generator.getInfos().toString());
		viewMenu("Reset").run();
		waitForJobs();
		assertNull(generator.getError());
		// After Reset, the node's error is cleared, and its infos hold only the message that the
		// generator is gone.
		assertEquals("[" + GeneratorNode.MESSAGE_ERROR_GONE + "]", generator.getInfos().toString());
		assertThrows(DataNotAvailableException.class, () -> ConnectionFactory.getConnector().getInfos(1, 11));
	}

	@Test
	public void connectorComesFromTheExtensionPoint() throws Exception {
		assertInstanceOf(StandInCloudConnector.class, ConnectionFactory.getConnector());
		// Reads the factory's private static list of servers, which holds one entry for each
		// contributed connector.
		Field servers = ConnectionFactory.class.getDeclaredField("servers");
		servers.setAccessible(true);
		assertEquals(2, ((List<?>) servers.get(null)).size(), "the tests' connector after one without an id");
	}
}
