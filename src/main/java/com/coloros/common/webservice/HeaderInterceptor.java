/*
 * OkHttp interceptor that stamps each outgoing request with device, build, region, locale,
 * app-version and account-identity headers, then passes it down the chain. Values come from
 * SystemUtils, the app global held by AppUtil, and a user-info provider looked up through ARouter.
 * The sign header is produced by EnvironmentManager from the same seconds timestamp that is sent
 * in ts.
 */
package com.coloros.common.webservice;

import android.os.Build;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.common.environment.EnvironmentManager;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.TimeUtil;
import com.coloros.videoeditor.user._api.IUserInfoProvider;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求头拦截器
 */
public class HeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        // During TimeUtil's offline period the chain is not proceeded and null is returned, so
        // nothing is sent.
        if (TimeUtil.isOfflinePeriod()) {
            return null;
        }
        String buuid = "";
        // buuid is sent only for overseas users, and a value of "0" counts as absent; in both
        // cases the buuid header goes out empty.
        if (SystemUtils.isOverseaUser()) {
            buuid = SystemUtils.getBuuid();
            if ("0".equals(buuid)) {
                buuid = "";
            }
        }

        Request request = chain.request();
        // Whole seconds; the same value goes into ts and into generateSign, so both headers
        // describe one instant.
        long timestamp = System.currentTimeMillis() / 1000;
        // Navigation can yield null, in which case the soloop id headers are sent as empty
        // strings.
        IUserInfoProvider provider = (IUserInfoProvider) ARouter.getInstance().build("/mine/api").navigation();

        AppUtil.getInstance().getAppGlobal().getContext().getApplicationContext();
        Map<String, String> headersMap = new HashMap<>();
        String brandTemp = SystemUtils.getBrandSub();
        // Prefers the sub-brand and falls back to the main brand when the sub-brand is empty.
        String brand = TextUtil.isEmpty(brandTemp) ? SystemUtils.getBrand() : brandTemp;
        String imei = "";
        headersMap.put("has_permission", "false");
        headersMap.put("imei", TextUtils.isEmpty(imei) ? "null" : imei);
        headersMap.put("androidVersion", SystemUtils.getAndroidVersion());
        headersMap.put("androidSDK", String.valueOf(Build.VERSION.SDK_INT));
        headersMap.put("openId", AppUtil.getInstance().getAppGlobal().getChannelId());
        headersMap.put("duId", AppUtil.getInstance().getAppGlobal().getChannelId());
        headersMap.put("ouid", AppUtil.getInstance().getAppGlobal().getOuid());
        headersMap.put("auId", AppUtil.getInstance().getAppGlobal().getAuId());
        headersMap.put("model", SystemUtils.getProductName());
        headersMap.put("otaVersion", SystemUtils.getOtaVersion());
        headersMap.put("client_timestamp", String.valueOf(System.currentTimeMillis()));
        if (!TextUtil.isEmpty(buuid)) {
            headersMap.put("buuid", buuid);
        }
        headersMap.put("soloop_id", (provider != null) ? provider.getUserInfo().getSoloopId() : "");

        // header() replaces any header of the same name already on the request, so these values
        // override ones the caller set.
        Request.Builder builder = request.newBuilder()
                .header("Content-Type", SystemUtils.getJsonContentType())
                .header("model",SystemUtils.getProductName())
                .header("otaVersion",SystemUtils.getOtaVersion())
                .header("romVersion",SystemUtils.getBuildDisplayId())
                .header("colorOSVersion",SystemUtils.getOplusRomVersion())
                .header("androidVersion",SystemUtils.getAndroidVersion())
                .header("androidSDK",String.valueOf(Build.VERSION.SDK_INT))
                .header("operator",SystemUtils.getOperator())
                .header("trackRegion",SystemUtils.getRegionMark())
                .header("uRegion",SystemUtils.getPersistRegion())
                .header("uLang",getUserLanguage())
                .header("appVersion", SystemUtils.getAppVersionName(AppUtil.getInstance().getAppGlobal().getContext()))
                .header("openId", AppUtil.getInstance().getAppGlobal().getChannelId())
                .header("ts", String.valueOf(timestamp))
                .header("sign", generateSign(timestamp))
                .header("ouid",AppUtil.getInstance().getAppGlobal().getOuid())
                .header("duId",AppUtil.getInstance().getAppGlobal().getChannelId())
                .header("auId",AppUtil.getInstance().getAppGlobal().getAuId())
                .header("soloopId", (provider != null) ? provider.getUserInfo().getSoloopId() : "");

        builder.header("imei", TextUtils.isEmpty(imei) ? "" : imei);
        builder.header("brand",brand)
                .header("channel", SystemUtils.getOemName())
                .header("buuid",TextUtils.isEmpty(buuid) ? "" : buuid);
        // Reapplies the original method and body so the rebuilt request sends exactly what the
        // caller built.
        builder.method(request.method(), request.body());
        return chain.proceed(builder.build());
    }

    /**
     * Returns the default locale in toString form, such as zh_CN, and falls back to simplified
     * Chinese if the default is null.
     */
    private static String getUserLanguage() {
        Locale mLanguage = Locale.getDefault();
        if (mLanguage == null) {
            mLanguage = Locale.SIMPLIFIED_CHINESE;
        }
        return mLanguage.toString();
    }

    /**
     * Signing of the seconds timestamp is delegated entirely to EnvironmentManager.
     */
    private static String generateSign(long timestamp) {
        return EnvironmentManager.getInstance().generateSignature(timestamp);
    }
}
