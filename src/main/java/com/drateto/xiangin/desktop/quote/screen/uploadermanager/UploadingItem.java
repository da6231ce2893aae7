/*
 * Row for a running upload: shows the file name, a progress bar and percent, uploaded and total
 * size, and speed, refreshed on every change of the job's progress. A toggle button starts or
 * pauses the job and is styled from its state, and delete asks the job to cancel.
 */
package com.drateto.xiangin.desktop.quote.screen.uploadermanager;

import com.drateto.xiangin.desktop.quote.OrderFileUtils;
import com.drateto.xiangin.desktop.quote.control.uploader.UploadState;
import com.drateto.xiangin.desktop.quote.upload.ProgressInfo;

import javafx.beans.value.ChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;

class UploadingItem extends AbsUploaderItem {

	private static final String CLASS_BTN_START = "btn-start";

	private static final String CLASS_BTN_PAUSE = "btn-pause";

	@FXML
	private ProgressBar itemProgress;
	@FXML
	private Label itemProgressText;
	@FXML
	private Label itemSpeed;
	@FXML
	private Label itemUploadSize;
	@FXML
	private Button itemUploadToggle;

	UploadingItem(IUploader uploader) {
		super(uploader, "uploadingItem.fxml");
	}

	@Override
	protected void render() {
		super.render();
		// Fills the row at once from the current progress, before any change arrives.
		updateProgress(uploader.getUploadProgress());
		updateToggleButtonStyle(itemUploadToggle);

		ChangeListener<ProgressInfo> progressListener = (observable, oldValue, progressInfo) -> {
			updateProgress(progressInfo);
		};
		uploader.uploadProgressProperty().addListener(progressListener);
		// A row taken out of the list is not shown again (the list builds new rows), so it stops
		// listening to the job.
		parentProperty().addListener((observable, oldParent, parent) -> {
			if (parent == null) {
				uploader.uploadProgressProperty().removeListener(progressListener);
			}
		});
	}

	private void updateProgress(ProgressInfo progressInfo) {
		// For a job with no progress yet, the labels stay as they were loaded from FXML.
		if (progressInfo == null) {
			return;
		}
		itemFilename.setText("正在上传: " + uploader.getUploadFile().getName());
		itemProgress.setProgress(progressInfo.getPercent());
		// percent text
		int percent = (int) (progressInfo.getPercent() * 100D);
		itemProgressText.setText(percent + "%");
		// upload size
		String uploadedSize = OrderFileUtils.toReadableSize(progressInfo.getUploadedSize());
		String totalSize = OrderFileUtils.toReadableSize(progressInfo.getTotalSize());
		String uploadedSizeText = String.format("%s / %s", uploadedSize, totalSize);
		itemUploadSize.setText(uploadedSizeText);
		// speed
		String speed = OrderFileUtils.toReadableSize(progressInfo.getSpeed());
		String speedText = String.format("上传速度: %s /s", speed);
		itemSpeed.setText(speedText);
	}

	@FXML
	private void doToggleUpload(ActionEvent event) {
		// toggle upload
		if (uploader != null) {
			uploader.doToggleUpload();
		}
		// change toggle upload
		Node node = (Node) event.getSource();
		// The style is read from getUploadState right after the toggle call, and it is applied to
		// the button that sent the event.
		updateToggleButtonStyle(node);
	}

	private void updateToggleButtonStyle(Node node) {
		ObservableList<String> styleClass = node.getStyleClass();
		// UPLOADING gets the pause style and any other state gets the start style, with the
		// opposite class taken off.
		if (uploader.getUploadState() == UploadState.UPLOADING) {
			styleClass.remove(CLASS_BTN_START);
			styleClass.add(CLASS_BTN_PAUSE);
		} else {
			styleClass.remove(CLASS_BTN_PAUSE);
			styleClass.add(CLASS_BTN_START);
		}
	}

	@FXML
	private void doDelete() {
		if (uploader != null) {
			// The row is not removed here; it goes only through UploaderListScreen's list
			// listener, once the job leaves the uploading list.
			uploader.tryCancelUpload();
		}
	}
}
