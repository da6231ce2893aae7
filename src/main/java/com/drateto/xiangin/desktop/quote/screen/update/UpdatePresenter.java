/*
 * Drives the update flow on a background thread and reports to the view on the JavaFX thread.
 * checkVersion fetches the remote JSON config and compares its filelength with the size of the
 * local jar. When they differ, it downloads the zip, verifies its Ed25519 signature and unzips it
 * in the app root. Progress items go to the view and any error goes to the view. Completion,
 * including when no update is needed, launches the jar in a new process and exits JavaFX.
 * updateSubscriber is the single live subscription; it is replaced on each check and dropped when
 * the view detaches.
 */
package com.drateto.xiangin.desktop.quote.screen.update;

import com.drateto.xiangin.desktop.quote.AppUtils;
import com.drateto.xiangin.desktop.quote.api.jsonconverter.JsonResult;
import com.drateto.xiangin.mvp.AbsPresenter;
import com.drateto.ymf.YMException;
import com.drateto.ymf.util.DateUtil;
import com.drateto.ymf.util.Tools;
import com.drateto.ymf.zip.Compressor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.Alert;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.JavaFxScheduler;
import rx.schedulers.Schedulers;

class UpdatePresenter extends AbsPresenter<UpdateView> {
    private final static Logger log = LoggerFactory.getLogger(UpdatePresenter.class);

    /**
     * Shared with Version, which reads the copy of the remote config that loadRemoteConfig saves
     * under this name in the app root.
     */
    static final String KEY_CHECK_CONFIG = "desktopquote.js";
    private static final String KEY_APP_JAR_NAME = "desktopquote.jar";
    private static final String KEY_DOWN_NAME = "desktopquote.zip";
    private static final String VERSION_DOMAIN = "http://updates.example/client/desktop/quote/";
    /**
     * Config key whose value is the base64, X.509-encoded Ed25519 public key that checkSign uses.
     */
    private static final String KEY_UPDATE_PUBLIC_KEY = "update.publickey";

    /**
     * Only one check is followed at a time: checkVersion and onViewDetached unsubscribe the
     * previous subscriber before replacing or abandoning it.
     */
    private Subscriber<UpdateProgressInfo> updateSubscriber;

    @Override
    protected void onViewDetached() {
        unsubscribe(updateSubscriber);
    }

