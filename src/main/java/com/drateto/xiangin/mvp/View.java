/*
 * Defines lifecycle callbacks for JavaFX views and passes them down the node tree. The default
 * onAttach and onDetach walk a node's children, call the callback on each child that is a View,
 * and keep descending through children that are not. A View child's own callback handles the
 * deeper levels, so overrides should call the default to reach nested views.
 */
package com.drateto.xiangin.mvp;

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Control;

/**
 * 基于JavaFX的视图接口,定义了视图在各个生命周期的回调接口
 */
public interface View {
    /**
     * 视图在显示的时候的回调接口
     */
    default void onAttach() {
        ViewHelper.attach(this);
    }

    /**
     * 视图在被移除或销毁之前的回调接口
     */
    default void onDetach() {
        ViewHelper.detach(this);
    }

    /**
     * 获取视图标题
     *
     * @return 标题
     */
    default String getTitle() {
        return null;
    }

    /**
     * 实现原理:<br>
     * {@link View}本身是实现了{@link #onAttach()}和{@link #onDetach()}生命周期的,<br>
     * 实现类具体的业务逻辑可以重写父类{@link #onAttach()}和{@link #onDetach()}定义的生命周期回调.<br>
     * 当视图被添加到视图树上,或被从视图树上移除,就会递归触发{@link #onAttach()}和{@link #onDetach()}生命周期回调<br>
     * <p>
     * 若确有特殊结构视图,无法自动执行生命周期回调,可以通过以下代码实现,保证生命周期的触发.
     * <code>
     * <pre>
     * myNode.onAttach()
     * myNode.onDetach()
     * </pre>
     */
    final class ViewHelper {
        static void attach(Object obj) {
            if (!maybeContainView(obj)) return;

            final ObservableList<Node> children = ((Parent) obj).getChildrenUnmodifiable();
            children.forEach((node) -> {
                // Recursion stops at the first View on each branch, so each View gets the callback
                // once, from its nearest View ancestor.
                if (node instanceof View) {
                    ((View) node).onAttach();
                } else attach(node);
            });
        }

        static void detach(Object obj) {
            if (!maybeContainView(obj)) return;

            final ObservableList<Node> children = ((Parent) obj).getChildrenUnmodifiable();
            children.forEach((node) -> {
                if (node instanceof View) {
                    ((View) node).onDetach();
                } else detach(node);
            });
        }

        private static boolean maybeContainView(Object obj) {//这里可以视情况修改
            if (!(obj instanceof Parent)) return false;
            /* JavaFX自带的控件不会包含View */
            if (obj instanceof Control) {
                Package pack = obj.getClass().getPackage();
                // Only controls whose class is in JavaFX's own control package are skipped, so a
                // custom Control subclass in another package is still searched.
                if (pack == Control.class.getPackage()) return false;
            }
            return true;
        }
    }
}
