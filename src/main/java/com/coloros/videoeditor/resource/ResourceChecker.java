/*
 * Runs a status check on one resource as a template method. checkAndUpdateResource rejects a null
 * resource and asks the subclass to buildRequest. It then either reports false to the listener at
 * once or hands the request to performRequest, which is then responsible for notifying the
 * listener. The method is synchronized on the checker instance, so building and dispatching run
 * one at a time per checker.
 */
package com.coloros.videoeditor.resource;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.resource.data.report.ResourceStatusRequest;

/**
 * 资源状态检查,承担对外的能力
 *
 * @param <T> 资源
 */
public abstract class ResourceChecker<T> {

    protected static boolean enabled = true;
    private static String logTag = "ResourceChecker";

    /**
     * 检测资源
     *
     * @param t 资源
     */
    public synchronized void checkAndUpdateResource(T t, ResourceCheckListener<T> listener) {
        // A null resource is logged and reported as not supported; the listener is called only if
        // one was given.
        if (t == null) {
            Debugger.logError(logTag, "checkAndUpdateResource param t null");
            if (listener != null) {
                listener.onResourceChecked(t, false);
            }
            return;
        }

        // 构造请求对象
        ResourceStatusRequest resourceStatusRequest = buildRequest(t);

        // 无需发起请求
        if (resourceStatusRequest == null || resourceStatusRequest
            .getResourceStatusRequestList().size() <= 0) {
            // A null request or an empty request list means there is nothing to check, so the
            // listener gets false and performRequest is never called.
            Debugger.logDebug(logTag, "not need request");
            if (listener != null) {
                listener.onResourceChecked(t, false);
            }
        } else {
            // 发起请求
            performRequest(t, resourceStatusRequest, listener);
        }
    }

    /**
     * 1.构造检测请求对象
     *
     * @param t 资源
     * @return 请求构造
     */
    protected abstract ResourceStatusRequest buildRequest(T t);

    /**
     * 2.判断发起请求
     *
     * @param t 资源
     * @param request 请求
     * @param listener 结果通知
     */
    protected abstract void performRequest(T t, ResourceStatusRequest request,
        ResourceCheckListener<T> listener);

    /**
     * supportedOperation is false on every early exit above, so a true value can only come from a
     * subclass's performRequest.
     */
    public interface ResourceCheckListener<T> {

        void onResourceChecked(T t, boolean supportedOperation);
    }

}
