/*
 * Holds the one view a presenter talks to between attachView and detachView. Subclasses check
 * isViewAttached before calling getView. detachView clears the reference before it runs the
 * onViewDetached hook.
 */
package com.drateto.xiangin.mvp;

import rx.Subscription;

/**
 * 基于JavaFX实现MVP设计的抽象类<br>
 * 实现视图View与逻辑Model的交互,通过本类分发用户事件到Model
 *
 * @param <V> {@link View}实现类
 */
public abstract class AbsPresenter<V extends View> {
    private V view;

    protected void onViewDetached() {
    }

    public final void attachView(V view) {
        this.view = view;
    }

    public final void detachView() {
        this.view = null;
        // The view is already null when this hook runs, so overrides should release resources such
        // as subscriptions rather than use the view.
        this.onViewDetached();
    }

    protected final boolean isViewAttached() {
        return view != null;
    }

    protected final V getView() {
        return view;
    }

    /**
     * 退订subscription
     *
     * @param subscription subscription
     */
    protected void unsubscribe(Subscription subscription) {
        // Null or already-unsubscribed subscriptions are skipped, so callers can pass a field that
        // was never set.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }
}
