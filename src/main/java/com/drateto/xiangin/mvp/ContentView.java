/*
 * Lets a view shown inside a container reach the holder that contains it, and gives holders a
 * default way to swap content. changeContentTo snapshots and clears the holder's pane, then
 * detaches each old child and unlinks it from its holder. It anchors the new content to all four
 * edges, links it to this holder, attaches it, and copies a non-empty title to the window. A view
 * with no holder ignores showLoading and hideLoading.
 */
package com.drateto.xiangin.mvp;

import com.drateto.ymf.util.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

/**
 * 基于JavaFX的可以作为内容视图,展示在其他{@link View}中<br>
 * 定义ContentHolder,用于展示Loading页面,切换内容等功能<br>
 */
public interface ContentView extends View {

    void setContentHolder(ContentHolder contentHolder);

    ContentHolder getContentHolder();

    /**
     * 显示Loading页面,若存在ContentHolder代理
     */
    default void showLoading() {
        ContentHolder contentHolder = getContentHolder();
        if (contentHolder != null) contentHolder.showLoading();
    }

    /**
     * 隐藏Loading页面,若存在ContentHolder代理
     */
    default void hideLoading() {
        ContentHolder contentHolder = getContentHolder();
        if (contentHolder != null) contentHolder.hideLoading();
    }

    /**
     * 内容视图持有者,持有ContentView时,能控制ContentView的展示与隐藏
     */
    interface ContentHolder {

        /**
         * 切换内容页面
         *
         * @param content 新的内容页面
         */
        void changeContentTo(Parent content);

        /**
         * 显示Loading页面
         */
        void showLoading();

        /**
         * 隐藏Loading页面
         */
        void hideLoading();
    }

    /**
     * 实现{@link ContentHolder}接口
     */
    interface AbsContentHolder extends ContentHolder {

        /**
         * 获取容纳内容页面的{@link Pane}
         *
         * @return {@link Pane}
         */
        Pane getContentParent();

        @Override
        default void changeContentTo(Parent content) {
            Pane contentParent = getContentParent();
            final ObservableList<Node> children = contentParent.getChildren();
            // The copy is needed because clear empties the live list; each old child is detached
            // only after it has left the scene graph.
            final List<Node> oldChildren = new ArrayList<>(children);
            children.clear(); //清除所有子元素

            //销毁旧的页面
            AbsContentHolderHelper.onOldContentsRemoved(oldChildren, this::onOldContentRemoved);

            //载入新内容
            doReplaceContent(children, content);

            //处理新内容的View接口回调
            onNewContentAdded(contentParent, content);
        }

        /**
         * 销毁之前的内容
         *
         * @param node 之前的内容的Node
         */
        default void onOldContentRemoved(Node node) {
            // A View runs its own detach callback, which recurses into nested views; a ContentView
            // is then unlinked, so its later showLoading calls do nothing.
            if (node instanceof View) {
                ((View) node).onDetach();
            }
            if (node instanceof ContentView) {
                ((ContentView) node).setContentHolder(null);
            }
        }

        /**
         * 初始化新的内容
         *
         * @param children 内容的父容器
         * @param content  内容本体
         */
        default void doReplaceContent(ObservableList<Node> children, Parent content) {
            /* 内容铺满父容器 */
            AnchorPane.setTopAnchor(content, 0.0);
            AnchorPane.setRightAnchor(content, 0.0);
            AnchorPane.setBottomAnchor(content, 0.0);
            AnchorPane.setLeftAnchor(content, 0.0);
            children.add(content);
        }

        /**
         * 触发新内容的回调接口
         *
         * @param contentParent 新内容的父容器
         * @param content       新内容本体
         */
        default void onNewContentAdded(Pane contentParent, Parent content) {
            if (content instanceof View) {
                final View contentView = (View)content;

                // The holder link is set before onAttach, so the view can already call showLoading
                // from its attach callback.
                if (content instanceof ContentView) {
                    ((ContentView) content).setContentHolder(this);
                }

                contentView.onAttach();

                //设置标题
                final String title = contentView.getTitle();
                // A null or empty title leaves the window title unchanged; a non-empty one
                // requires the pane to already be in a scene whose window is a Stage.
                if (Tools.string.isNotEmpty(title)) {
                    Stage stage = (Stage) contentParent.getScene().getWindow();
                    stage.setTitle(title);
                }
            }
        }
    }

    /* Helper */

    class AbsContentHolderHelper {
        /**
         * Applies the removal callback to each node in list order; an empty list does nothing.
         */
        static void onOldContentsRemoved(List<Node> children, Consumer<? super Node> onOldContentRemoved) {
            children.forEach(onOldContentRemoved);
        }
    }
}
