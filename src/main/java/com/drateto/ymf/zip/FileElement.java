package com.drateto.ymf.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * One file of an archive: either a file on disk or a given stream, with the name, size and time
 * written to its entry.
 */
public class FileElement {

	private final File file;
	private final InputStream stream;
	private final String name;
	private final long size;
	private final long lastModified;

	/**
	 * A file on disk, named by its own file name. Its stream is opened by {@link #getStream()}.
	 */
	public FileElement(File file) {
		this.file = file;
		this.stream = null;
		this.name = file.getName();
		this.size = file.length();
		this.lastModified = file.lastModified();
	}

	/**
	 * A given stream, stamped with the time it was added.
	 */
	public FileElement(InputStream stream, String name, long size) {
		this.file = null;
		this.stream = stream;
		this.name = name;
		this.size = size;
		this.lastModified = System.currentTimeMillis();
	}

	public String getName() {
		return name;
	}

	public long getSize() {
		return size;
	}

	public long getLastModified() {
		return lastModified;
	}

	public File getFile() {
		return file;
	}

	/**
	 * The given stream, or a new stream on the file. The caller closes a new stream.
	 */
	public InputStream getStream() throws IOException {
		if (stream == null && file != null) {
			return new FileInputStream(file);
		}
		return stream;
	}

	/**
	 * The given stream only; null for a file element. Opens nothing.
	 */
	public InputStream getStreamNotCreate() {
		return stream;
	}
}
