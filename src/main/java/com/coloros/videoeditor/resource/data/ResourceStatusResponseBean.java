/*
 * Adds a boolean status, read from the JSON key status, to the resource id and type carried by the
 * parent request bean, so one object describes both a resource and its state.
 */
package com.coloros.videoeditor.resource.data;

import com.coloros.videoeditor.resource.data.report.ResourceStatusRequest;
import com.google.gson.annotations.SerializedName;

public class ResourceStatusResponseBean extends ResourceStatusRequest.ResourceStatusRequestBean {

    @SerializedName(value = "status")
    private boolean mStatus;

    public ResourceStatusResponseBean() {
    }

    public ResourceStatusResponseBean(int resourceId, int resourceType, boolean status) {
        super(resourceId, resourceType);
        mStatus = status;
    }

    public boolean getStatus() {
        return mStatus;
    }

    public void setStatus(boolean status) {
        mStatus = status;
    }
}
