/*
 * Lists the four phases that an uploader's uploadState property moves through.
 */
package com.drateto.xiangin.desktop.quote.control.uploader;

public enum UploadState {
    STANDBY, UPLOADING, PAUSED, UPLOADED
}
