/*
 * Tests the Run command of the project view on the Webshop project's "Java beans" generator, which
 * gets one model file and two virtual projects mapped to folders before each test. Each test
 * selects a tree node, runs it through the context menu and waits for the plug-in's jobs, then
 * checks the written files, the counts and messages in the tree, and the markers put on files the
 * run left alone. Marker tests then apply a marker's resolution by its label and check the file
 * again. Preferences set by a test are cleared after it, so they do not reach the next test.
 */
package com.vd.cc.eclipse.plugin.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gs.vd.eclipse.core.preferences.JenerateITCorePreferencesConstantsI;
import com.gs.vd.eclipse.core.resources.ResourceUtils;
import com.vd.cc.eclipse.plugin.config.tp.model.GeneratorNode;
import com.vd.cc.eclipse.plugin.config.tp.model.ProjectNode;
import com.vd.cc.eclipse.plugin.config.tp.model.VirtualProjectNode;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.views.markers.WorkbenchMarkerResolution;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A run writes the targets into the mapped folders, and marks the files it must not write. */
public class RunTest extends ViewTestBase {

	/**
	 * Model text for the run: its WARNING line is expected back as a warning with the model's path
	 * appended, and TARGET is the file the run is expected to write from it.
	 */
	private static final String MODEL = "class Shop\nAREA: methods\nINFO: shop read\nWARNING: shop has no id\n";
	private static final String TARGET = "class Shop\nDA-START methods\nDA-END methods\n";

	private IFile model;

	@BeforeEach
	public void configure() throws Exception {
		// The model's project "models" is kept apart from "shop", which holds the target folders;
		// the .keep files make both folders exist before they are mapped.
		this.model = file("/models/shop.vdm", MODEL);
		file("/shop/src/.keep", "");
		file("/shop/test/.keep", "");
		((GeneratorNode) item("Webshop", "Java beans").getData()).getModelNode().addModelFiles(List.of(this.model));
		map("Bean sources", "/shop/src");
		map("Bean tests", "/shop/test");
	}

	@AfterEach
	public void restorePreferences() throws Exception {
		// Clears the core plug-in's instance preferences, such as the one
		// transformsAManuallyCreatedFileWhenThePreferenceSaysSo turns off.
		InstanceScope.INSTANCE.getNode("com.vd.jenerateit-eclipse-core").clear();
	}

	private void map(String virtualProject, String folder) {
		((VirtualProjectNode) item("Webshop", "Java beans", virtualProject).getData()).setContainer(ResourcesPlugin.getWorkspace().getRoot().getFolder(IPath.fromPortableString(folder)));
	}

	private void run(String... node) {
		// The view refreshes the generator's label only after it has picked up the model file
		// added in configure; until then, Run would see no model files.
		waitUntil(() -> item("Webshop", "Java beans").getText().equals("Java beans (one model file)"));
		select(node);
		menu("Run");
		waitForJobs();
	}

	private static IFile target(String path) {
		return ResourcesPlugin.getWorkspace().getRoot().getFile(IPath.fromPortableString(path));
	}

