package com.drateto.xiangin.desktop.quote.upload;

import org.json.JSONObject;

/**
 * Answer of the upload host, e.g. {"key":"...","hash":"..."}.
 */
public class ResponseInfo {
    public final JSONObject response;

    ResponseInfo(JSONObject response) {
        this.response = response;
    }
}
