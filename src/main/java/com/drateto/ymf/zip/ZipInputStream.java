package com.drateto.ymf.zip;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Zip reader whose entry names are decoded with the given charset (e.g. "GBK").
 */
public class ZipInputStream extends java.util.zip.ZipInputStream {

	public ZipInputStream(InputStream in, String charsetName) {
		super(in, Charset.forName(charsetName));
	}

	@Override
	public ZipEntry getNextEntry() throws IOException {
		return (ZipEntry) super.getNextEntry();
	}

	@Override
	protected ZipEntry createZipEntry(String name) {
		return new ZipEntry(name);
	}
}
