/*
 * An AnchorPane view whose parent constructor loads its FXML, and which stores the ContentHolder
 * it is given, so the default showLoading and hideLoading in ContentView forward to that holder.
 */
package com.drateto.xiangin.mvp;

/**
 * 基于JavaFX实现MVP设计的抽象类<br>
 * 将V定义为内容视图容器
 *
 * @param <V> {@link View}实现类
 * @param <P> {@link AbsPresenter}实现类
 */
public abstract class AbsAnchorPaneContentView<V extends View, P extends AbsPresenter<V>>
        extends AbsAnchorPaneView<V, P> implements ContentView {
    /**
     * Null until a holder adds this view as content; reset to null when the holder removes it.
     */
    private ContentHolder contentHolder;

    public AbsAnchorPaneContentView(String fxml) {
        super(fxml);
    }

    @Override
    public void setContentHolder(ContentHolder contentHolder) {
        this.contentHolder = contentHolder;
    }

    @Override
    public ContentHolder getContentHolder() {
        return contentHolder;
    }
}
