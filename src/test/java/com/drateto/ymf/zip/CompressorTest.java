/*
 * Round-trips files through Compressor and checks that entry names are stored as GBK bytes. A
 * folder, a single file and a stream extraction must each give back the same bytes. A separate
 * case builds an archive with the package's ZipOutputStream and checks that unZip throws on an
 * entry that climbs out of the target folder, leaving nothing written there.
 */
package com.drateto.ymf.zip;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.*;

class CompressorTest {

    private static final Charset GBK = Charset.forName("GBK");

    @Test
    void zipsAFolderOrAFileUnderGbkNamesAndUnzipsTheSameBytes(@TempDir Path dir) throws IOException {
        Path folder = Files.createDirectories(dir.resolve("印刷文件/背面"));
        byte[] front = "正面 front".getBytes(GBK), back = new byte[100_000];
        // Seed 7 makes the 100,000 random bytes the same on every run.
        new Random(7).nextBytes(back);
        // resolveSibling places 名片.txt next to 背面 inside 印刷文件, so the archive holds files at two
        // depths.
        Files.write(folder.resolveSibling("名片.txt"), front);
        Files.write(folder.resolve("图.bin"), back);
        Compressor compressor = Compressor.getInstance();

        Path zip = dir.resolve("folder.zip");
        compressor.zip(folder.getParent().toFile(), zip.toFile(), true);
        // Decoding both the archive and the GBK name as ISO-8859-1 maps each byte to one char,
        // which makes contains a raw byte search for the GBK-encoded entry name.
        assertTrue(new String(Files.readAllBytes(zip), ISO_8859_1).contains(new String("印刷文件/背面/图.bin".getBytes(GBK), ISO_8859_1)));
        compressor.unZip(zip.toString(), dir.resolve("out").toString());
        assertArrayEquals(front, Files.readAllBytes(dir.resolve("out/印刷文件/名片.txt")));
        assertArrayEquals(back, Files.readAllBytes(dir.resolve("out/印刷文件/背面/图.bin")));
        // as a stream: every entry's bytes go to the one output
        try (InputStream in = Files.newInputStream(zip)) {
            compressor.unZip(in, Files.newOutputStream(dir.resolve("bodies")));
        }
        // front is 10 GBK bytes (two 2-byte characters, a space and "front"), so the merged output
        // must be 100,010 bytes.
        assertEquals(front.length + back.length, Files.size(dir.resolve("bodies")));

        compressor.zip(folder.resolve("图.bin").toFile(), dir.resolve("file.zip").toFile());
        compressor.unZip(dir.resolve("file.zip").toString(), dir.resolve("one").toString());
        // Zipping a single file stores it under its bare name, so it unpacks directly into the
        // target folder.
        assertArrayEquals(back, Files.readAllBytes(dir.resolve("one/图.bin")));
    }

    @Test
    void unZipRefusesAnEntryOutsideTheTargetFolder(@TempDir Path dir) throws IOException {
        Path zip = dir.resolve("evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip), "GBK")) {
            // Extracted under out, this name would resolve to dir itself, one level above the
            // target folder.
            out.putNextEntry(new ZipEntry("../逃逸.txt"));
            out.write(1);
        }
        assertThrows(IOException.class, () -> Compressor.getInstance().unZip(zip.toString(), dir.resolve("out").toString()));
        assertFalse(Files.exists(dir.resolve("逃逸.txt")));
    }
}
