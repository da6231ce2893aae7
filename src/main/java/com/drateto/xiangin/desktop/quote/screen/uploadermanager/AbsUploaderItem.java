/*
 * Base row for one upload job: loads its FXML with itself as root and controller, keeps the job,
 * and labels the goods and supplier from the job's extra data.
 */
package com.drateto.xiangin.desktop.quote.screen.uploadermanager;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

class AbsUploaderItem extends HBox {

	@FXML
	protected Label itemFilename;
	@FXML
	protected Label itemGoodsName;
	@FXML
	protected Label itemSupplierName;

	protected final IUploader uploader;

	AbsUploaderItem(IUploader uploader, String fxml) {
		try {
			URL resource = getClass().getResource(fxml);
			FXMLLoader fxmlLoader = new FXMLLoader(resource);
			fxmlLoader.setRoot(this);
			fxmlLoader.setController(this);
			fxmlLoader.load();
			// The job is also kept as user data, because UploaderListScreen finds and removes rows
			// by comparing this value by identity.
			this.uploader = uploader;
			this.setUserData(uploader);
			// render runs inside the constructor after FXML injection, so subclass overrides can
			// use their @FXML fields; those fields must have no initializers, or they would
			// overwrite the injected controls once this constructor returns.
			render();
		} catch (IOException exception) {
			throw new RuntimeException(exception);
		}
	}

	protected void render() {
		Map<String, Object> extraData = uploader.getExtraData();
		itemGoodsName.setText("商品名称: " + extraData.get("goodsName"));
		itemSupplierName.setText("供应商: " + extraData.get("supplierName"));
	}

	@FXML
	protected void doShowDetail() {
		if (uploader != null) {
			uploader.doShow();
		}
	}

}
