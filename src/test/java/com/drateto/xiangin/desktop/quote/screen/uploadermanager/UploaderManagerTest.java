/*
 * Checks how UploaderManager sorts an upload between its uploading and uploaded lists by the
 * upload's progress. A real 20,000-byte upload through ApiClient and UploadManager supplies two
 * genuine ProgressInfo values: the first report, still sending, and the last, finished. An
 * IUploader proxy exposes a progress property that the test sets by hand. Each set is followed at
 * once by assertions, so the manager must move the upload synchronously when the property changes.
 * After remove(upload, true), a later change must not put it back, and the delete hook must have
 * run once.
 */
package com.drateto.xiangin.desktop.quote.screen.uploadermanager;

import com.drateto.xiangin.desktop.quote.Fx;
import com.drateto.xiangin.desktop.quote.api.ApiClient;
import com.drateto.xiangin.desktop.quote.api.JsonResultFlatFunc;
import com.drateto.xiangin.desktop.quote.upload.ProgressInfo;
import com.drateto.xiangin.desktop.quote.upload.UploadManager;
import com.drateto.xiangin.desktop.quote.upload.UploadParams;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import javafx.beans.property.SimpleObjectProperty;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class UploaderManagerTest {

    @Test
    void uploadMovesToTheUploadedListWhenDoneAndBackOnRestartAndLeavesOnRemove(@TempDir File dir) throws Exception {
        Fx.app();
        File file = new File(dir, "card.pdf");
        Files.write(file.toPath(), new byte[20_000]);
        // toList().toBlocking().single() collects every emitted ProgressInfo into one list and
        // blocks until the upload stream completes.
        List<ProgressInfo> reports = ApiClient.get().uploadToken("ORDER").flatMap(new JsonResultFlatFunc<>())
                .flatMap(token -> UploadManager.put(new UploadParams(file, token))).toList().toBlocking().single();
        // Taking the first and the last report only tells them apart when the upload emits at
        // least two reports; with one, the two assertions below contradict each other.
        ProgressInfo sending = reports.get(0), done = reports.get(reports.size() - 1);
        assertFalse(sending.isUploaded());
        assertTrue(done.isUploaded());

        SimpleObjectProperty<ProgressInfo> progress = new SimpleObjectProperty<>();
        // A one-element array lets the handler lambda count doDeleteUpload calls.
        int[] deleted = {0};
        // Any method not named in the switch returns null from the handler, which Java's proxy
        // turns into a NullPointerException if that method returns a primitive.
        IUploader upload = (IUploader) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IUploader.class},
                (proxy, method, args) -> switch (method.getName()) {
                    case "uploadProgressProperty" -> progress;
                    case "getUploadProgress" -> progress.get();
                    case "getUploadFile" -> file;
                    case "getExtraData" -> Map.of();
                    case "doDeleteUpload" -> deleted[0]++;
                    // equals is identity and hashCode a fixed 1, so List.of(upload) compares equal
                    // to a list that holds this same proxy.
                    case "equals" -> proxy == args[0];
                    case "hashCode" -> 1;
                    default -> null;
                });
        Fx.run(() -> {
            UploaderManager.add(upload);
            progress.set(sending);
            assertEquals(List.of(upload), UploaderManager.uploadingListProperty());
            progress.set(done);
            assertEquals(List.of(), UploaderManager.uploadingListProperty());
            assertEquals(List.of(upload), UploaderManager.uploadedListProperty());
            progress.set(sending);
            assertEquals(List.of(upload), UploaderManager.uploadingListProperty());
            assertEquals(List.of(), UploaderManager.uploadedListProperty());

            // The test first removes the upload and then sets done, so the final checks show that
            // a removed upload stays out of both lists; by then doDeleteUpload has run exactly
            // once.
            UploaderManager.remove(upload, true);
            progress.set(done);
            assertEquals(1, deleted[0]);
            assertEquals(List.of(), UploaderManager.list());
            assertEquals(List.of(), UploaderManager.uploadedListProperty());
        });
    }
}
