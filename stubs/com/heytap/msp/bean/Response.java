// Stand-in for the phone maker's mobile-services SDK (com.heytap.msp, not served by any registry).
// The answer to a Request: a code (0 success), a message and the result as JSON text.
package com.heytap.msp.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Response implements Parcelable {
    private int code;
    private String message;
    private String data;

    public Response() {
    }

    protected Response(Parcel in) {
        code = in.readInt();
        message = in.readString();
        data = in.readString();
    }

    public static Response create(int code, String message) {
        Response response = new Response();
        response.setCode(code);
        response.setMessage(message);
        return response;
    }

    public static <T extends Response> T create(int code, String message, Class<T> clazz) {
        try {
            T response = clazz.newInstance();
            response.setCode(code);
            response.setMessage(message);
            return response;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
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

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(message);
        dest.writeString(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Response> CREATOR = new Creator<Response>() {
        @Override
        public Response createFromParcel(Parcel in) {
            return new Response(in);
        }

        @Override
        public Response[] newArray(int size) {
            return new Response[size];
        }
    };

    @Override
    public String toString() {
        return "Response{code=" + code + ", message=" + message + ", data=" + data + "}";
    }
}
