/*
 * Opens the speech assistant from an activity, preferring the conversation SDK client and falling
 * back to a VIEW intent with a deep link. initClient binds the client to the application context
 * and release frees it. wakeUpBreeno picks the route from the SDK version the client reports.
 */
package com.coloros.videoeditor.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.heytap.speechassist.conversation.SpeechAssistConversationClient;

public class BreenoCaller {

    private static final String TAG = "BreenoCaller";

    /**
     * Each use below is guarded by a null check; the constructor logs whether this is null.
     */
    private SpeechAssistConversationClient mSpeechAssistConversationClient =
            SpeechAssistConversationClient.INSTANCE;

    public BreenoCaller() {
        Debugger.logDebug(TAG, " mSpeechAssistConversationClient null:"
                                 + (mSpeechAssistConversationClient == null));
    }

    public void initClient() {
        Debugger.logDebug(TAG, "init");
        if (mSpeechAssistConversationClient != null) {
            mSpeechAssistConversationClient
                    .setContext(AppUtil.getInstance().getAppGlobal().getContext());
        }
    }

    public void release() {
        Debugger.logDebug(TAG, "release");
        if (mSpeechAssistConversationClient != null) {
            mSpeechAssistConversationClient.release();
        }
    }

    public boolean wakeUpBreeno(Activity activity, String source, boolean isGlobal, String breenoPrompt) {
        if (mSpeechAssistConversationClient != null) {
            int sdkVersion = mSpeechAssistConversationClient.getSdkVersion();
            Debugger.logDebug(TAG, "wakeUpBreeno,sdkVersion:" + sdkVersion);
            // Versions below 2, or a null client, fall through to the deep link.
            if (sdkVersion >= 2) {
                mSpeechAssistConversationClient
                    .showSpeechAssist(false, isGlobal, source, breenoPrompt);
                return true;
            }
        }
        // Only the deep link path sees this renaming. The comparison ignores case, so
        // "soloop.oneword" also becomes "soloop".
        if ("Soloop.OneWord".equalsIgnoreCase(source)) {
            source = "soloop";
        }
        return wakeUpBreenoByDeepLink(activity, source);
    }

    public static boolean wakeUpBreenoByDeepLink(final Activity activity, String source) {
        Debugger.logDebug(TAG, "wakeUpBreenoByDeepLink, source:" + source);
        // The package name and source are appended as query values without encoding.
        String uriString = "breenovoice://speechassist.heytap.com/showspeechassist?package_name="
                            + AppUtil
                                .getInstance()
                                .getAppGlobal()
                                .getContext()
                                .getPackageName()
                            + "&source="
                            + source;
        // startActivity throws when no activity handles the link; the error is logged and false is
        // returned instead.
        try {
            Uri uri = Uri.parse(uriString);
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            Debugger.logError(TAG, "wakeUpBreeno ,error:" + e.getMessage());
            return false;
        }
    }
}
