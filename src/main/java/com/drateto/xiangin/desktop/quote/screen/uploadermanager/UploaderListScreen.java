/*
 * Window listing upload jobs on two tabs, uploading and uploaded, each a VBox of rows mirroring a
 * list held by UploaderManager. Selecting a tab fills its pane from the current list and adds a
 * change listener that keeps the rows in step; deselecting the tab clears the pane and removes the
 * listener. onDetach removes both listeners, and the next onAttach clears the panes and re-fires
 * the selection event of the selected tab to rebuild it.
 */
package com.drateto.xiangin.desktop.quote.screen.uploadermanager;

import com.drateto.xiangin.desktop.quote.model.Size;
import com.drateto.xiangin.mvp.AbsAnchorPaneView;

import java.util.List;
import java.util.function.Function;
import java.util.stream.IntStream;

import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class UploaderListScreen extends AbsAnchorPaneView<UploaderListView, UploaderListPresenter>
		implements UploaderListView {

	@FXML
	private TabPane uploadPane;
	@FXML
	private VBox uploadingPane;
	@FXML
	private VBox uploadedPane;

	/**
	 * Created on the first selection of each tab and reused afterwards, so removeListener finds
	 * the same instance that was added.
	 */
	private ListChangeListener<IUploader> uploadingChangeListener;
	private ListChangeListener<IUploader> uploadedChangeListener;
	/**
	 * Set by onDetach and read by the next onAttach to decide whether to rebuild.
	 */
	private boolean isDetached = false;

	public UploaderListScreen() {
		super("uploaderListScreen.fxml");
	}

	/**
	 * Builds a listener that walks every change segment: added jobs become new rows appended at
	 * the end of the pane, and each removed job loses its rows by identity match on user data.
	 */
	private ListChangeListener<IUploader> buildChangeListener(Pane pane, Function<IUploader, Node> itemCreator) {
		return change -> {
			ObservableList<Node> children = pane.getChildren();
			while (change.next()) {
				if (change.wasAdded()) {
					addAllUploader(children, change.getAddedSubList(), itemCreator);
				}
				if (change.wasRemoved()) {
					change.getRemoved().forEach(uploader -> removeUploader(children, uploader));
				}
			}
		};
	}

	private void addAllUploader(ObservableList<Node> children, List<? extends IUploader> uploaderList, Function<IUploader, Node> itemCreator) {
		uploaderList.stream().map(itemCreator).forEach(children::add);
	}

	private void removeUploader(ObservableList<Node> children, IUploader uploader) {
		// Walks indexes from last to first so that removing one does not shift those still to
		// visit; with 3 children it visits 2, 1, 0. Every row holding the job is removed.
		IntStream.iterate(children.size() - 1, idx -> idx - 1).limit(children.size()).forEach(idx -> {
			Node node = children.get(idx);
			if (uploader == node.getUserData()) {
				children.remove(idx);
			}
		});
	}

	@Override
	public void onAttach() {
		super.onAttach();
		// MainScreen shows this dialog again after hiding it, and onDetach stopped the listening
		// then. The selected tab is listed afresh and listens again, as when it is selected.
		if (isDetached) {
			isDetached = false;
			uploadingPane.getChildren().clear();
			uploadedPane.getChildren().clear();
			Tab tab = uploadPane.getSelectionModel().getSelectedItem();
			Event.fireEvent(tab, new Event(tab, tab, Tab.SELECTION_CHANGED_EVENT));
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		isDetached = true;
		if (uploadingChangeListener != null) {
			UploaderManager.uploadingListProperty().removeListener(uploadingChangeListener);
		}
		if (uploadedChangeListener != null) {
			UploaderManager.uploadedListProperty().removeListener(uploadedChangeListener);
		}
	}

	@Override
	public Size getSize() {
		return new Size(730, 525);
	}

	@Override
	public boolean isResizable() {
		return false;
	}

	@FXML
	private void doToggleUploadingList(Event event) {
		Tab tab = (Tab) event.getSource();
		// Each addListener here is paired with the removeListener on deselection or in onDetach.
		if (tab.isSelected()) {
			// Build original uploading item list
			showUploadingList();
			// uploading list change listener
			if (uploadingChangeListener == null) {
				uploadingChangeListener = buildChangeListener(uploadingPane, UploadingItem::new);
			}
			// add uploading list change listener
			UploaderManager.uploadingListProperty().addListener(uploadingChangeListener);
		} else {
			// clear uploading list
			uploadingPane.getChildren().clear();
			// remove uploading list change listener
			UploaderManager.uploadingListProperty().removeListener(uploadingChangeListener);
		}
	}

	private void showUploadingList() {
		ObservableList<Node> children = uploadingPane.getChildren();
		// Passing the list property itself adds one row for each job currently in it.
		addAllUploader(children, UploaderManager.uploadingListProperty(), UploadingItem::new);
	}

	@FXML
	private void doToggleUploadedList(Event event) {
		Tab tab = (Tab) event.getSource();
		// Same scheme as the uploading tab, applied to the uploaded list and UploadedItem rows.
		if (tab.isSelected()) {
			// Build original uploaded item list
			showUploadedList();
			// uploaded list change listener
			if (uploadedChangeListener == null) {
				uploadedChangeListener = buildChangeListener(uploadedPane, UploadedItem::new);
			}
			// add uploaded list change listener
			UploaderManager.uploadedListProperty().addListener(uploadedChangeListener);
		} else {
			// clear uploaded list
			uploadedPane.getChildren().clear();
			// remove uploaded list change listener
			UploaderManager.uploadedListProperty().removeListener(uploadedChangeListener);
		}
	}

	private void showUploadedList() {
		ObservableList<Node> children = uploadedPane.getChildren();
		addAllUploader(children, UploaderManager.uploadedListProperty(), UploadedItem::new);
	}


}
