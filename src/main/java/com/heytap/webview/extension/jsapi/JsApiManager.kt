/*
 * Resolves a JavaScript API method name to an executor and runs it on the thread that the executor
 * asks for. Each lookup tries three sources in order: first this manager's cache, then the
 * annotation factory, then the classes in JsApiRegister. A hit from the factory or the registry is
 * stored in the cache under the name. A name that nothing resolves gets an
 * UnsupportedOperationExecutor, which reports failure. execute takes the arguments as a raw string
 * and parses it, while post wraps an existing JSONObject; both hand the work to ThreadUtil with
 * the executor's uiThread flag.
 */
package com.heytap.webview.extension.jsapi

import com.heytap.webview.extension.utils.ThreadUtil
import org.json.JSONObject

class JsApiManager(private val fragment: IJsApiFragmentInterface) {

    /**
     * The cache belongs to this manager instance and grows by one entry for each distinct name
     * that resolves. Names that fail to resolve are never stored, so they are looked up again on
     * every call.
     */
    private val jsApiExecutors: MutableMap<String, ExecutorInfo> = LinkedHashMap()
    /**
     * The factory is asked before the registry, so if both can supply an executor for the same
     * name, the factory's executor is used.
     */
    private val annotationFactory: AnnotationExecutorFactory = AnnotationExecutorFactory(fragment)

    fun execute(method: String?, args: String?, callback: IJsApiCallback) {

        // With no activity the call is dropped silently, and the callback is never invoked.
        if (fragment.getActivity() == null) {
            return
        }
        // A null name becomes "" for the factory, the registry and the cache key.
        var methodName = method
        if (methodName == null) {
            methodName = ""
        }

        // the cache is looked up with the original (possibly null) name
        var executorInfo: ExecutorInfo? = jsApiExecutors[method]
        if (executorInfo == null) {
            executorInfo = annotationFactory.createJsApiExecutor(methodName)
            if (executorInfo != null) {
                jsApiExecutors[methodName] = executorInfo
            }
        }

        if (executorInfo == null) {
            executorInfo = newInstance(methodName)
            if (executorInfo != null) {
                jsApiExecutors[methodName] = executorInfo
            }
        }

        // The fallback is built fresh on each call and never cached; it is flagged to run on the
        // UI thread and answers fail(1, ...).
        val executor = executorInfo ?: ExecutorInfo(UnsupportedOperationExecutor(), true)

        ThreadUtil.execute(executor.uiThread) {
            // Argument parsing happens inside the dispatched block, so it runs on the executor's
            // chosen thread; null args become an empty JsApiObject.
            executor.executor.execute(fragment, args?.let { JsApiObject.parse(it) } ?: JsApiObject(), callback)
        }
    }

    /**
     * Performs the same three-step resolution as execute and returns the fallback instead of null,
     * with no check for an activity.
     */
    private fun executorInfo(method: String?): ExecutorInfo {
        var methodName = method
        if (methodName == null) {
            methodName = ""
        }
        var executorInfo: ExecutorInfo? = jsApiExecutors[method]
        if (executorInfo == null) {
            executorInfo = annotationFactory.createJsApiExecutor(methodName)
            if (executorInfo != null) {
                jsApiExecutors[methodName] = executorInfo
            }
        }
        if (executorInfo == null) {
            executorInfo = newInstance(methodName)
            if (executorInfo != null) {
                jsApiExecutors[methodName] = executorInfo
            }
        }
        return executorInfo ?: ExecutorInfo(UnsupportedOperationExecutor(), true)
    }

    /**
     * Unlike execute, this skips the activity check and wraps the given JSONObject instead of
     * parsing a string.
     */
    fun post(method: String?, obj: JSONObject?, callback: IJsApiCallback) {
        var methodName = method
        if (methodName == null) {
            methodName = ""
        }
        var executorInfo: ExecutorInfo? = jsApiExecutors[method]
        if (executorInfo == null) {
            executorInfo = annotationFactory.createJsApiExecutor(methodName)
            if (executorInfo != null) {
                jsApiExecutors[methodName] = executorInfo
            }
        }
        if (executorInfo == null) {
            executorInfo = newInstance(methodName)
            if (executorInfo != null) {
                jsApiExecutors[methodName] = executorInfo
            }
        }

        val executor = executorInfo ?: ExecutorInfo(UnsupportedOperationExecutor(), true)

        ThreadUtil.post(executor.uiThread) { executor.executor.execute(fragment, obj?.let { JsApiObject(it) } ?: JsApiObject(), callback) }
    }

    private fun newInstance(method: String): ExecutorInfo? {
        val executorCls = JsApiRegister.getJsApiExecutor(method)
        executorCls?.let {
            val api = it.getAnnotation(JsApi::class.java)
            try {
                val executor = it.newInstance()
                if (executor != null) {
                    return ExecutorInfo(executor, api?.uiThread ?: true)
                }
            } catch (e: InstantiationException) {
            } catch (e: IllegalAccessException) {
            }
        }
        return null
    }

}
