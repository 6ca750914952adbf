/*
 * Stand-in for the Virtual Developer generation server (a plain replacement, not the real service), contributed
 * to com.vd.cc-eclipse-plugin.cloudconnectordelegate as the plug-in's CloudConnectorI.
 *
 * Its projects, generators and virtual projects come from the settings file that the system property
 * cc.standin.settings names (see stubs/standin-projects.txt), read again on each getProjects().
 * A model file is plain text: lines "INFO: ...", "WARNING: ..." and "ERROR: ..." are messages of the load
 * (an ERROR line makes it fail), "AREA: name" makes a developer area, every other line is copied.
 * A load makes one target per model file and virtual project, "<model name without extension>.txt".
 * A developer area is written "DA-START name" ... "DA-END name"; a transformation keeps what the
 * target file's current content holds in it.
 */
package com.vd.cc.standin;

import com.vd.cc.api.CloudConnectorI;
import com.vd.communication.data.Generator;
import com.vd.communication.data.LoadResult;
import com.vd.communication.data.LoadResultList;
import com.vd.communication.data.MessageList;
import com.vd.communication.data.Project;
import com.vd.communication.data.ProjectList;
import com.vd.communication.data.ResultMessageType;
import com.vd.communication.data.TransformationResponse;
import com.vd.communication.data.TransformationResult;
import com.vd.communication.data.VirtualProject;
import com.vd.communication.exception.CloudConnectorException;
import com.vd.communication.exception.DataNotAvailableException;
import com.vd.communication.exception.TargetNotCachedException;
import com.vd.transformation.data.TargetInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

public class StandInCloudConnector implements CloudConnectorI {

	public static final String SETTINGS = "cc.standin.settings";

	/** The infos, warnings and errors of a load or a transformation. */
	private static final class Messages {
		private final List<List<String>> lists = List.of(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());

		private MessageList get(int kind) {
			return new MessageList(new ArrayList<>(this.lists.get(kind)));
		}

		private void count(ResultMessageType result) {
			result.setMessageCounts(this.lists.get(0).size(), this.lists.get(1).size(), this.lists.get(2).size());
		}
	}

	/** A loaded target: the model it comes from, the content last generated for it and that transformation's messages (none before). */
	private static final class Target {
		private final String model;
		private final String modelText;
		private String content = null;
		private Messages messages = new Messages();

		private Target(String model, String modelText) {
			this.model = model;
			this.modelText = modelText;
		}
	}

	private final Map<String, Messages> loads = new ConcurrentHashMap<>();
	private final Map<URI, Target> targets = new ConcurrentHashMap<>();
	private final ThreadMXBean threads = ManagementFactory.getThreadMXBean();

	@Override
	public void reset() {
		this.loads.clear();
		this.targets.clear();
	}

