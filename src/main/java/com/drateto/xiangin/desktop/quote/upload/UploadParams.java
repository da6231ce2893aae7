package com.drateto.xiangin.desktop.quote.upload;

import com.drateto.xiangin.desktop.quote.model.UploadToken;
import com.squareup.okhttp.Call;

import java.io.File;

/**
 * One upload: the file and the token it is sent with. UploadManager.put stores the running
 * request here, so another thread can cancel it.
 */
public class UploadParams {
    final File file;
    final UploadToken uploadToken;
    private volatile Call uploadRequest;

    public UploadParams(File file, UploadToken uploadToken) {
        this.file = file;
        this.uploadToken = uploadToken;
    }

    /**
     * Null until put has built the request.
     */
    public Call getUploadRequest() {
        return uploadRequest;
    }

    void setUploadRequest(Call uploadRequest) {
        this.uploadRequest = uploadRequest;
    }
}
