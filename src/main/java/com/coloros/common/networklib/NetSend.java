/*
 * Sends GET and POST requests through an OkHttp-backed IHttp and turns each response into a
 * ResponseBean using the caller's converter. The synchronous methods check connectivity first:
 * they return code 2 with a no-network message when offline, and code 1 when execute returns null.
 * The async variants wrap the synchronous call in a NetTask queued on NetTaskManager, turn any
 * thrown exception into code -1, and hand the result to the callback on the task's thread. GET
 * requests are skipped entirely during TimeUtil's offline period.
 */
package com.coloros.common.networklib;

import com.coloros.common.R;
import com.coloros.common.networklib.base.BaseRequest;
import com.coloros.common.networklib.base.BaseRequestParam;
import com.coloros.common.networklib.base.BaseResponse;
import com.coloros.common.networklib.base.IHttp;
import com.coloros.common.networklib.base.IResponseConvert;
import com.coloros.common.networklib.base.task.NetTask;
import com.coloros.common.networklib.base.task.NetTaskManager;
import com.coloros.common.networklib.callback.ResultCallback;
import com.coloros.common.networklib.exception.NetException;
import com.coloros.common.networklib.http.OkhttpImpl;
import com.coloros.common.networklib.param.FormRequestParam;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.TimeUtil;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

/**
 * 负责网络请求的发送，同步请求直接返回ResponseBean，异步请求通过NetTaskManager执行并回调结果
 */
public class NetSend {
    private IHttp http;

    private static volatile NetSend instance;

    private NetSend() {
        // 使用okhttp实现网络请求的发送
        http = new OkhttpImpl();
    }

    /**
     * The volatile field lets double-checked locking publish one fully built NetSend. Once it is
     * set, calls skip the lock.
     */
    public static NetSend getInstance() {
        if (instance == null) {
            synchronized (NetSend.class) {
                if (instance == null) {
                    instance = new NetSend();
                }
            }
        }
        return instance;
    }

    public <T> ResponseBean<T> sendPost(String url, Map<String, String> headers, BaseRequestParam requestParam, IResponseConvert convert) throws NetException, IOException {
        long startMillis = System.currentTimeMillis();
        if (!NetworkUtils.isConnected(AppUtil.getInstance().getAppGlobal().getContext())) {
            return ResponseBean.create(2, AppUtil.getInstance().getAppGlobal().getContext().getString(R.string.has_no_network));
        }

        BaseRequest request = http.createAsyncRequest(url, newRequestId(), headers, requestParam);
        BaseResponse response = http.execute(request);
        if (response == null) {
            return ResponseBean.create(1, "");
        }
        ResponseBean<T> bean = response.convert(convert);
        // Elapsed time is logged only when a response was converted, not on the offline or
        // null-response exits.
        Debugger.logDebug("NetSend", "post request time :" + Debugger.formatElapsed(startMillis));
        return bean;
    }

    public <T> void sendPostAsync(String url, Map<String, String> headers, BaseRequestParam requestParam, String taskId, IResponseConvert convert, ResultCallback<T> callback) {
        // The caller supplies taskId here, whereas sendGetAsync lets NetTask assign the id and
        // returns it.
        NetTaskManager.getInstance().addTask(new NetTask(taskId) {
            @Override
            protected Object doInBackground() throws Exception {
                return runRequest();
            }

            protected ResponseBean<T> runRequest() throws Exception {
                ResponseBean<T> bean;
                try {
                    bean = sendPost(url, headers, requestParam, convert);
                } catch (Exception e) {
                    e.printStackTrace();
                    bean = ResponseBean.create(-1, e.getMessage());
                }

                Thread mThread = Thread.currentThread();
                // If the running thread's interrupt flag is set, the callback is skipped and
                // InterruptedException propagates to the task runner instead.
                if (mThread.isInterrupted()) {
                    throw new InterruptedException();
                }

                if (callback != null) {
                    callback.onResult(bean);
                }

                return bean;
            }
        });
    }

    public <T> ResponseBean<T> sendGet(String url, Map<String, String> headers, FormRequestParam requestParam, IResponseConvert convert) throws NetException, IOException {
        // During the offline period this returns null rather than a bean, so callers must handle
        // null.
        if (TimeUtil.isOfflinePeriod()) {
            return null;
        }

        long startMillis = System.currentTimeMillis();
        if (!NetworkUtils.isConnected(AppUtil.getInstance().getAppGlobal().getContext())) {
            Debugger.logDebug("NetSend", "no net work.");
            return ResponseBean.create(2, AppUtil.getInstance().getAppGlobal().getContext().getString(R.string.has_no_network));
        }

        BaseRequest request = http.createRequest(url, newRequestId(), headers, requestParam);
        BaseResponse response = http.execute(request);
        if (response == null) {
            return ResponseBean.create(1, "");
        }
        ResponseBean<T> bean = response.convert(convert);
        Debugger.logDebug("NetSend", "get request time :" + Debugger.formatElapsed(startMillis));
        return bean;
    }

    public <T> String sendGetAsync(final String url, final Map<String, String> headers, final FormRequestParam requestParam, final IResponseConvert convert, final ResultCallback<T> callback) {
        // An empty string in place of a task id tells the caller that no task was queued.
        if (TimeUtil.isOfflinePeriod()) {
            return "";
        }

        NetTask netTask = new NetTask() {
            @Override
            protected Object doInBackground() throws Exception {
                return runRequest();
            }

            protected ResponseBean<T> runRequest() throws Exception {
                ResponseBean<T> bean;
                try {
                    bean = sendGet(url, headers, requestParam, convert);
                } catch (Exception e) {
                    e.printStackTrace();
                    bean = ResponseBean.create(-1, e.getMessage());
                }

                Thread mThread = Thread.currentThread();
                if (mThread.isInterrupted()) {
                    throw new InterruptedException();
                }

                if (callback != null) {
                    callback.onResult(bean);
                }

                return bean;
            }
        };

        NetTaskManager.getInstance().addTask(netTask);
        // The id is read from the NetTask after it has been handed to the manager, so callers can
        // refer to this task by it.
        return netTask.getTaskId();
    }

    /**
     * Each request gets a fresh random UUID string as its id.
     */
    private String newRequestId() {
        return UUID.randomUUID().toString();
    }

}
