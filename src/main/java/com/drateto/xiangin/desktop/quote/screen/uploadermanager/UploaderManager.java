/*
 * Static registry of upload jobs. UPLOADER_LIST holds every registered job and
 * PROGRESS_LISTENER_LIST holds the progress listener added to each one, at the same index. These
 * listeners move a job between UPLOADING_LIST and UPLOADED_LIST as its progress crosses the
 * uploaded mark. Jobs enter through add and leave through the remove methods, which keep the two
 * parallel lists aligned, and current walks the jobs in turn.
 */
package com.drateto.xiangin.desktop.quote.screen.uploadermanager;

import com.drateto.xiangin.desktop.quote.upload.ProgressInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.IntStream;

import javafx.beans.property.ReadOnlyListProperty;
import javafx.beans.property.ReadOnlyListWrapper;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;

public class UploaderManager {

	private static final ReadOnlyListWrapper<IUploader> UPLOADER_LIST = new ReadOnlyListWrapper<>(FXCollections.observableList(new ArrayList<>()));
	/**
	 * Index i here is the listener attached to the job at index i of UPLOADER_LIST.
	 */
	private static final List<ChangeListener<ProgressInfo>> PROGRESS_LISTENER_LIST = new ArrayList<>();
	private static final ReadOnlyListWrapper<IUploader> UPLOADING_LIST = new ReadOnlyListWrapper<>(FXCollections.observableList(new ArrayList<>()));
	private static final ReadOnlyListWrapper<IUploader> UPLOADED_LIST = new ReadOnlyListWrapper<>(FXCollections.observableList(new ArrayList<>()));

	private static final int UPLOADING = 1;
	private static final int UPLOADED = 2;
	private static int currentIndex = 0;

	private static ChangeListener<ProgressInfo> buildUploadStateChangeListener(IUploader uploader) {
		return (observable, oldValue, progressInfo) -> {
			// Only a change in isUploaded moves the job. An old value of null with a new uploaded
			// value counts as finishing, an old uploaded value with a new not-uploaded one sends
			// the job back, and two not-uploaded values leave the lists alone.
			if (oldValue != null && oldValue.isUploaded() && !progressInfo.isUploaded()) {    // uploaded -> uploading
				// added to uploading list
				if (UPLOADED_LIST.contains(uploader)) {
					UPLOADED_LIST.remove(uploader);
				}
				UPLOADING_LIST.add(uploader);
			} else if ((oldValue == null || !oldValue.isUploaded()) && progressInfo.isUploaded()) {   // uploading -> uploaded
				// added to uploaded list
				if (UPLOADING_LIST.contains(uploader)) {
					UPLOADING_LIST.remove(uploader);
				}
				UPLOADED_LIST.add(uploader);
			}
		};
	}

	public static void add(IUploader uploader) {
		if (uploader == null) {
			return;
		}
		// A job already present (by equals) is ignored, so no second listener is attached to it.
		if (!UPLOADER_LIST.contains(uploader)) {
			UPLOADER_LIST.add(uploader);
			// 上传状态监听器
			final ChangeListener<ProgressInfo> uploadStateChangeListener = buildUploadStateChangeListener(uploader);
			PROGRESS_LISTENER_LIST.add(uploadStateChangeListener);
			uploader.uploadProgressProperty().addListener(uploadStateChangeListener);
			// initial uploading list and uploaded list
			final int uploadState = getUploadState(uploader);
			if (UPLOADING == uploadState) {
				UPLOADING_LIST.add(uploader);
			} else if (UPLOADED == uploadState) {
				UPLOADED_LIST.add(uploader);
			}
		}
	}

	private static void remove(int index, boolean isRemoveResult) {
		IUploader uploader = UPLOADER_LIST.remove(index);
		ChangeListener<ProgressInfo> listener = PROGRESS_LISTENER_LIST.remove(index);
		if (uploader != null) {
			if (isRemoveResult) {
				// remove uploaded file
				uploader.doDeleteUpload();
			}
			// remove progress change listener
			uploader.uploadProgressProperty().removeListener(listener);
			// removed from uploading list or uploaded list
			UPLOADING_LIST.remove(uploader);
			UPLOADED_LIST.remove(uploader);
		}
	}

	public static void remove(IUploader uploader, boolean isRemoveResult) {
		// indexOf gives -1 for an unknown job, which fails the range check, so nothing happens.
		int index = UPLOADER_LIST.indexOf(uploader);
		if (0 <= index && index < UPLOADER_LIST.size()) {
			remove(index, isRemoveResult);
		}
	}

	public static void removeAll(boolean isRemoveResult) {
		int size = UPLOADER_LIST.size();
		// Removes from the last index down, for example 2, 1, 0 for size 3, so each index is still
		// valid after the removals before it.
		IntStream.iterate(size - 1, idx -> idx - 1).limit(size).forEach(idx -> {
			remove(idx, isRemoveResult);
		});
	}

	public static Optional<IUploader> current() {
		if (UPLOADER_LIST.size() == 0) {
			return Optional.empty();
		}
		if (currentIndex >= UPLOADER_LIST.size()) {
			currentIndex = 0;
		}
		// With 3 jobs, successive calls return those at 0, 1, 2, then 0 again; after removals
		// shrink the list, a cursor past the end restarts at 0.
		return Optional.ofNullable(UPLOADER_LIST.get(currentIndex++));
	}

	public static List<IUploader> list() {
		return UPLOADER_LIST.get();
	}

	public static ReadOnlyListProperty<IUploader> listProperty() {
		return UPLOADER_LIST.getReadOnlyProperty();
	}

	static ReadOnlyListProperty<IUploader> uploadingListProperty() {
		return UPLOADING_LIST.getReadOnlyProperty();
	}

	static ReadOnlyListProperty<IUploader> uploadedListProperty() {
		return UPLOADED_LIST.getReadOnlyProperty();
	}

	private static int getUploadState(IUploader uploader) {
		ProgressInfo uploadProgress = uploader.getUploadProgress();
		if (uploadProgress == null) {
			return UPLOADING;
		}
		if (uploadProgress.isUploaded()) {
			return UPLOADED;
		} else {
			return UPLOADING;
		}
	}
}
