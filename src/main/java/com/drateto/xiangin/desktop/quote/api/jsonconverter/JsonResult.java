package com.drateto.xiangin.desktop.quote.api.jsonconverter;

/**
 * The server's answer envelope: success flag, message and data. Data is null when the answer
 * carried none.
 */
public class JsonResult<T> {

    private boolean success;
    private String message;
    private T data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

}
