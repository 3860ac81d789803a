// Stand-in for the phone maker's mobile-services SDK (com.heytap.msp, not served by any registry).
// What a caller's Callback gets: the code (0 success), the message and the typed result.
package com.heytap.msp.bean;

public class BizResponse<T> {
    private int code;
    private String message;
    private T response;

    public BizResponse() {
    }

    public BizResponse(int code, String message, T response) {
        this.code = code;
        this.message = message;
        this.response = response;
    }

    public static <T> BizResponse<T> create(int code, String message, T response) {
        return new BizResponse<>(code, message, response);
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

    public T getResponse() {
        return response;
    }

    public void setResponse(T response) {
        this.response = response;
    }

    @Override
    public String toString() {
        return "BizResponse{code=" + code + ", message=" + message + ", response=" + response + "}";
    }
}
