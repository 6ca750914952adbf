/* Stand-in for com.gs.vd.eclipse.core.resources.SynchronizedTargetProperties of the JenerateIT Eclipse core plug-in:
 * what is known of one target file between the server's answers. The checksum of the content last generated
 * is kept on the file (a persistent property) so that a change by the user is seen after a restart too. */
package com.gs.vd.eclipse.core.resources;

import com.vd.communication.data.TransformationResult;
import com.vd.transformation.data.TargetInfo;

import java.io.IOException;
import java.net.URI;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.core.runtime.content.IContentTypeManager;

public class SynchronizedTargetProperties {

	private static final QualifiedName CHECKSUM = new QualifiedName("com.vd.jenerateit-eclipse-core", "checksum");

	private URI target;
	private final IFile targetFile;
	private TargetInfo targetInfo;
	private TransformationResult response = null;
	private long cacheTime = 0L;
	private boolean contentNew = false;
	private boolean resourceWatch = true;

	public SynchronizedTargetProperties(URI target, IFile targetFile, TargetInfo targetInfo) {
		this.target = target;
		this.targetFile = targetFile;
		this.targetInfo = targetInfo;
	}

	public URI getTarget() {
		return this.target;
	}

	public void setTarget(URI target) {
		this.target = target;
	}

	public IFile getTargetFile() {
		return this.targetFile;
	}

	public TargetInfo getTargetInfo() {
		return this.targetInfo;
	}

	public void setTargetInfo(TargetInfo targetInfo) {
		this.targetInfo = targetInfo;
	}

	/** Forgets the last transformation, before the target is synchronized again. */
	public void clear() {
		this.response = null;
		this.contentNew = false;
	}

	/** @return the parameters of the target's request: the query of its reference */
	public String getRequestParams() {
		return this.target.getQuery();
	}

	public void setResponse(TransformationResult response) {
		this.response = response;
		this.cacheTime = System.currentTimeMillis();
	}

	/** @return when the server last sent a transformation of the target (ms) */
	public long getCacheTime() {
		return this.cacheTime;
	}

	public Integer getInfo() {
		return this.response != null ? this.response.getInfo() : null;
	}

	public Integer getWarning() {
		return this.response != null ? this.response.getWarning() : null;
	}

	public Integer getError() {
		return this.response != null ? this.response.getError() : null;
	}

	/** @return if the last transformation succeeded, so that its content may be written */
	public boolean isStateTransformed() {
		return this.response != null && this.response.getError() == 0;
	}

	public boolean isOneOff() {
		return this.targetInfo != null && this.targetInfo.isOneOff();
	}

	/** @return if the file may not be written: it is read-only */
	public boolean isDoNotWrite() {
		ResourceAttributes attributes = this.targetFile.getResourceAttributes();
		return attributes != null && attributes.isReadOnly();
	}

	public boolean isContentEmpty() {
		return this.targetInfo.getLength() == 0;
	}

	/** @return if the file holds the generated content already */
	public boolean isContentEquals() throws CoreException, IOException {
		return this.targetInfo.getChecksum() == FileUtils.checksum(this.targetFile);
	}

	public boolean isText() {
		IContentTypeManager types = Platform.getContentTypeManager();
		IContentType type = types.findContentTypeFor(this.targetFile.getName());
		return type != null && type.isKindOf(types.getContentType(IContentTypeManager.CT_TEXT));
	}

	public boolean isContentNew() {
		return this.contentNew;
	}

	public void markContentNew() {
		this.contentNew = true;
	}

	public void unmarkContentNew() {
		this.contentNew = false;
	}

	/** @return if the file no longer holds the content last generated, while its resource watch is on */
	public boolean isContentModified() throws CoreException, IOException {
		String generated = this.targetFile.getPersistentProperty(CHECKSUM);
		return this.resourceWatch && generated != null && Long.parseLong(generated) != FileUtils.checksum(this.targetFile);
	}

	/** Stops the watch while the file is written with new content. */
	public void deactivateResourceWatch() {
		this.resourceWatch = false;
	}

	/** Takes the file's content as the generated one and starts the watch again. */
	public void unmarkContentModified() throws CoreException, IOException {
		this.targetFile.setPersistentProperty(CHECKSUM, Long.toString(FileUtils.checksum(this.targetFile)));
		this.resourceWatch = true;
	}
}
