package com.platform.usercenter.basic.provider;

import android.content.Context;
import android.os.Looper;

import com.oplus.stdid.sdk.StdIDSDK;
import com.platform.usercenter.tools.log.UCLogUtil;

public class InternalOpenIdProvider<T> implements IOpenIdProvider<OpenIdBean> {


    private final Context mContext;

    InternalOpenIdProvider(Context context) {
        mContext = context;
    }

    /**
     * Returns null on the main thread, when support is reported false, or when the SDK class is
     * missing or a call throws; callers must handle null.
     */
    @Override
    public OpenIdBean create() {
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                UCLogUtil.i("StdIDSDK Cannot run on MainThread");
                return null;
            }
            StdIDSDK.b(mContext);
            boolean stdIdSupported = StdIDSDK.a();
            if (!stdIdSupported) {
                UCLogUtil.i("isSupported stdId = false");
                return null;
            }
            String vAID = StdIDSDK.c(mContext);
            String soid = StdIDSDK.e(mContext);
            String aaid = StdIDSDK.f(mContext);
            String oui = StdIDSDK.g(mContext);
            String udid = StdIDSDK.h(mContext);
            StdIDSDK.i(mContext);
            return new OpenIdBean(vAID, soid, aaid, oui, udid);
        } catch (NoClassDefFoundError e) {
            UCLogUtil.e(e.getMessage());
        } catch (Exception e) {
            UCLogUtil.e(e);
        }
        return null;
    }
}
