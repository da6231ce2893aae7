package com.drateto.xiangin.desktop.quote.control.msgbox;

import com.drateto.xiangin.desktop.quote.AppUtils;
import com.drateto.xiangin.desktop.quote.model.Size;
import com.drateto.xiangin.mvp.FrameView;
import com.drateto.ymf.util.Tools;

import java.io.IOException;
import java.net.URL;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

/**
 * 提示信息盒 message box
 */
public class MsgBox extends AnchorPane
        implements FrameView {


    @FXML
    private Label dialogTitle;

    @FXML
    private Pane contentPane;

    @FXML
    private Pane buttonPane;

    private Stage stage;

    private final MsgBoxContent msgBoxContent;

    public MsgBox(MsgBoxContentType contentType) {
        // msgBox.fxml is loaded with this as both root and controller, so the @FXML fields are set
        // before any other use. A load failure becomes an unchecked exception.
        try {
            URL resource = getClass().getResource("msgBox.fxml");
            FXMLLoader fxmlLoader = new FXMLLoader(resource);
            fxmlLoader.setRoot(this);
            fxmlLoader.setController(this);
            fxmlLoader.load();

            // Each getContent call builds a new content, so every MsgBox owns its own.
            this.msgBoxContent = contentType.getContent();
        } catch (IOException exception) {
            throw new RuntimeException(exception);
        }
    }

    @Override
    public void onAttach() {
        // An empty title falls back to 提示.
        if(Tools.string.isEmpty(getTitle())) {
            setTitle("提示");
        }

        // Zero anchors on every edge stretch the content over its parent. Only an AnchorPane
        // parent reads them.
        setTopAnchor(msgBoxContent, 0.0);
        setRightAnchor(msgBoxContent, 0.0);
        setBottomAnchor(msgBoxContent, 0.0);
        setLeftAnchor(msgBoxContent, 0.0);

        // add content to contentPane
        contentPane.getChildren().setAll(msgBoxContent);

        // add buttons to buttonPane
        ObservableList<Node> children = buttonPane.getChildren();
        // Buttons are appended in list order. Ones added to getButtons() after this point are not
        // shown.
        buttons.forEach(children::add);
    }

    @Override
    public Size getSize() {
        // The dialog size is fixed at 442 by 297, paired with isResizable returning false.
        return new Size(442, 297);
    }

    @Override
    public boolean isResizable() {
        return false;
    }

    /**
     * 显示 MsgBox，等待点击取消按钮或者关闭窗口
     */
    public void showAndWait() {
        initStage();
        // Blocks until the stage closes.
        stage.showAndWait();
    }

    private void initStage() {
        // The stage is built once and reused. initModality is allowed only before the first show,
        // so it stays inside this branch.
        if(stage == null) {
            stage = AppUtils.createDialogStage(this);
            stage.initModality(Modality.APPLICATION_MODAL);
        }
    }

    public void close() {
        if(stage != null) {
            // Fires a close request instead of hiding directly, so close-request handlers run and
            // may consume it to keep the window open. Before the first show this does nothing.
            stage.fireEvent(new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST));
        }
    }

    @FXML
    private void doClose() {
        // The first cancel button fires before closing so its action runs. With no cancel button
        // the box just closes.
        tryFireCancelAction();
        close();
    }

    private void tryFireCancelAction() {
        buttons.stream().filter(Button::isCancelButton).findFirst().ifPresent(Button::fire);
    }

    public final StringProperty titleProperty() {
        return dialogTitle.textProperty();
    }

    @Override
    public String getTitle() {

        return dialogTitle.getText();
    }

    public void setTitle(String title) {
        dialogTitle.setText(title);
    }

    public StringProperty graphicTypeProperty() {
        return msgBoxContent.graphicTypeProperty();
    }

    /**
     * 设置 graphic type
     *
     * @param graphicType graphic type {@code MsgBoxGraphicType}
     */
    public void setGraphicType(MsgBoxGraphicType graphicType) {
        // graphicType must not be null. Its type string becomes a style class on the graphic
        // label.
        msgBoxContent.setGraphicType(graphicType.getType());
    }

    /**
     * 获取 graphic type
     *
     * @return graphic type
     */
    public String getGraphicType() {
        return msgBoxContent.getGraphicType();
    }

    /**
     * The component placed in the {@code MsgBox} {@code Header}
     *
     * @return {@code null} or {@code Header}
     */
    public final Node getHeader() {
        return msgBoxContent.getHeader();
    }

    /**
     * Put some user-defined components into the {@code MsgBox} `{@code Header}
     *
     * @param header Some user-defined components
     */
    public final void setHeader(Node header) {
        msgBoxContent.setHeader(header);
    }

    /**
     * Components to place in `{@code MsgBox} `{@code Header}
     * @return the `{@code MsgBox} `{@code Header}
     */
    public final ObjectProperty<Node> headerProperty() {
        return msgBoxContent.headerProperty();
    }

    /**
     * Put the {@code String} into the {@code MsgBox} `{@code Header}
     *
     * @param headerText The target content
     */
    public final void setHeaderText(String headerText) {
        msgBoxContent.setHeaderText(headerText);
    }

    /**
     * The {@code String} content of the `{@code MsgBox} `{@code Header}
     *
     * @return the {@code String} of the `{@code MsgBox} `{@code Header}
     */
    public final String getHeaderText() {
        return msgBoxContent.getHeaderText();
    }

    /**
     * The {@code String} content of the `{@code MsgBox} `{@code Header}
     *
     * @return {@code String} of the `{@code MsgBox} `{@code Header}
     */
    public final StringProperty headerTextProperty() {
        return msgBoxContent.headerTextProperty();
    }

    /**
     * The component placed in the {@code MsgBox} {@code Content}
     *
     * @return {@code null} or {@code Content}
     */
    public final Node getContent() {
        return msgBoxContent.getContent();
    }

    /**
     * Put some user-defined components into the {@code MsgBox} {@code Content}
     *
     * @param content Some user-defined components
     */
    public final void setContent(Node content) {
        msgBoxContent.setContent(content);
    }

    /**
     * Components to place in {@code MsgBox} {@code Content}
     *
     * @return The Components in {@code MsgBox} {@code Content}
     */
    public final ObjectProperty<Node> contentProperty() {
        return msgBoxContent.contentProperty();
    }

    /**
     * Put the {@code String} into the {@code MsgBox} {@code Content}
     *
     * @param contentText The target content
     */
    public final void setContentText(String contentText) {
        msgBoxContent.setContentText(contentText);
    }

    /**
     * The {@code String} content of the {@code MsgBox} {@code Content}
     *
     * @return the {@code String} of the {@code MsgBox} {@code Content}
     */
    public final String getContentText() {
        return msgBoxContent.getContentText();
    }

    /**
     * The {@code String} content of the {@code MsgBox} {@code Content}
     *
     * @return {@code String} of the {@code MsgBox} {@code Content}
     */
    public final StringProperty contentTextProperty() {
        return msgBoxContent.contentTextProperty();
    }

    /**
     * The order here is the order in buttonPane. The first button with isCancelButton set also
     * answers the close control.
     */
    private final ObservableList<Button> buttons = FXCollections.observableArrayList();

    public ObservableList<Button> getButtons() {
        return buttons;
    }
}
