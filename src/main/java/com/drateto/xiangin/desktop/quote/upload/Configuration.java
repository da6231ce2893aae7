package com.drateto.xiangin.desktop.quote.upload;

import com.squareup.okhttp.OkHttpClient;

/**
 * Settings of the upload client. Built once at startup and handed to UploadManager.init.
 */
public class Configuration {
    final OkHttpClient httpClient;

    private Configuration(Builder builder) {
        this.httpClient = builder.httpClient;
    }

    public static class Builder {
        private OkHttpClient httpClient;

        /**
         * The client every upload request is made with.
         */
        public Builder httpClient(OkHttpClient httpClient) {
            this.httpClient = httpClient;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
