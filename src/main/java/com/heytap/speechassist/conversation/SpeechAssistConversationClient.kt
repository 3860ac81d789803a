/*
 * Talks to an external speech assistant through a content provider and a started service, with all
 * state kept in this singleton's fields. showSpeechAssist stores the active flag and asks the
 * provider to show the assistant with a bundle of options. It then registers float-state and
 * payload observers on child URIs of the provider and starts the assistant's service. On each
 * change, an observer calls the provider to read the current value and forwards it to the one
 * registered callback. setContext must come first, because every provider and service call is
 * skipped while context is null.
 */
package com.heytap.speechassist.conversation

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

object SpeechAssistConversationClient {
    /**
     * Holds the application context rather than the one passed in, so a passed Activity is not
     * kept; null turns every call into a no-op.
     */
    private var context: Context? = null
    private var callBack: ISpeechAssistConversationCallBack? = null
    /**
     * Set by each showSpeechAssist call; the float-state observer forwards changes to the callback
     * only while this is true.
     */
    private var active = false
    /**
     * Created lazily and then reused, so repeated showSpeechAssist calls register the same
     * observer instance rather than new ones.
     */
    private var payloadObserver: ContentObserver? = null
    private var floatStateObserver: ContentObserver? = null
    private val providerUri = Uri.parse("content://com.heytap.speechassist.provider")

    fun setContext(context: Context?) {
        SpeechAssistConversationClient.context = context?.applicationContext
    }

    fun setCallBack(callBack: ISpeechAssistConversationCallBack?) {
        SpeechAssistConversationClient.callBack = callBack
    }

    /**
     * Drops the context, callback and observer references. Later calls reach no resolver until
     * setContext runs again, and the next showSpeechAssist builds new observers.
     */
    fun release() {
        context = null
        callBack = null
        payloadObserver = null
        floatStateObserver = null
    }

