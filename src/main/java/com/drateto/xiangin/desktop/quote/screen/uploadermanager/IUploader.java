/*
 * Contract for one upload job as the manager and the list rows use it: the file, a progress value
 * that can be read and observed, extra display data, and actions to show, start, stop, toggle,
 * cancel and delete the upload.
 */
package com.drateto.xiangin.desktop.quote.screen.uploadermanager;

import com.drateto.xiangin.desktop.quote.control.uploader.UploadState;
import com.drateto.xiangin.desktop.quote.upload.ProgressInfo;

import java.io.File;
import java.util.Map;

import javafx.beans.property.ReadOnlyObjectProperty;

public interface IUploader {

	File getUploadFile();

	ProgressInfo getUploadProgress();

	ReadOnlyObjectProperty<ProgressInfo> uploadProgressProperty();

	Map<String, Object> getExtraData();

	void doShow();

	void doStartUpload();

	void doStopUpload();

	void doToggleUpload();

	void tryCancelUpload();

	void doDeleteUpload();

	void tryDeleteUpload();

	UploadState getUploadState();
}
