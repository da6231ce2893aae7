/*
 * Backs the main window. It refreshes the account balance by logging in again with the stored
 * online user's credentials. It also polls the current upload while any uploader is listed.
 * Polling is driven by a listener on UploaderManager's list property: a change that finds a
 * non-empty list starts a 2-second poll, and a change that leaves the list empty stops the poll
 * and clears the view. Detaching cancels both subscriptions and removes the listener.
 */
package com.drateto.xiangin.desktop.quote.screen.main;

import com.drateto.xiangin.desktop.quote.AppUtils;
import com.drateto.xiangin.desktop.quote.Session;
import com.drateto.xiangin.desktop.quote.api.ApiClient;
import com.drateto.xiangin.desktop.quote.api.JsonResultFlatFunc;
import com.drateto.xiangin.desktop.quote.screen.uploadermanager.IUploader;
import com.drateto.xiangin.desktop.quote.screen.uploadermanager.UploaderManager;
import com.drateto.xiangin.mvp.AbsPresenter;
import com.drateto.xiangin.trans.desktopquote.model.IDesktopUserBo;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javafx.collections.ListChangeListener;
import javafx.scene.control.Alert;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;
import rx.Subscription;
import rx.schedulers.JavaFxScheduler;
import rx.schedulers.Schedulers;

class MainPresenter extends AbsPresenter<MainView> {
    private final static Logger log = LoggerFactory.getLogger(MainPresenter.class);

    private Subscription refreshAmtSubscription;
    private Subscription uploadSubscription;
    private ListChangeListener<? super IUploader> uploaderListListener;

    @Override
    protected void onViewDetached() {
        unsubscribe(refreshAmtSubscription);
        unsubscribe(uploadSubscription);
        UploaderManager.listProperty().removeListener(uploaderListListener);
    }

    void refreshAmt() {
        // Requires a logged-in user; a null user throws before any request is made.
        IDesktopUserBo userBo = Session.getOnlineUser();

        unsubscribe(refreshAmtSubscription);
        // A fresh login is how the updated session, including the pay account, is fetched.
        refreshAmtSubscription = ApiClient.get().login(userBo.getAccount(), userBo.getPassword())
                .flatMap(new JsonResultFlatFunc<>())
                .subscribeOn(Schedulers.io())
                .observeOn(JavaFxScheduler.getInstance())
                .subscribe(map -> {
                    Session.updateSession(map);
                    if (isViewAttached()) getView().doRefreshAmt(Session.getPayAccountBo());
                }, (e) -> {
                    // The error alert is shown even when the view has already been detached.
                    log.error("刷新账户余额", e);
                    AppUtils.showMessage(Alert.AlertType.ERROR, e.getMessage());
                });

    }

    void refreshUploadInfo() {
        // Reacts only to changes made after registration, so uploads already listed at that moment
        // start polling on the next list change.
        uploaderListListener = change -> {
            List<IUploader> list = UploaderManager.list();
            if (list.size() > 0) {
                // A null uploadSubscription means "not polling", so repeated changes never start a
                // second poll.
                if (uploadSubscription == null) doRefreshUploadInfo();

            } else if (uploadSubscription != null) {
                uploadSubscription.unsubscribe();
                uploadSubscription = null;
                if (isViewAttached()) getView().doShowUploadInfo(null);
            }
        };
        UploaderManager.listProperty().addListener(uploaderListListener);
    }

    private void doRefreshUploadInfo() {
        // The first tick is immediate and later ticks come every 2 s. UploaderManager.current() is
        // read on an io thread, and an empty Optional reaches the view as null.
        uploadSubscription = Observable.interval(0, 2, TimeUnit.SECONDS, Schedulers.io())
                .map((idx) -> UploaderManager.current())
                .observeOn(JavaFxScheduler.getInstance())
                .subscribe(uploader -> {
                    if (isViewAttached()) getView().doShowUploadInfo(uploader.orElse(null));
                });
    }


}