    /**
     * 打开SpeechAssist conversation sdk的接口
     * @param needCustomUI true 表示调用方希望接收数据回调做 UI 展示，false 表示调用方希望使用
     * SpeechAssist 提供的 UI 展示
     * @param sessionStartSource 启动来源
     * @param sessionStartExtra 附加数据
     * @param active true 表示回调浮窗状态更改
     */
    fun showSpeechAssist(
            active: Boolean,
            needCustomUI: Boolean,
            sessionStartSource: String?,
            sessionStartExtra: String?
    ) {
        // Stored before the try block, so the flag takes effect even if a later step throws.
        this.active = active
        try {
            val bundle = Bundle()
            bundle.putBoolean("needCustomUI", needCustomUI)
            bundle.putString("startSource", sessionStartSource)
            bundle.putString("extra", sessionStartExtra)
            // The provider gets the session options before the observers and the service start;
            // with a null context the call is skipped without error.
            context?.contentResolver?.call(
                    providerUri,
                    "conversation.showSpeechAssist",
                    null,
                    bundle
            )
            // The observer must exist here because the !! below requires it; passing true also
            // reports changes on descendant URIs.
            initFloatStateObserverIfNeed()
            context?.contentResolver?.registerContentObserver(
                    Uri.withAppendedPath(
                            providerUri,
                            "conversation.floatState"
                    ),
                    true,
                    floatStateObserver!!
            )
            initPayloadObserverIfNeed()
            context?.contentResolver?.registerContentObserver(
                    Uri.withAppendedPath(
                            providerUri,
                            "conversation.payload"
                    ),
                    true,
                    payloadObserver!!
            )
            val intent = Intent()
            intent.action = "heytap.intent.action.ACTIVATE_SPEECH_ASSIST"
            // needCustomUI picks UI_MODE 5 when the caller draws its own UI from payload
            // callbacks, and 1 when the assistant shows its own.
            if (needCustomUI) {
                intent.putExtra("UI_MODE", 5)
            } else {
                intent.putExtra("UI_MODE", 1)
            }
            intent.putExtra("conversation_sdk_extra", sessionStartExtra)
            intent.putExtra("conversation_sdk_startSource", sessionStartSource)
            // Targets the first package name when it is installed; otherwise it uses the second
            // name without checking that one.
            intent.setPackage(
                    if (isPackageInstalled(
                            context,
                            "com.heytap.speechassist"
                    )
                    ) "com.heytap.speechassist" else "com.coloros.speechassist"
            )
            intent.putExtra("start_type", 1118480)
            // From Android O, a service started from the background must go through
            // startForegroundService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context?.startForegroundService(intent)
            } else {
                context?.startService(intent)
            }
        } catch (e: Throwable) {
            // Any failure, such as a missing provider or a refused service start, is only logged,
            // so the caller gets no error signal.
            Log.d("SpeechAssistConvClient", e.toString(), e)
        }
    }

    /**
     * Returns the provider's reported version, or -1 when context is null, no bundle comes back,
     * the key is missing or the call throws.
     */
    val sdkVersion: Int
        get() {
            context?.let {
                try {
                    val bundle =
                            it.contentResolver?.call(
                                    providerUri,
                                    "conversation.getSdkVersion",
                                    null,
                                    null
                            )
                    if (bundle != null) {
                        val version = bundle.getInt("sdkVersion", -1)
                        Log.d("SpeechAssistConvClient", "SpeechAssist Conversation SDK version is $version")
                        return version
                    }
                } catch (e: Throwable) {
                    Log.d("SpeechAssistConvClient", e.toString(), e)
                }
            }
            return -1
        }

    private fun initFloatStateObserverIfNeed() {
        if (floatStateObserver == null) {
            // With a null handler, onChange runs on whichever thread delivers the notification
            // instead of being posted to a Looper.
            floatStateObserver = object : ContentObserver(null) {
                override fun onChange(selfChange: Boolean) {
                    try {
                        Log.d("SpeechAssistConvClient", "SpeechAssist mFloatStateObserver onChange")
                        var floatState: Int? = null
                        val bundle =
                                context?.contentResolver?.call(
                                        providerUri,
                                        "conversation.getFloatState",
                                        null,
                                        null
                                )
                        if (bundle != null) {
                            floatState = bundle.getInt("floatState", -1)
                        }
                        Log.d("SpeechAssistConvClient", "SpeechAssist floatState is $floatState")
                        // State 4 unregisters both observers, so no more changes arrive until
                        // showSpeechAssist registers them again; the callback still hears about
                        // state 4 below.
                        if (floatState != null && floatState == 4) {
                            unregisterObservers()
                        }
                        if (active && callBack != null) {
                            callBack!!.onFloatStateChanged(floatState!!)
                        }
                    } catch (e: Throwable) {
                        Log.d("SpeechAssistConvClient", e.toString(), e)
                    }
                }
            }
        }
    }

    private fun initPayloadObserverIfNeed() {
        if (payloadObserver == null) {
            payloadObserver = object : ContentObserver(null) {
                override fun onChange(selfChange: Boolean) {
                    try {
                        Log.d("SpeechAssistConvClient", "SpeechAssist mPayloadObserver onChange")
                        var payload: String? = null
                        // Stays 0 when the provider returns no bundle or leaves out the key.
                        var errorCode= 0
                        val bundle =
                                context?.contentResolver?.call(
                                        providerUri,
                                        "conversation.getPayload",
                                        null,
                                        null
                                )
                        if (bundle != null) {
                            payload = bundle.getString("payload", null)
                            errorCode = bundle.getInt("errorCode", 0)
                        }
                        Log.d("SpeechAssistConvClient", "SpeechAssist payload is $payload")
                        callBack?.onPayloadReceived(payload!!, errorCode)
                    } catch (e: Throwable) {
                        Log.d("SpeechAssistConvClient", e.toString(), e)
                    }
                }
            }
        }
    }

    private fun unregisterObservers() {
        Log.d("SpeechAssistConvClient", "unRegisterObserverIfNeed")
        if (floatStateObserver != null) {
            context?.contentResolver?.unregisterContentObserver(
                    floatStateObserver!!
            )
        }
        if (payloadObserver != null) {
            context?.contentResolver?.unregisterContentObserver(payloadObserver!!)
        }
    }

    /**
     * Returns true only when the package is found and has application info; a null context, an
     * empty name or a lookup exception gives false.
     */
    private fun isPackageInstalled(context: Context?, pkgName: String): Boolean {
        if (context == null || TextUtils.isEmpty(pkgName)) return false
        try {
            val packageInfo = context.packageManager.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES)
            if (packageInfo != null) {
                return packageInfo.applicationInfo != null
            }
        } catch (e: Throwable) {
            Log.d("SpeechAssistConvClient", e.toString(), e)
        }
        return false
    }
}
