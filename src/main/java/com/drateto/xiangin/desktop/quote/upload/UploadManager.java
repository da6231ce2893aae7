package com.drateto.xiangin.desktop.quote.upload;

import com.drateto.ymf.util.Tools;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.subscriptions.Subscriptions;

/**
 * Form upload to the upload host named by the setting upload.address. init must run before the
 * first put.
 */
public class UploadManager {
    private static final String UPLOAD_ADDRESS = "upload.address";
    private static final MediaType FILE_TYPE = MediaType.parse("application/octet-stream");
    // 进度通知的最小间隔(毫秒)
    private static final long REPORT_INTERVAL = 100;
    private static final long SEGMENT_SIZE = 8 * 1024;

    private static Configuration configuration;

    public static void init(Configuration configuration) {
        UploadManager.configuration = configuration;
    }

    /**
     * Sends the file as a multipart form (token, file) and blocks while doing so, so subscribe
     * on a background scheduler. Progress is reported while the file is written; the last report
     * carries the response. Once the request is canceled (pause) the observable completes without
     * error. Unsubscribing cancels the request.
     */
    public static Observable<ProgressInfo> put(UploadParams params) {
        return Observable.create(subscriber -> {
            ProgressRequestBody fileBody = new ProgressRequestBody(params.file, subscriber);
            RequestBody body = new MultipartBuilder()
                    .type(MultipartBuilder.FORM)
                    .addFormDataPart("token", params.uploadToken.getToken())
                    .addFormDataPart("file", params.file.getName(), fileBody)
                    .build();
            Request request = new Request.Builder()
                    .url(Tools.config.getValue(UPLOAD_ADDRESS))
                    .post(body)
                    .build();

            Call call = configuration.httpClient.newCall(request);
            params.setUploadRequest(call);
            subscriber.add(Subscriptions.create(call::cancel));
            try {
                Response response = call.execute();
                if (!response.isSuccessful()) {
                    response.body().close();
                    throw new IOException("上传失败: " + response.code() + " " + response.message());
                }
                JSONObject json = new JSONObject(response.body().string());
                subscriber.onNext(fileBody.progress(new ResponseInfo(json)));
                subscriber.onCompleted();
            } catch (IOException | JSONException e) {
                // 已取消(暂停)的上传安静地结束
                if (call.isCanceled()) {
                    subscriber.onCompleted();
                } else {
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * The file part. It counts the bytes written and reports them at most every REPORT_INTERVAL,
     * plus once when the whole file is written.
     */
    private static class ProgressRequestBody extends RequestBody {
        private final File file;
        private final Subscriber<? super ProgressInfo> subscriber;
        private long written;
        private long startTime;
        private long lastWriteTime;

        ProgressRequestBody(File file, Subscriber<? super ProgressInfo> subscriber) {
            this.file = file;
            this.subscriber = subscriber;
        }

        @Override
        public MediaType contentType() {
            return FILE_TYPE;
        }

        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // OkHttp may write the body again on a retry, so counting starts over each time.
            written = 0;
            startTime = System.currentTimeMillis();
            long lastReportTime = 0;
            try (Source source = Okio.source(file)) {
                long read;
                while ((read = source.read(sink.buffer(), SEGMENT_SIZE)) != -1) {
                    sink.emit();
                    written += read;
                    lastWriteTime = System.currentTimeMillis();
                    if (lastWriteTime - lastReportTime >= REPORT_INTERVAL) {
                        lastReportTime = lastWriteTime;
                        subscriber.onNext(progress(null));
                    }
                }
            }
            subscriber.onNext(progress(null));
        }

        /**
         * Speed is the average over the time spent writing.
         */
        ProgressInfo progress(ResponseInfo responseInfo) {
            long elapsed = lastWriteTime - startTime;
            long speed = elapsed > 0 ? written * 1000 / elapsed : written;
            return new ProgressInfo(written, file.length(), speed, responseInfo);
        }
    }
}
