package com.drateto.ymf.zip;

import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Zip writer whose entry names are encoded with the given charset (e.g. "GBK").
 */
public class ZipOutputStream extends java.util.zip.ZipOutputStream {

	public ZipOutputStream(OutputStream out, String charsetName) {
		super(out, Charset.forName(charsetName));
	}
}
