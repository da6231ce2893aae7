/*
 * Builds a view by loading an FXML resource with the view itself as both root and controller. On
 * detach it first runs the default recursive child detach and then releases its presenter. The
 * title defaults to null and resizing to false.
 */
package com.drateto.xiangin.mvp;

import java.io.IOException;
import java.net.URL;

import javafx.fxml.FXMLLoader;
import javafx.scene.layout.AnchorPane;

/**
 * {@link AnchorPane}实现的{@link View}抽象类,<br>
 * 实现视图自动页面加载,视图获取Presenter,LifeCycle生命周期等
 *
 * @param <V> {@link View}实现类
 * @param <P> {@link AbsPresenter}实现类
 */
public abstract class AbsAnchorPaneView<V extends View, P extends AbsPresenter<V>> extends AnchorPane implements View {
    protected P presenter;

    public AbsAnchorPaneView(String fxml) {
        try {
            URL resource = getClass().getResource(fxml);
            FXMLLoader fxmlLoader = new FXMLLoader(resource);
            // With root and controller both set to this, the FXML can use fx:root and inject its
            // fx:id fields and handlers into the subclass, so load must come after both setters.
            fxmlLoader.setRoot(this);
            fxmlLoader.setController(this);
            fxmlLoader.load();
        } catch (IOException exception) {
            // An IOException from load is rethrown unchecked, so construction fails instead of
            // leaving an empty pane.
            throw new RuntimeException(exception);
        }
    }

    @Override
    public void onDetach() {
        View.super.onDetach();
        // Nothing here assigns presenter, so it stays null unless a subclass sets it; the check
        // also makes a repeated detach harmless.
        if (presenter != null) {
            this.presenter.detachView();
            this.presenter = null;
        }
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public boolean isResizable() {
        return false;
    }
}
