/*
 * Dialog screen where the user picks a print file for upload, must tick an agreement before the OK
 * button is enabled, and then confirms. On confirm, if the Uploader control reports an
 * uploaded-file key, an UploaderDialogEvent of type OK is fired at this node, carrying the file
 * and the key, and the handler set through the onOk property receives it. The window is then
 * closed by a close request in every case.
 */
package com.drateto.xiangin.desktop.quote.screen.uploaderdialog;

import com.drateto.xiangin.desktop.quote.AppUtils;
import com.drateto.xiangin.desktop.quote.OrderFileUtils;
import com.drateto.xiangin.desktop.quote.control.uploader.Uploader;
import com.drateto.xiangin.desktop.quote.model.Size;
import com.drateto.xiangin.mvp.AbsAnchorPaneView;
import com.drateto.ymf.util.Tools;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ObjectPropertyBase;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

public class UploaderDialogScreen extends AbsAnchorPaneView<UploaderDialogView, UploaderDialogPresenter>
		implements UploaderDialogView {

	@FXML
	private Uploader orderUploader;
	@FXML
	private CheckBox orderAgreement;
	@FXML
	private Button orderOkBtn;

	public UploaderDialogScreen() {
		super("uploaderDialogScreen.fxml");
	}

	@Override
	public void onAttach() {
		orderUploader.setFileChooseTitle("上传印刷文件");
		orderUploader.setExtensionTitle("图片;原文件;压缩文件");
		orderUploader.setExtensions(OrderFileUtils.EXTENSIONS);
		super.onAttach();
	}

	@Override
	public Size getSize() {
		return new Size(616, 300);
	}

	public final ObjectProperty<EventHandler<UploaderDialogEvent>> onOkProperty() {
		return onOk;
	}

	public final void setOnOk(EventHandler<UploaderDialogEvent> value) {
		onOk.set(value);
	}

	public final EventHandler<UploaderDialogEvent> getOnOk() {
		return onOk.get();
	}

	/**
	 * Setting a handler runs invalidated(), which registers it as this node's handler for
	 * UploaderDialogEvent.OK so that fireEvent in doFinished reaches it; setting null clears that
	 * handler.
	 */
	private ObjectProperty<EventHandler<UploaderDialogEvent>> onOk = new ObjectPropertyBase<EventHandler<UploaderDialogEvent>>() {

		@Override
		public Object getBean() {
			return UploaderDialogScreen.this;
		}

		@Override
		public String getName() {
			return "onOk"; //$NON-NLS-1$
		}

		@Override
		protected void invalidated() {
			setEventHandler(UploaderDialogEvent.OK, get());
		}
	};

	@FXML
	private void doToggleButtonState() {
		orderOkBtn.setDisable(!orderAgreement.isSelected());
	}

	@FXML
	private void doOpenAgreementLink() {
		AppUtils.openXianginUrlInBrowser("../infor/helpcenter/help.ac?classify=01&classid=010301");
	}

	@FXML
	private void doFinished() {
		String uploadedFileKey = orderUploader.getUploadedFileKey();
		// With no uploaded key, the dialog just closes and no event is fired.
		if (Tools.string.isEmpty(uploadedFileKey)) {
			doClose();
			return;
		}
		if (getOnOk() != null) {
			UploaderDialogEvent event = new UploaderDialogEvent(this, this, UploaderDialogEvent.OK);
			event.setUploadFile(orderUploader.getUploadFile());
			event.setUploadedFileKey(uploadedFileKey);
			fireEvent(event);
		}
		doClose();
	}

	private void doClose() {
		// close the uploader dialog window
		Stage stage = (Stage) getScene().getWindow();
		// A close request, rather than a direct close, so any close-request handler on the stage
		// runs as it would for the window's own close button.
		stage.fireEvent(new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST));
	}
}
