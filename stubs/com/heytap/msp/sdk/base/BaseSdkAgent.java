// Stand-in for the phone maker's mobile-services SDK (com.heytap.msp, not served by any registry).
// The SDK's core: keeps the context and pairs each Request with its caller's Callback. There is no services
// app here, so calls are answered in this process (see the agents) and notifyInnerCallback hands each answer
// to the waiting Callback as a BizResponse of the result type, on the main thread unless it is a
// NoMainThreadCallback.
package com.heytap.msp.sdk.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.heytap.msp.bean.BizResponse;
import com.heytap.msp.bean.Request;
import com.heytap.msp.bean.Response;
import com.heytap.msp.sdk.base.callback.Callback;
import com.heytap.msp.sdk.base.callback.NoMainThreadCallback;
import com.heytap.msp.sdk.base.callback.UpgradeCallback;
import com.heytap.msp.sdk.base.common.log.MspLog;
import com.heytap.msp.sdk.base.common.util.JsonUtil;
import com.heytap.msp.sdk.core.BizCallback;
import com.heytap.msp.sdk.core.CoreHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class BaseSdkAgent {
    private static final String TAG = "BaseSdkAgent";
    private static final BaseSdkAgent INSTANCE = new BaseSdkAgent();
    private static final AtomicBoolean INITIALIZED = new AtomicBoolean(false);

    /** -1 idle, 1 asking for the app's download, 2 downloading. */
    public static byte sAppDownGuideStatus = -1;
    private static boolean sIntercept;
    private static List<String> sNotInterceptList = new ArrayList<>();

    private final Map<String, Pending> pending = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private BizCallback bizCallback;
    private CoreHelper coreHelper;
    private UpgradeCallback upgradeCallback;

    private static final class Pending {
        final Callback callback;
        final Class<?> resultClass;

        Pending(Callback callback, Class<?> resultClass) {
            this.callback = callback;
            this.resultClass = resultClass;
        }
    }

    public static BaseSdkAgent getInstance() {
        return INSTANCE;
    }

    public static AtomicBoolean initialized() {
        return INITIALIZED;
    }

    public static void setAppDownGuideStatus(byte status) {
        sAppDownGuideStatus = status;
    }

    public static void setIntercept(boolean intercept) {
        sIntercept = intercept;
    }

    public static void setNotInterceptList(List<String> list) {
        sNotInterceptList = list != null ? list : new ArrayList<>();
    }

    public void init(Context context, BizCallback bizCallback, CoreHelper coreHelper, UpgradeCallback upgradeCallback) {
        this.context = context;
        this.bizCallback = bizCallback;
        this.coreHelper = coreHelper;
        this.upgradeCallback = upgradeCallback;
    }

    public Context getContext() {
        return context;
    }

    /** 0: calls are answered in this process (no services app). */
    public int getProviderType() {
        return 0;
    }

    public boolean isNeedPrestartAppBySdkMeta() {
        return false;
    }

    /** Looks for the services app's provider; there is none, calls stay in this process. */
    public void findProvider() {
        MspLog.d(TAG, "no services app, calls are answered in process");
    }

    public void preStartMspService() {
    }

    public void destroy() {
        pending.clear();
        INITIALIZED.set(false);
    }

    /** Remembers who waits for the request's answer and as what type. */
    public void register(Request request, Callback callback, Class<?> resultClass) {
        if (request != null && callback != null) {
            pending.put(request.getRequestId(), new Pending(callback, resultClass));
        }
    }

    public void removeCallback(Callback callback) {
        Iterator<Map.Entry<String, Pending>> iterator = pending.entrySet().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getValue().callback == callback) {
                iterator.remove();
            }
        }
    }

    public void removeAllCallbacks() {
        pending.clear();
    }

    @SuppressWarnings("unchecked")
    public void notifyInnerCallback(Request request, Response response) {
        if (request == null || response == null) {
            return;
        }
        Pending waiting = pending.remove(request.getRequestId());
        if (waiting == null) {
            MspLog.w(TAG, "no callback for " + request);
            return;
        }
        Object result = null;
        try {
            result = parse(response.getData(), waiting.resultClass);
        } catch (Exception e) {
            MspLog.e(TAG, "result parse: " + e.getMessage());
        }
        BizResponse<Object> bizResponse = BizResponse.create(response.getCode(), response.getMessage(), result);
        if (waiting.callback instanceof NoMainThreadCallback || Looper.myLooper() == Looper.getMainLooper()) {
            waiting.callback.callback(bizResponse);
        } else {
            mainHandler.post(() -> waiting.callback.callback(bizResponse));
        }
    }

    private static Object parse(String data, Class<?> type) {
        if (data == null || type == null || type == Void.class) {
            return null;
        }
        if (type == String.class) {
            return data;
        }
        if (type == Boolean.class) {
            return Boolean.valueOf(data);
        }
        if (type == Integer.class) {
            return Integer.valueOf(data);
        }
        return JsonUtil.jsonToBean(data, type);
    }
}
