/*
 * Contract for a captions module: it reports its audio requirements as a Bundle, turns one input
 * into a result wrapper, takes callbacks for progress and built objects, and can be cancelled.
 */
package com.coloros.aicaptions.module;

import android.os.Bundle;

import com.coloros.aicaptions.IAiCaptionsCallback;
import com.coloros.aicaptions.ICreateCaptionsObjCallback;
import com.coloros.aicaptions.model.CaptionsModuleObject;

public interface ICaptionsModule<InBean, RtnData, TransformData> {

    Bundle getConfig();

    CaptionsModuleObject<TransformData> transform(InBean bean) throws Exception;

    void setCallback(IAiCaptionsCallback<RtnData> callback);

    void setObjectCallback(ICreateCaptionsObjCallback<TransformData> objectCallback);

    void cancel();
}
