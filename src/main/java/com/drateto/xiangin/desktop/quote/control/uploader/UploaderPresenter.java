/*
 * Runs file uploads for an UploaderView and reports their progress. doUpload first gets an upload
 * token, which is fetched once for the ORDER context and then cached. It builds UploadParams from
 * that token and the file, and forwards each ProgressInfo to the view. Work is subscribed on the
 * io scheduler and observed on the JavaFX thread, and every view callback first checks
 * isViewAttached. saveUploadResult reads the cached token's source table, id and field, so a token
 * fetch must have succeeded first; removeUploadToken makes the next upload fetch a new token.
 */
package com.drateto.xiangin.desktop.quote.control.uploader;

import com.drateto.xiangin.desktop.quote.api.ApiClient;
import com.drateto.xiangin.desktop.quote.api.JsonResultFlatFunc;
import com.drateto.xiangin.desktop.quote.model.UploadToken;
import com.drateto.xiangin.desktop.quote.upload.ProgressInfo;
import com.drateto.xiangin.desktop.quote.upload.UploadManager;
import com.drateto.xiangin.desktop.quote.upload.UploadParams;
import com.drateto.xiangin.mvp.AbsPresenter;

import java.io.File;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.JavaFxScheduler;
import rx.schedulers.Schedulers;

class UploaderPresenter extends AbsPresenter<UploaderView> {
    private static final String CONTEXT_TYPE_ORDER = "ORDER";
    /**
     * Kept as a field so that a new upload or a view detach can unsubscribe the upload still in
     * flight.
     */
    private Subscriber<ProgressInfo> uploadSubscriber;
    private Subscription saveUploadResultSubscription;
    private Subscription deleteUploadResultSubscription;
    /**
     * Filled by the doOnNext of the first successful token request and reused until
     * removeUploadToken clears it.
     */
    private UploadToken uploadToken;
    /**
     * Replaced by each doUpload once its token is available; doCancelUpload reads the request held
     * inside it.
     */
    private UploadParams uploadParams;

    @Override
    protected void onViewDetached() {
        unsubscribe(uploadSubscriber);
        unsubscribe(saveUploadResultSubscription);
        unsubscribe(deleteUploadResultSubscription);
    }

    void doUpload(File file) {
        // Releases the previous upload's subscriber before the field is overwritten and the
        // reference to it is lost.
        unsubscribe(uploadSubscriber);
        uploadSubscriber = new Subscriber<ProgressInfo>() {
            // Completion is not forwarded, so the view hears only of progress and errors.
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if (isViewAttached()) {
                    getView().onError(e);
                }
            }

            @Override
            public void onNext(ProgressInfo progressInfo) {
                if (isViewAttached()) {
                    getView().onUpload(progressInfo);
                }
            }
        };

        // onBackpressureDrop discards progress events the subscriber has not requested instead of
        // buffering them.
        uploadToken()
                .flatMap(uploadToken -> {
                    // Set only once a token arrives, so a cancel issued earlier still sees the
                    // previous params, or null before any upload.
                    uploadParams = new UploadParams(file, uploadToken);
                    return UploadManager.put(uploadParams);
                })
                .onBackpressureDrop()
                .subscribeOn(Schedulers.io())
                .observeOn(JavaFxScheduler.getInstance())
                .subscribe(uploadSubscriber);
    }

    private Observable<UploadToken> uploadToken() {
        // Cache hit: the stored token is emitted directly with no network request.
        if (uploadToken != null) {
            return Observable.just(uploadToken);
        }

        return ApiClient.get()
                .uploadToken(CONTEXT_TYPE_ORDER)
                .flatMap(new JsonResultFlatFunc<UploadToken>())
                .doOnNext(uploadToken -> this.uploadToken = uploadToken);
    }

    void doCancelUpload() {
        // Acts only when an upload has started and its request is present and not yet canceled.
        if (uploadParams != null && uploadParams.getUploadRequest() != null) {
            if (!uploadParams.getUploadRequest().isCanceled()) {
                uploadParams.getUploadRequest().cancel();
            }
        }
    }

    void saveUploadResult(String uploadedFile) {
        // Null here unless a token was fetched and has not been removed since.
        UploadToken uploadToken = this.uploadToken;
        unsubscribe(saveUploadResultSubscription);
        saveUploadResultSubscription = ApiClient.get()
                .saveUploadResult(uploadedFile,
                        uploadToken.getSourcetable(),
                        uploadToken.getSourceid(),
                        uploadToken.getSourcefield())
                .subscribeOn(Schedulers.io())
                .observeOn(JavaFxScheduler.getInstance())
                .subscribe(jsonResult -> {
                            // no op
                        },
                        throwable -> {
                            if (isViewAttached()) {
                                getView().onError(throwable);
                            }
                        });
    }

    void deleteUploadResult(String uploadedFile) {
        unsubscribe(deleteUploadResultSubscription);
        deleteUploadResultSubscription = ApiClient.get()
                .deleteUploadResult(uploadedFile)
                .subscribeOn(Schedulers.io())
                .observeOn(JavaFxScheduler.getInstance())
                .subscribe(jsonResult -> {
                            // no op
                        },
                        throwable -> {
                            if (isViewAttached()) {
                                getView().onError(throwable);
                            }
                        });
    }

    UploadToken getUploadToken() {
        return uploadToken;
    }

    /**
     * The next doUpload will request a fresh token instead of reusing this one.
     */
    void removeUploadToken() {
        this.uploadToken = null;
    }
}
