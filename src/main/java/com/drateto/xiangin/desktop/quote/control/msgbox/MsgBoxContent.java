package com.drateto.xiangin.desktop.quote.control.msgbox;

import com.drateto.xiangin.mvp.View;
import com.drateto.ymf.util.Tools;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URL;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

/**
 * Body of a MsgBox: a graphic label, a header pane and a content pane, all loaded from the
 * subclass's FXML.
 */
abstract class MsgBoxContent extends HBox
        implements View {

    @FXML
    private Label boxGraphic;

    @FXML
    private Pane boxHeaderPane;

    @FXML
    private Pane boxContentPane;

    MsgBoxContent(String fxml) {
        try {
            // The path is resolved against the concrete subclass's package.
            URL resource = getClass().getResource(fxml);
            FXMLLoader fxmlLoader = new FXMLLoader(resource);
            fxmlLoader.setRoot(this);
            fxmlLoader.setController(this);
            fxmlLoader.load();
        } catch (IOException exception) {
            throw new RuntimeException(exception);
        }
    }

    @Override
    public void onAttach() {
        // A hidden graphic takes no layout space. While this binding holds, calling setManaged on
        // the label throws; onDetach releases it.
        boxGraphic.managedProperty().bind(boxGraphic.visibleProperty());
    }

    @Override
    public void onDetach() {
        boxGraphic.managedProperty().unbind();
    }

    final BooleanProperty graphicVisibleProperty() {
        return boxGraphic.visibleProperty();
    }

    final void setGraphicVisible(boolean isVisible) {
        boxGraphic.setVisible(isVisible);
    }

    final boolean isGraphicVisible() {
        return boxGraphic.isVisible();
    }

    private final StringProperty graphicType = new SimpleStringProperty(this, "graphicType") {
        // Remembers the type last applied so it can be removed on the next change.
        private WeakReference<String> typeRef = new WeakReference<>(null);

        @Override
        protected void invalidated() {
            final ObservableList<String> styleClass = boxGraphic.getStyleClass();

            // At most one class from this property sits on boxGraphic: the old one is removed
            // before the new one is added, and empty types add nothing. Setting ok then error
            // leaves only error.
            final String oldType = typeRef.get();
            if(Tools.string.isNotEmpty(oldType) && styleClass.contains(oldType)) {
                styleClass.remove(oldType);
            }

            final String newType = getGraphicType();
            typeRef = new WeakReference<String>(newType);
            if(Tools.string.isNotEmpty(newType) && !styleClass.contains(newType)) {
                styleClass.add(newType);
            }
        }
    };

    StringProperty graphicTypeProperty() {
        return graphicType;
    }

    void setGraphicType(String graphicType) {
        this.graphicType.set(graphicType);
    }

    String getGraphicType() {
        return this.graphicType.get();
    }

    /**
     * header and headerText share boxHeaderPane, and each change clears it, so whichever was set
     * last is shown. Setting an equal value again changes nothing, so it will not restore a header
     * that was replaced.
     */
    private final ObjectProperty<Node> header = new SimpleObjectProperty<Node>(this, "header", null) {
        @Override
        protected void invalidated() {
            final ObservableList<Node> children = boxHeaderPane.getChildren();
            children.clear();

            final Node header = getHeader();
            if(header != null) {
                children.add(header);
            }
        }
    };

    /**
     * The component placed in the {@code MsgBox} {@code Header}
     *
     * @return {@code null} or {@code Header}
     */
    final Node getHeader() {
        return this.header.get();
    }

    /**
     * Put some user-defined components into the {@code MsgBox} `{@code Header}
     *
     * @param header Some user-defined components
     */
    final void setHeader(Node header) {
        this.header.setValue(header);
    }

    /**
     * Components to place in `{@code MsgBox} `{@code Header}
     *
     * @return the `{@code MsgBox} `{@code Header}
     */
    final ObjectProperty<Node> headerProperty() {
        return header;
    }

    private final StringProperty headerText = new SimpleStringProperty(this, "headerText") {
        @Override
        protected void invalidated() {
            final ObservableList<Node> children = boxHeaderPane.getChildren();
            children.clear();

            final String headerText = getHeaderText();
            // An empty text leaves the header pane empty.
            if(Tools.string.isNotEmpty(headerText)) {
                final Label header = new Label(headerText);
                children.add(header);
            }
        }
    };

    /**
     * Put the {@code String} into the {@code MsgBox} `{@code Header}
     *
     * @param headerText The target content
     */
    final void setHeaderText(String headerText) {
        this.headerText.set(headerText);
    }

    /**
     * The {@code String} of the {@code header} in the {@code MsgBox}
     *
     * @return the {@code String} of the `{@code MsgBox} `{@code Header}
     */
    final String getHeaderText() {
        return this.headerText.get();
    }

    /**
     * The {@code String} content of the `{@code MsgBox} `{@code Header}
     *
     * @return {@code String} of the `{@code MsgBox} `{@code Header}
     */
    final StringProperty headerTextProperty() {
        return headerText;
    }

    /**
     * content and contentText share boxContentPane, just as header and headerText share the header
     * pane: the last one set wins.
     */
    private final ObjectProperty<Node> content = new SimpleObjectProperty<Node>(null) {
        @Override
        protected void invalidated() {
            final ObservableList<Node> children = boxContentPane.getChildren();
            children.clear();

            final Node content = getContent();
            if(content != null) {
                children.add(content);
            }
        }
    };

    /**
     * The component placed in the {@code MsgBox} {@code Content}
     *
     * @return {@code null} or {@code Content}
     */
    final Node getContent() {
        return this.content.get();
    }

    /**
     * Put some user-defined components into the {@code MsgBox} {@code Content}
     *
     * @param content Some user-defined components
     */
    final void setContent(Node content) {
        this.content.setValue(content);
    }

    /**
     * Components to place in {@code MsgBox} {@code Content}
     *
     * @return The Components in {@code MsgBox} {@code Content}
     */
    final ObjectProperty<Node> contentProperty() {
        return content;
    }

    private final StringProperty contentText = new SimpleStringProperty(this, "contentText"){
        @Override
        protected void invalidated() {
            final ObservableList<Node> children = boxContentPane.getChildren();
            children.clear();

            final String contentText = getContentText();
            if(Tools.string.isNotEmpty(contentText)) {
                final Label content = new Label(contentText);
                children.add(content);
            }
        }
    };

    /**
     * Put the {@code String} into the {@code MsgBox} {@code Content}
     *
     * @param contentText The target content
     */
    final void setContentText(String contentText) {
        this.contentText.set(contentText);
    }

    /**
     * The {@code String} content of the {@code MsgBox} {@code Content}
     *
     * @return the {@code String} of the {@code MsgBox} {@code Content}
     */
    final String getContentText() {
        return this.contentText.get();
    }

    /**
     * The {@code String} content of the {@code MsgBox} {@code Content}
     *
     * @return {@code String} of the {@code MsgBox} {@code Content}
     */
    final StringProperty contentTextProperty() {
        return contentText;
    }
}
