/*
 * Mutable holder for a response code, a message and typed data. create fills in only the code and
 * message and leaves data null.
 */
package com.coloros.common.networklib;

/**
 * API response模板类，包含错误码、提示信息和数据
 */
public class ResponseBean<T> {

    private T data;
    private int code;
    private String message;

    public ResponseBean() {
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * NetSend uses this for local outcomes: 2 for no network, 1 for a null response, and -1 for a
     * thrown exception.
     */
    public static <K> ResponseBean<K> create(int code, String message) {
        ResponseBean<K> bean = new ResponseBean<>();
        bean.setCode(code);
        bean.setMessage(message);
        return bean;
    }

}
