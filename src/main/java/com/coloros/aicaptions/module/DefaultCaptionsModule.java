/*
 * Stores the two callbacks shared by concrete modules and leaves config, transform and cancel to
 * subclasses, which read the protected fields directly. The long-caption module calls callback
 * with no null check, so setCallback must come before transform.
 */
package com.coloros.aicaptions.module;

import com.coloros.aicaptions.IAiCaptionsCallback;
import com.coloros.aicaptions.ICreateCaptionsObjCallback;

public abstract class DefaultCaptionsModule<InBean, RtnData, TransformData>
        implements ICaptionsModule<InBean, RtnData, TransformData> {
    protected IAiCaptionsCallback<RtnData> callback;
    protected ICreateCaptionsObjCallback<TransformData> objectCallback;

    @Override
    public void setCallback(IAiCaptionsCallback<RtnData> callback) {
        this.callback = callback;
    }

    @Override
    public void setObjectCallback(ICreateCaptionsObjCallback<TransformData> objectCallback) {
        this.objectCallback = objectCallback;
    }
}