	@Override
	public ProjectList getProjects() throws IOException {
		String settings = System.getProperty(SETTINGS);
		if (settings == null) {
			throw new IOException("The stand-in server has no settings: set the system property " + SETTINGS);
		}
		List<Project> projects = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get(settings), StandardCharsets.UTF_8)) {
			String[] parts = line.trim().split("\\s+", 3);
			if (parts.length < 3 || parts[0].startsWith("#")) {
				continue;
			}
			long id = Long.parseLong(parts[1]);
			if ("project".equals(parts[0])) {
				projects.add(new Project(id, parts[2], new ArrayList<>()));
			} else if ("generator".equals(parts[0])) {
				last(projects).getGenerators().add(new Generator(id, parts[2], new ArrayList<>()));
			} else if ("virtualproject".equals(parts[0])) {
				last(last(projects).getGenerators()).getVirtualprojects().add(new VirtualProject(id, parts[2]));
			}
		}
		return new ProjectList(projects);
	}

	private static <T> T last(List<T> list) throws IOException {
		if (list.isEmpty()) {
			throw new IOException("The stand-in server's settings name a child before its parent");
		}
		return list.get(list.size() - 1);
	}

	private Project getProject(long projectId) throws CloudConnectorException, IOException {
		for (Project project : getProjects().getProjects()) {
			if (project.getId() == projectId) {
				return project;
			}
		}
		throw new CloudConnectorException("The server has no project " + projectId);
	}

	@Override
	public void startTransaction(long projectId) throws CloudConnectorException, IOException {
		getProject(projectId);
	}

	@Override
	public LoadResultList load(long projectId, long generatorId, Map<String, String> models) throws CloudConnectorException, IOException {
		long[] start = usage();
		Generator generator = null;
		for (Generator g : getProject(projectId).getGenerators()) {
			generator = g.getId() == generatorId ? g : generator;
		}
		if (generator == null) {
			throw new CloudConnectorException("The project " + projectId + " has no generator " + generatorId);
		}
		Messages messages = new Messages();
		List<LoadResult> results = new ArrayList<>();
		long in = 0, out = 0;
		for (Map.Entry<String, String> model : new TreeMap<>(models).entrySet()) {
			in += model.getValue().getBytes(StandardCharsets.UTF_8).length;
			for (String line : model.getValue().split("\r\n|\r|\n")) {
				for (int kind = 0; kind < 3; kind++) {
					String prefix = new String[] { "INFO:", "WARNING:", "ERROR:" }[kind];
					if (line.startsWith(prefix)) {
						messages.lists.get(kind).add(line.substring(prefix.length()).trim() + " (" + model.getKey() + ")");
					}
				}
			}
			String name = model.getKey().substring(model.getKey().lastIndexOf('/') + 1);
			String path = (name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name) + ".txt";
			String content = generate(model.getValue(), "", new Messages());
			for (VirtualProject vp : generator.getVirtualprojects()) {
				try {
					URI reference = new URI("vd", null, "/" + generatorId + "/" + vp.getId() + "/" + path, null);
					out += content.length();
					this.targets.put(reference, new Target(model.getKey(), model.getValue()));
					results.add(new LoadResult(reference.toString(), vp.getId(), info(content, 0)));
				} catch (URISyntaxException e) {
					throw new IOException(e);
				}
			}
		}
		this.loads.put(projectId + "/" + generatorId, messages);
		LoadResultList result = new LoadResultList(results);
		messages.count(result);
		setUsage(result, start, in, out);
		return result;
	}

	@Override
	public TransformationResult transform(long projectId, long generatorId, URI target, String requestParams, InputStream content) throws CloudConnectorException, IOException {
		long[] start = usage();
		Target t = this.targets.get(target);
		if (t == null) {
			throw new CloudConnectorException("The server has not loaded the target " + target);
		}
		String current;
		if (content != null) {
			try (InputStream in = content) {
				current = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} else if (t.content != null) {
			current = t.content;
		} else {
			throw new TargetNotCachedException("The server holds no content of the target " + target);
		}
		Messages messages = new Messages();
		String generated = generate(t.modelText, current, messages);
		int kept = messages.lists.get(0).size();
		messages.lists.get(0).add(0, "Generated from " + t.model);
		TransformationResult result = new TransformationResult(new TransformationResponse(info(generated, kept)));
		if (messages.lists.get(2).isEmpty()) {
			t.content = generated;
		}
		t.messages = messages;
		messages.count(result);
		setUsage(result, start, current.length(), generated.length());
		return result;
	}

	/**
	 * Copies the model's lines but its messages, with a developer area for each "AREA:" line that keeps what
	 * the current content holds in it; an info for each kept area, an error for each area left open.
	 */
	private static String generate(String model, String current, Messages messages) {
		Map<String, String> areas = new LinkedHashMap<>();
		String open = null;
		StringBuilder body = new StringBuilder();
		for (String line : current.split("\r\n|\r|\n")) {
			if (open == null && line.startsWith("DA-START ")) {
				open = line.substring(9).trim();
				body.setLength(0);
			} else if (open != null && line.equals("DA-END " + open)) {
				areas.put(open, body.toString());
				open = null;
			} else if (open != null) {
				body.append(line).append('\n');
			}
		}
		if (open != null) {
			messages.lists.get(2).add("The developer area '" + open + "' is not closed");
		}
		StringBuilder sb = new StringBuilder();
		for (String line : model.isEmpty() ? new String[0] : model.split("\r\n|\r|\n")) {
			if (line.startsWith("AREA:")) {
				String name = line.substring(5).trim();
				String kept = areas.getOrDefault(name, "");
				if (!kept.isEmpty()) {
					messages.lists.get(0).add("Kept the developer area '" + name + "'");
				}
				sb.append("DA-START ").append(name).append('\n').append(kept).append("DA-END ").append(name).append('\n');
			} else if (!line.matches("(INFO|WARNING|ERROR):.*")) {
				sb.append(line).append('\n');
			}
		}
		return sb.toString();
	}

	private static TargetInfo info(String content, int developerAreaModified) {
		byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
		CRC32 crc = new CRC32();
		crc.update(bytes);
		try {
			return new TargetInfo(DatatypeFactory.newInstance().newXMLGregorianCalendar(new GregorianCalendar()),
					(int) content.lines().filter(line -> line.startsWith("DA-START ")).count(), developerAreaModified, false, bytes.length, crc.getValue());
		} catch (DatatypeConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** @return wall time, CPU time and user time of this thread, in nanoseconds */
	private long[] usage() {
		return new long[] { System.nanoTime(), this.threads.getCurrentThreadCpuTime(), this.threads.getCurrentThreadUserTime() };
	}

	private void setUsage(ResultMessageType result, long[] start, long in, long out) {
		long[] end = usage();
		result.setUsage(in, out, end[0] - start[0], end[1] - start[1], end[2] - start[2]);
	}

	private Target getTarget(URI target) throws DataNotAvailableException {
		Target t = this.targets.get(target);
		if (t == null) {
			throw new DataNotAvailableException("The server holds no target " + target);
		}
		return t;
	}

	@Override
	public InputStream getTargetContent(long projectId, long generatorId, URI target) throws DataNotAvailableException {
		String content = getTarget(target).content;
		if (content == null) {
			throw new DataNotAvailableException("The server holds no content of " + target);
		}
		return new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
	}

	private Messages getLoad(long projectId, long generatorId) throws DataNotAvailableException {
		Messages messages = this.loads.get(projectId + "/" + generatorId);
		if (messages == null) {
			throw new DataNotAvailableException("The server holds no load of generator " + generatorId);
		}
		return messages;
	}

	@Override
	public MessageList getInfos(long projectId, long generatorId) throws DataNotAvailableException {
		return getLoad(projectId, generatorId).get(0);
	}

	@Override
	public MessageList getWarnings(long projectId, long generatorId) throws DataNotAvailableException {
		return getLoad(projectId, generatorId).get(1);
	}

	@Override
	public MessageList getErrors(long projectId, long generatorId) throws DataNotAvailableException {
		return getLoad(projectId, generatorId).get(2);
	}

	@Override
	public MessageList getInfos(long projectId, long generatorId, URI target) throws DataNotAvailableException {
		return getTarget(target).messages.get(0);
	}

	@Override
	public MessageList getWarnings(long projectId, long generatorId, URI target) throws DataNotAvailableException {
		return getTarget(target).messages.get(1);
	}

	@Override
	public MessageList getErrors(long projectId, long generatorId, URI target) throws DataNotAvailableException {
		return getTarget(target).messages.get(2);
	}
}
