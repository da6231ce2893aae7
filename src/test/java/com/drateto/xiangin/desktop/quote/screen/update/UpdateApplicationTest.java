/*
 * Runs the updater in a child JVM started by update, with this class as its main and the http
 * proxy properties pointing at a given port, and reads that JVM's combined output. main starts
 * UpdateApplication and prints every progress value. With any argument, it also waits for a
 * message box, prints its header and confirms it. The test checks a full download and unpack, the
 * client's run log in workDir, the rejection of a package signed by another key, a repeat run, and
 * the message for a port with nothing listening. The files the updater writes are deleted before
 * and after, and the config's public key is restored in a finally block.
 */
package com.drateto.xiangin.desktop.quote.screen.update;

import com.drateto.xiangin.desktop.quote.AppUtils;
import com.drateto.xiangin.desktop.quote.Fx;
import com.drateto.xiangin.desktop.quote.control.msgbox.MsgBox;
import com.drateto.ymf.util.Tools;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;

import javafx.application.Platform;
import javafx.scene.control.ProgressBar;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The updater exits the JavaFX toolkit when it is done, so it runs in a JVM of its own (this
 * class's main), pointed at the stand-in through the proxy properties of that JVM only.
 */
class UpdateApplicationTest {

    /**
     * Platform.startup runs the lambda on the FX thread once the toolkit is up; the listener
     * prints each progress change to stdout, which the parent reads from the log.
     */
    public static void main(String[] args) throws Exception {
        Platform.startup(() -> {
            Stage stage = new Stage();
            new UpdateApplication().start(stage);
            ((ProgressBar) stage.getScene().getRoot().lookup("#progress")).progressProperty()
                    .addListener((value, old, progress) -> System.out.println("progress " + progress));
        });
        // Any argument, such as answer, means a message box is expected: the child waits for it,
        // prints its header and clicks 确定.
        if (args.length > 0) {
            MsgBox msgBox = Fx.window(MsgBox.class);
            System.out.println("shown: " + Fx.on(msgBox::getHeaderText));
            Fx.click(msgBox, "确定");
        }
    }

    /** The updater's working folder, where the started client writes its run log. */
    @TempDir
    static File workDir;

    /**
     * Starts the child with the same java binary and class path, sets the proxy properties on that
     * JVM alone, and appends args after the class name so they reach main; stdout and stderr both
     * go to one temp log.
     */
    private static String update(int proxyPort, String... args) throws Exception {
        File log = File.createTempFile("updater", ".log");
        ProcessBuilder builder = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + proxyPort,
                UpdateApplicationTest.class.getName());
        builder.command().addAll(List.of(args));
        builder.directory(workDir);
        Process updater = builder.redirectErrorStream(true).redirectOutput(log).start();
        // A child still running after 60 seconds is killed and the test fails with its log as the
        // message; exitValue is read only when exited is true, because && short-circuits.
        boolean exited = updater.waitFor(60, TimeUnit.SECONDS);
        if (!exited) {
            updater.destroyForcibly();
        }
        String out = Files.readString(log.toPath());
        log.delete();
        assertTrue(exited && updater.exitValue() == 0, out);
        return out;
    }

    @Test
    void downloadsAndUnzipsTheNewJarOnlyWhenItDiffersAndShowsAServerThatIsDown() throws Exception {
        Fx.app();
        // it writes only these beside the classes (the zip holds just the jar)
        File[] written = {new File(AppUtils.getRootPath("desktopquote.js")), new File(AppUtils.getRootPath("desktopquote.zip")),
                new File(AppUtils.getRootPath("desktopquote.jar"))};
        try {
            for (File file : written) {
                file.delete();
            }
            // (?s) lets .* span lines, so the match succeeds if any printed progress value starts
            // with 0 followed by a fraction.
            assertTrue(update(8380).matches("(?s).*progress 0\\.\\d+.*"));
            // The unpacked jar must be exactly as long as the filelength recorded in the JSON file
            // the updater wrote.
            long length = ((Number) Tools.json.toMap(Files.readString(written[0].toPath())).get("filelength")).longValue();
            assertEquals(length, written[2].length());
            try (JarFile jar = new JarFile(written[2])) {
                assertNotNull(jar.getEntry("com/drateto/xiangin/desktop/quote/QuoteApplication.class"));
            }
            // the client is started with its output in run<time>.log, not given ">run…" as an argument
            assertTrue(workDir.list((folder, name) -> name.matches("run\\d{14}\\.log")).length > 0);

            // an update signed by another key is neither unpacked nor started
            String publicKey = Tools.config.getValue("update.publickey");
            // The jar is deleted so that the later check can tell whether the rejected update
            // unpacked a new one.
            written[2].delete();
            // The public half of a fresh Ed25519 key replaces the configured key, so the server's
            // signature cannot verify; the config is saved because the child JVM runs as a
            // separate process.
            Tools.config.setValue("update.publickey", Base64.getEncoder().encodeToString(
                    KeyPairGenerator.getInstance("Ed25519").generateKeyPair().getPublic().getEncoded()));
            Tools.config.save();
            try {
                assertTrue(update(8380, "answer").contains("shown: 更新包签名校验失败!"));
            } finally {
                Tools.config.setValue("update.publickey", publicKey);
                Tools.config.save();
            }
            // After the rejection neither the jar nor the zip may exist; the next run, with the
            // key restored, only has to exit normally.
            assertFalse(written[2].exists() || written[1].exists());
            update(8380);

            written[1].delete();
            // With the zip deleted after a successful run, another run must still leave no zip
            // behind.
            update(8380);
            assertFalse(written[1].exists());

            int closedPort;
            // Binding port 0 gets a free port, and closing the socket leaves nothing listening on
            // it, so the proxy connection fails.
            try (ServerSocket socket = new ServerSocket(0)) {
                closedPort = socket.getLocalPort();
            }
            assertTrue(update(closedPort, "answer").contains("shown: 服务器连接不上"));
        } finally {
            // Runs even after a failed assertion, so no updater files are left beside the classes.
            for (File file : written) {
                file.delete();
            }
        }
    }
}