	private static String content(IFile file) throws Exception {
		try (InputStream in = file.getContents()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static void write(IFile file, String content) throws Exception {
		file.setContents(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), true, false, null);
	}

	private static IMarker marker(IFile file, String type) throws Exception {
		// Only markers of exactly this type on the file itself count; subtypes and children are
		// not searched. Exactly one must be there.
		IMarker[] markers = file.findMarkers("com.vd.jenerateit-eclipse-core." + type, false, IResource.DEPTH_ZERO);
		assertEquals(1, markers.length, type + " markers");
		return markers[0];
	}

	private static void fix(IMarker marker, String label) {
		IMarkerResolution resolution = Arrays.stream(IDE.getMarkerHelpRegistry().getResolutions(marker))
				.filter(r -> r.getLabel().equals(label)).findFirst().orElseThrow();
		resolution.run(marker);
		waitForJobs();
	}

	@Test
	public void writesTheTargetsIntoTheMappedFolders() throws Exception {
		select("Webshop", "Documentation");
		// Documentation has no model files, so Run stays disabled there.
		assertFalse(menuItem("Run").isEnabled());
		run("Webshop", "Java beans");
		assertEquals(TARGET, content(target("/shop/src/shop.txt")));
		assertEquals(TARGET, content(target("/shop/test/shop.txt")));
		assertTrue(ResourceUtils.isResourceGenerated(target("/shop/src/shop.txt")));
		// Each mapped folder got one shop.txt, so each virtual project shows 1 in column 2 and the
		// generator shows their sum, 2.
		assertEquals("2", item("Webshop", "Java beans").getText(2));
		assertEquals("1", item("Webshop", "Java beans", "Bean sources").getText(2));
		assertEquals("3/1/0", item("Webshop", "Java beans").getText(5));
		ProjectNode project = (ProjectNode) item("Webshop").getData();
		// The generator's warning reaches the project node with the model's path in parentheses.
		assertTrue(project.getWarnings().contains("shop has no id (/models/shop.vdm)"));
		write(this.model, "class Cart\nWARNING: cart has no id\n");
		run("Webshop", "Java beans");
		assertTrue(project.getWarnings().contains("cart has no id (/models/shop.vdm)"));
		write(this.model, "class Cart\n");
		// Running the project node runs its generator too, so the changed model reaches the
		// written file.
		run("Webshop");
		assertEquals("class Cart\n", content(target("/shop/src/shop.txt")));
	}

	@Test
	public void runsWhenTheServerDroppedAVirtualProject() throws Exception {
		// The server no longer lists Bean sources (111). The run must still write through Bean
		// tests and skip the dropped folder.
		writeSettings("project 1 Webshop\ngenerator 11 Java beans\nvirtualproject 112 Bean tests\n");
		viewMenu("Refresh").run();
		waitForJobs();
		run("Webshop", "Java beans");
		assertEquals(TARGET, content(target("/shop/test/shop.txt")));
		assertFalse(target("/shop/src/shop.txt").exists());
	}

	@Test
	public void leavesAManuallyCreatedFile() throws Exception {
		IFile manual = file("/shop/src/shop.txt", "mine");
		run("Webshop", "Java beans");
		// A file that the run did not create is only marked, and its content stays as it is.
		marker(manual, "manual_created_file");
		assertEquals("mine", content(manual));
		fix(marker(manual, "manual_created_file"), "Transform the file");
		assertEquals(TARGET, content(manual));
		// The null type with subtypes included matches every marker, so the resolution left none
		// behind.
		assertEquals(0, manual.findMarkers(null, true, IResource.DEPTH_ZERO).length);
	}

	@Test
	public void transformsAManuallyCreatedFileWhenThePreferenceSaysSo() throws Exception {
		// With the manual-file warning turned off, the run overwrites the file and does not mark
		// it.
		InstanceScope.INSTANCE.getNode("com.vd.jenerateit-eclipse-core").putBoolean(JenerateITCorePreferencesConstantsI.SHOW_WARNING_MANUAL, false);
		IFile manual = file("/shop/src/shop.txt", "mine");
		run("Webshop", "Java beans");
		assertEquals(TARGET, content(manual));
	}

	@Test
	public void leavesAModifiedFileAndKeepsItsDeveloperAreas() throws Exception {
		run("Webshop", "Java beans");
		IFile generated = target("/shop/src/shop.txt");
		// Changes the line outside the developer area and adds code inside it.
		write(generated, "class Changed\nDA-START methods\nvoid buy() {}\nDA-END methods\n");
		run("Webshop", "Java beans");
		assertTrue(((GeneratorNode) item("Webshop", "Java beans").getData()).getWarnings().contains("shop has no id (/models/shop.vdm)"));
		fix(marker(generated, "modified_file"), "Do not transform this file");
		assertEquals(0, generated.findMarkers(null, true, IResource.DEPTH_ZERO).length);
		assertEquals("class Changed\nDA-START methods\nvoid buy() {}\nDA-END methods\n", content(generated));
		// The file is marked again on the next run, because "Do not transform" only dealt with the
		// old marker.
		run("Webshop", "Java beans");
		fix(marker(generated, "modified_file"), "Transform the file");
		// The transform restores the generated line but keeps the code inside the developer area.
		assertEquals("class Shop\nDA-START methods\nvoid buy() {}\nDA-END methods\n", content(generated));
		run("Webshop", "Java beans");
		assertEquals(0, generated.findMarkers(null, true, IResource.DEPTH_ZERO).length);
	}

	@Test
	public void marksAFailedTransformation() throws Exception {
		run("Webshop", "Java beans");
		IFile generated = target("/shop/src/shop.txt");
		IFile other = target("/shop/test/shop.txt");
		// Both files get an area start with no end, so transforming them cannot succeed.
		write(generated, "DA-START methods\n");
		write(other, "DA-START methods\n");
		run("Webshop", "Java beans");
		IMarker modified = marker(generated, "modified_file");
		WorkbenchMarkerResolution transform = (WorkbenchMarkerResolution) Arrays.stream(IDE.getMarkerHelpRegistry().getResolutions(modified))
				.filter(r -> r.getLabel().equals("Transform the file")).findFirst().orElseThrow();
		// Given both markers, the resolution offers only the other file's marker for bulk fixing,
		// not the one it came from.
		assertEquals(List.of(marker(other, "modified_file")), Arrays.asList(transform.findOtherMarkers(new IMarker[] { modified, marker(other, "modified_file") })));
		fix(modified, "Transform the file");
		marker(generated, "transformation_error");
		// The failed transform leaves the file as it was and puts a transformation_error marker on
		// it.
		assertEquals("DA-START methods\n", content(generated));
	}

	@Test
	public void marksTwoTargetsOnOneFile() throws Exception {
		// Both virtual projects now map to /shop/src, so both targets land on one shop.txt. That
		// file can only be left alone.
		map("Bean tests", "/shop/src");
		run("Webshop", "Java beans");
		IMarker duplicated = marker(target("/shop/src/shop.txt"), "duplicated_target_file");
		assertEquals(List.of("Do not transform this file"), Arrays.stream(IDE.getMarkerHelpRegistry().getResolutions(duplicated)).map(IMarkerResolution::getLabel).toList());
	}
}
