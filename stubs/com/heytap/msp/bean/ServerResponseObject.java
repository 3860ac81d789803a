// Stand-in for the phone maker's mobile-services SDK (com.heytap.msp, not served by any registry).
// A reply of the services server: code 0 (or 200) is success, data the payload.
package com.heytap.msp.bean;

public class ServerResponseObject<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public boolean isSuccess() {
        return code == 0 || code == 200;
    }

    @Override
    public String toString() {
        return "ServerResponseObject{code=" + code + ", msg=" + msg + ", data=" + data + "}";
    }
}
