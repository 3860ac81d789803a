/*
 * Gson fills this from the server's JSON envelope of code, message and data; only a code of
 * exactly 200 counts as success, so any other code fails.
 */
package com.coloros.common.webservice;

import com.google.gson.annotations.SerializedName;

class ApiResponse<T> {

    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private T data;

    public int getCode() {
        return this.code;
    }

    public String getMessage() {
        return this.message;
    }

    public T getData() {
        return this.data;
    }

    public boolean isSuccess() {
        return this.code == 200;
    }
}
