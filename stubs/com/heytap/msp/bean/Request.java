// Stand-in for the phone maker's mobile-services SDK (com.heytap.msp, not served by any registry).
// One call into the SDK: the method name, its JSON parameters and an id that pairs it with its callback.
package com.heytap.msp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

public class Request implements Parcelable {
    private String requestId = UUID.randomUUID().toString();
    private String serviceId;
    private String methodName;
    private String methodParams;
    private String methodParamsClass;
    private boolean silentMode;

    public Request() {
    }

    protected Request(Parcel in) {
        requestId = in.readString();
        serviceId = in.readString();
        methodName = in.readString();
        methodParams = in.readString();
        methodParamsClass = in.readString();
        silentMode = in.readInt() != 0;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getMethodParams() {
        return methodParams;
    }

    public void setMethodParams(String methodParams) {
        this.methodParams = methodParams;
    }

    public String getMethodParamsClass() {
        return methodParamsClass;
    }

    public void setMethodParamsClass(String methodParamsClass) {
        this.methodParamsClass = methodParamsClass;
    }

    public boolean isSilentMode() {
        return silentMode;
    }

    public void setSilentMode(boolean silentMode) {
        this.silentMode = silentMode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(requestId);
        dest.writeString(serviceId);
        dest.writeString(methodName);
        dest.writeString(methodParams);
        dest.writeString(methodParamsClass);
        dest.writeInt(silentMode ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Request> CREATOR = new Creator<Request>() {
        @Override
        public Request createFromParcel(Parcel in) {
            return new Request(in);
        }

        @Override
        public Request[] newArray(int size) {
            return new Request[size];
        }
    };

    @Override
    public String toString() {
        return "Request{" + methodName + ", id=" + requestId + "}";
    }
}
