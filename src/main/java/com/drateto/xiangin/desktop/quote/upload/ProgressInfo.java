package com.drateto.xiangin.desktop.quote.upload;

/**
 * One progress report of an upload. Only the last report of an upload carries the response, and
 * only that one counts as uploaded. It keeps identity equality on purpose, so a property set to a
 * new report always notifies its listeners.
 */
public class ProgressInfo {
    private final long uploadedSize;
    private final long totalSize;
    private final long speed;
    private final ResponseInfo responseInfo;

    ProgressInfo(long uploadedSize, long totalSize, long speed, ResponseInfo responseInfo) {
        this.uploadedSize = uploadedSize;
        this.totalSize = totalSize;
        this.speed = speed;
        this.responseInfo = responseInfo;
    }

    /**
     * 已上传的比例, 0 到 1
     */
    public double getPercent() {
        if (totalSize == 0) {
            return isUploaded() ? 1 : 0;
        }
        return uploadedSize * 1.0 / totalSize;
    }

    public long getUploadedSize() {
        return uploadedSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    /**
     * 上传速度, 字节/秒
     */
    public long getSpeed() {
        return speed;
    }

    public boolean isUploaded() {
        return responseInfo != null;
    }

    /**
     * Null until the upload is done.
     */
    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }
}
