/*
 * Row for a finished upload: adds the file name and its readable size to the base row's goods and
 * supplier labels.
 */
package com.drateto.xiangin.desktop.quote.screen.uploadermanager;

import com.drateto.xiangin.desktop.quote.OrderFileUtils;

import java.io.File;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

class UploadedItem extends AbsUploaderItem {

	@FXML
	private Label itemFileSize;

	UploadedItem(IUploader uploader) {
		super(uploader, "uploadedItem.fxml");
	}

	@Override
	protected void render() {
		super.render();
		// upload file info
		File uploadFile = uploader.getUploadFile();
		itemFilename.setText("文件名称: " + uploadFile.getName());
		// File.length gives the size in bytes, or 0 if the file no longer exists.
		String size = OrderFileUtils.toReadableSize(uploadFile.length());
		itemFileSize.setText(size);
	}

}
