/*
 * Gson maps a server reply envelope: the JSON keys code, message and data fill the three fields,
 * and the payload type T comes from the type the caller asks Gson to parse into. The setters let
 * code build or change a reply by hand.
 */
package com.coloros.videoeditor.resource.data;

import com.google.gson.annotations.SerializedName;

/**
 * The server's reply: a result code, its message and the payload of type T.
 */
public class HttpResponseData<T> {

    @SerializedName(value = "code")
    private int mCode;

    @SerializedName(value = "message")
    private String mMessage;

    @SerializedName(value = "data")
    private T mData;

    public int getCode() {
        return mCode;
    }

    public void setCode(int code) {
        mCode = code;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    /**
     * If the reply is parsed without the full generic type, Gson cannot know T and fills this with
     * its own map type instead.
     */
    public T getData() {
        return mData;
    }

    public void setData(T data) {
        mData = data;
    }

    @Override
    public String toString() {
        return "HttpResponseData{mCode=" + mCode + ", mMessage='" + mMessage + "', mData=" + mData + '}';
    }
}
