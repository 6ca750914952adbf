/* Stand-in for com.gs.vd.eclipse.core.resources.FileUtils of the JenerateIT Eclipse core plug-in: a file's content
 * as the server takes it and gives it (UTF-8 for text). */
package com.gs.vd.eclipse.core.resources;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public final class FileUtils {

	private FileUtils() {
	}

	public static InputStream getContent(IFile file) throws CoreException {
		return file.getContents(true);
	}

	/** Writes the content as it is. */
	public static void setContent(IFile file, InputStream content) throws CoreException {
		file.setContents(content, IResource.FORCE | IResource.KEEP_HISTORY, null);
	}

	/** Writes the content; text is turned from UTF-8 into the file's charset. */
	public static void setContent(IFile file, InputStream content, boolean text) throws CoreException, IOException {
		if (text) {
			try (InputStream in = content) {
				content = new ByteArrayInputStream(new String(in.readAllBytes(), StandardCharsets.UTF_8).getBytes(file.getCharset()));
			}
		}
		setContent(file, content);
	}

	/** @return the CRC-32 of the file's content */
	public static long checksum(IFile file) throws CoreException, IOException {
		try (InputStream in = getContent(file)) {
			CRC32 crc = new CRC32();
			crc.update(in.readAllBytes());
			return crc.getValue();
		}
	}
}