    /**
     * 检查是否有新的版本
     */
    void checkVersion() {
        //界面订阅者
        unsubscribe(updateSubscriber);
        updateSubscriber = new Subscriber<UpdateProgressInfo>() {
            // Reached both after a finished download and when the check found no update (an empty
            // stream), so either way the installed jar is started and this updater quits.
            @Override
            public void onCompleted() {
                log.info("更新完成, 正在启动应用...");
                //启动客户端
                runApp();
                //强制退出
                Platform.exit();
            }

            @Override
            public void onError(Throwable e) {
                if (isViewAttached()) {
                    getView().showUpdateError(e);
                }
            }

            @Override
            public void onNext(UpdateProgressInfo updateProgressInfo) {
                if (isViewAttached()) {
                    getView().updateProgress(updateProgressInfo);
                }
            }
        };
        // The first stage yields one JsonResult, and success means an update is needed and carries
        // the remote config. The work runs on the io scheduler. throttleFirst passes only the
        // first item in each 100 ms window, which thins the per-chunk progress updates.
        Observable
                .<JsonResult<Map<String, Object>>>create(subscriber -> {
                    try {
                        JsonResult<Map<String, Object>> result = doCheckVersion();
                        subscriber.onNext(result);
                    } catch (Exception e) {
                        subscriber.onError(e);
                    }
                    subscriber.onCompleted();
                })
                .<UpdateProgressInfo>flatMap(result -> {
                    // No update: emitting nothing lets the stream complete at once, which starts
                    // the app.
                    if (!result.isSuccess()) {
                        return Observable.empty();
                    }
                    return Observable.create(subscriber -> {
                        try {
                            Map<String, Object> remoteConfig = result.getData();
                            //更新, 下载文件
                            long fileSize = getJarLengthFromConfig(remoteConfig);
                            // Here the file length only serves as the progress denominator; the
                            // sign entry is passed through as is and is verified after the
                            // download.
                            downloadZip(subscriber, fileSize, remoteConfig.get("sign"));
                        } catch (IOException e) {
                            log.error("下载文件出错: " + e.getMessage(), e);
                            subscriber.onError(e);
                        }
                        subscriber.onCompleted();
                    });
                })
                //0.1秒内防抖
                .throttleFirst(100, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(JavaFxScheduler.getInstance())
                .subscribe(updateSubscriber);

    }

    /**
     * 执行检查版本更新
     */
    private JsonResult<Map<String, Object>> doCheckVersion() throws IOException {

        //加载远端的app版本配置文件
        Map<String, Object> remoteConfig = loadRemoteConfig();
        // Reading the length first makes a config without a usable filelength fail with
        // YMException. Example: a filelength of 1048576 and a local jar of 1048576 bytes mean no
        // update; a missing jar or any other size means a download.
        long length = getJarLengthFromConfig(remoteConfig);
        //当前app版本的jar文件
        String appJarFilePath = AppUtils.getRootPath(KEY_APP_JAR_NAME);
        File appJarFile = new File(appJarFilePath);
        JsonResult<Map<String, Object>> result = new JsonResult<>();
        if (appJarFile.exists() && appJarFile.length() == length) {
            //无更新, 启动app程序
            result.setSuccess(false);
        } else {
            //更新, 下载文件
            result.setSuccess(true);
            result.setData(remoteConfig);
        }
        return result;
    }

    /**
     * 加载远程配置文件
     *
     * @return 配置信息
     */
    private Map<String, Object> loadRemoteConfig() throws IOException {
        // Appending the current time as the v parameter gives each request a distinct URL.
        String url = getDomain() + KEY_CHECK_CONFIG + "?v=" + Tools.date.formatDate(DateUtil.FORMAT.YYYYMMDDHHMMSS);
        log.info(url);
        String json = Tools.http.getForString(url, Collections.emptyMap(), false);
        //保存配置文件信息到根目录, KEY_CHECK_CONFIG
        String configFilePath = AppUtils.getRootPath(KEY_CHECK_CONFIG);
        // The raw JSON is saved before parsing so that Version can later read its date entry.
        Tools.file.fileWriteText(configFilePath, json, "utf-8");
        //加载为map
        return Tools.json.toMap(json);
    }

    /**
     * 获取远程文件的长度
     *
     * @param remoteConfig 远程的配置文件
     * @return jar包文件的长度
     */
    private long getJarLengthFromConfig(Map<String, Object> remoteConfig) {
        // A JSON number is returned directly; otherwise the value's text is parsed. An absent
        // entry, or text that comes out as 0, throws. Example: "2048" gives 2048, while "0" fails.
        Object filelengths = remoteConfig.get("filelength");
        if (filelengths == null) {
            log.error("不能加载版本信息：" + getDomain() + KEY_CHECK_CONFIG);
            throw new YMException("不能加载版本信息!");
        }
        if (filelengths instanceof Number) {
            return ((Number) filelengths).longValue();
        }
        long length = Tools.number.nullIf(filelengths.toString(), 0L);
        if (length == 0) {
            log.error("不能加载版本信息,文件长度为0：" + getDomain() + KEY_CHECK_CONFIG);
            throw new YMException("不能加载版本信息,文件长度为0 !");
        }
        return length;
    }

    /**
     * Streams the zip into the app root in 128 KB chunks and emits the bytes read so far against
     * fileSize after each chunk, then verifies and unzips it. Example: with a fileSize of 1000000,
     * after 262144 bytes the percent is about 0.26.
     */
    private void downloadZip(Subscriber<? super UpdateProgressInfo> subscriber, long fileSize, Object sign) throws IOException {
        String url = getDomain() + KEY_DOWN_NAME + "?v=" + Tools.date.formatDate(DateUtil.FORMAT.YYYYMMDDHHMMSS);
        log.info(url);
        try (InputStream is = Tools.http.getForInputStream(url, null, false)) {
            if (is == null) {
                throw new YMException("不存在更新包:" + getDomain() + KEY_DOWN_NAME);
            }
            //删除已经存了的zip压缩包
            String appRootPath = AppUtils.getRootPath(null);
            File zipFile = new File(appRootPath, KEY_DOWN_NAME);
            if (zipFile.exists()) {
                zipFile.delete();
            }
            //读取重新下载
            int readLength = 0;
            try (OutputStream os = new FileOutputStream(zipFile)) {
                byte[] buf = new byte[128 * 1024];
                int len = is.read(buf);
                while (len != -1) {
                    os.write(buf, 0, len);
                    os.flush();
                    readLength += len;
                    log.debug("已下载: " + readLength);
                    subscriber.onNext(new UpdateProgressInfo(readLength, fileSize));
                    len = is.read(buf);
                }
            }
            //签名不符的更新包不解压, 也不运行
            checkSign(zipFile, sign);
            //zip解压目录
            String outDir = zipFile.getParent();
            // outDir is the zip's own directory, the app root, so extracted entries land next to
            // the jar that runApp starts.
            log.info("解压目录: " + outDir);
            //解压到 当前path的上一级目录
            Compressor comp = Compressor.getInstance();
            // After extraction a final item reports fileSize of fileSize, which is 100%, because
            // the chunk updates stop at the downloaded size.
            comp.unZip(zipFile.getAbsolutePath(), outDir);
            //下载完毕
            subscriber.onNext(new UpdateProgressInfo(fileSize, fileSize));
        }
    }

    /**
     * 用配置的公钥(update.publickey)校验更新包的签名(Ed25519, base64), 不符时删除更新包并抛出异常
     *
     * @param zipFile 下载的更新包
     * @param sign    远程配置文件中的签名
     */
    private void checkSign(File zipFile, Object sign) throws IOException {
        // Verifies the whole file, read into memory, against the base64 signature. A missing
        // signature, a malformed key or signature, or a mismatch all fall through to deleting the
        // zip and throwing, so nothing is extracted.
        try {
            byte[] publicKey = Base64.getDecoder().decode(Tools.config.getValue(KEY_UPDATE_PUBLIC_KEY, ""));
            Signature verifier = Signature.getInstance("Ed25519");
            verifier.initVerify(KeyFactory.getInstance("Ed25519").generatePublic(new X509EncodedKeySpec(publicKey)));
            verifier.update(Files.readAllBytes(zipFile.toPath()));
            if (sign != null && verifier.verify(Base64.getDecoder().decode(sign.toString()))) {
                return;
            }
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            log.error("校验更新包签名出错", e);
        }
        zipFile.delete();
        throw new YMException("更新包签名校验失败!");
    }

    /**
     * 运行程序
     */
    private void runApp() {
        // Starts the jar as a separate process from an argument list and does not wait for it.
        // Stdout goes to a run<timestamp>.log file resolved against the working directory, and
        // stderr goes to this process's error stream. Failures are logged and shown in an alert,
        // and onCompleted still exits afterwards.
        try {
            String jdk = getJavaCommand();
            File jar = new File(AppUtils.getRootPath(KEY_APP_JAR_NAME));
            // formatDate returns a StringBuilder, so the extension is appended to it before the
            // name is joined with the run prefix.
            StringBuilder logs = Tools.date.formatDate(DateUtil.FORMAT.YYYYMMDDHHMMSS).append(".log");
            //参数列表启动, 输出写入run*.log, 不经过shell
            ProcessBuilder command = new ProcessBuilder(jdk, "-jar", jar.getAbsolutePath())
                    .redirectOutput(new File(Tools.string.join("run", logs).toString()))
                    .redirectError(ProcessBuilder.Redirect.INHERIT);
            log.info(command.command().toString());
            command.start();
        } catch (Exception e) {
            log.error("更新程序出错", e);
            AppUtils.showMessage(Alert.AlertType.ERROR, e.getMessage());
        }
    }

    /**
     * 获得java命令的路径
     *
     * @return java命令路径
     */
    private String getJavaCommand() {
        // Prefers a java.exe bundled under the app root's jdk folder; otherwise it falls back to
        // java resolved from the PATH.
        String jdk = AppUtils.getRootPath("\\jdk\\jre\\bin\\java.exe");
        File java = new File(jdk);
        if (java.exists()) {
            return java.getAbsolutePath();
        }
        return "java";
    }


    private String getDomain() {
        return VERSION_DOMAIN;
    }
}
