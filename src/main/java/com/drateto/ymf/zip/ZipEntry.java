package com.drateto.ymf.zip;

/**
 * Zip entry of this package, so Compressor reads and writes one entry type.
 */
public class ZipEntry extends java.util.zip.ZipEntry {

	public ZipEntry(String name) {
		super(name);
	}
}
