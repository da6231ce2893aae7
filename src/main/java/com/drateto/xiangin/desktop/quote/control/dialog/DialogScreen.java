/*
 * Dialog frame that wraps a content pane under a title bar, loaded from dialogScreen.fxml with
 * this object as both root and controller. On attach, the content is inserted below a 35-pixel top
 * strip and the title text is set. The close and minimise buttons act on the Stage that holds the
 * scene. Resizability and size come from the content, with the size padded for the frame.
 */
package com.drateto.xiangin.desktop.quote.control.dialog;

import com.drateto.xiangin.desktop.quote.model.Size;
import com.drateto.xiangin.mvp.FrameView;

import java.io.IOException;
import java.net.URL;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

public class DialogScreen extends AnchorPane implements DialogView {

    @FXML
    private Label dialogTitle;

    private final Pane content;

    private final String title;

    /**
     * A failure to read the FXML is rethrown unchecked, so a missing or broken layout stops
     * construction.
     */
    public DialogScreen(Pane content, String title) {
        try {
            URL resource = getClass().getResource("dialogScreen.fxml");
            FXMLLoader fxmlLoader = new FXMLLoader(resource);
            fxmlLoader.setRoot(this);
            fxmlLoader.setController(this);
            fxmlLoader.load();

            this.content = content;
            this.title = title;

        } catch (IOException exception) {
            throw new RuntimeException(exception);
        }
    }

    @Override
    public void onAttach() {
        // The containment check lets onAttach run more than once without adding the content twice;
        // adding the same node twice to one children list would throw.
        if (!this.getChildren().contains(content)) {
            dialogTitle.setText(title);
            AnchorPane.setTopAnchor(content, 35.0);
            AnchorPane.setBottomAnchor(content, 0.0);
            AnchorPane.setLeftAnchor(content, 0.0);
            AnchorPane.setRightAnchor(content, 0.0);
            this.getChildren().add(content);
        }
        DialogView.super.onAttach();
    }

    @Override
    public String getTitle() {
        return title;
    }

    @FXML
    private void doClose() {
        Stage stage = (Stage) getScene().getWindow();
        // Fires a close request instead of closing directly, so the Stage's close-request handlers
        // run as they would for the window's own close button and can consume the event. The
        // scene's window must be a Stage.
        stage.fireEvent(new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST));
    }

    @FXML
    private void doMinimum() {
        Stage stage = (Stage) getScene().getWindow();
        stage.setIconified(true);
    }

    @Override
    public boolean isResizable() {
        return content.isResizable();
    }

    @Override
    public Size getSize() {
        if (content instanceof FrameView) {
            Size size = ((FrameView)content).getSize();
            // Pads the content's size for the frame: a 400 by 300 content gives 402 by 337.
            return new Size(size.getWidth() + 2, size.getHeight() + 37);
        }
        // Content that is not a FrameView reports no size.
        return null;
    }
}
