/*
 * Builds an OpenIdBean from StdIDSDK on a worker thread. create returns null on the main thread,
 * when the SDK reports no support, or when an Exception or NoClassDefFoundError is thrown, so
 * callers must handle null. Otherwise it initialises the SDK, reads five values, clears the SDK
 * and wraps the values in that order.
 */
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

    @Override
    public OpenIdBean create() {
        try {
            // Checked before init, so the SDK is never touched from the main thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                UCLogUtil.i("StdIDSDK Cannot run on MainThread");
                return null;
            }
            StdIDSDK.init(mContext);
            boolean stdIdSupported = StdIDSDK.isSupported();
            if (!stdIdSupported) {
                UCLogUtil.i("isSupported stdId = false");
                return null;
            }
            String vAID = StdIDSDK.getGUID(mContext);
            String soid = StdIDSDK.getOUID(mContext);
            String aaid = StdIDSDK.getDUID(mContext);
            String oui = StdIDSDK.getAUID(mContext);
            String udid = StdIDSDK.getAPID(mContext);
            StdIDSDK.clear(mContext);
            return new OpenIdBean(vAID, soid, aaid, oui, udid);
        } catch (NoClassDefFoundError e) {
            UCLogUtil.e(e.getMessage());
        } catch (Exception e) {
            UCLogUtil.e(e);
        }
        return null;
    }
}
