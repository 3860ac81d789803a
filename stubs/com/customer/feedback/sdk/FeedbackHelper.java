// Stand-in for the feedback SDK's entry point (com.customer.feedback.sdk.FeedbackHelper), which no
// registry serves. The feedback page is the maker's remote service: here it keeps what the app sets
// (consent, id, upload listener) and opens nothing, so no upload ever happens and the listener is
// never called.
package com.customer.feedback.sdk;

import android.app.Activity;
import android.content.Context;

import com.customer.feedback.sdk.util.UploadListener;

public class FeedbackHelper {
    private static volatile FeedbackHelper instance;
    private static boolean networkUserAgree;
    private static String id;
    private static UploadListener uploadListener;

    private final Context context;

    private FeedbackHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static FeedbackHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (FeedbackHelper.class) {
                if (instance == null) {
                    instance = new FeedbackHelper(context);
                }
            }
        }
        return instance;
    }

    /** No feedback service is reachable: nothing is opened. */
    public static void openFeedback(Activity activity) {
    }

    public static void setNetworkUserAgree(boolean agree) {
        networkUserAgree = agree;
    }

    public static boolean isNetworkUserAgree() {
        return networkUserAgree;
    }

    public static void setId(String feedbackId) {
        id = feedbackId;
    }

    public static String getId() {
        return id;
    }

    public static void setUploadListener(UploadListener listener) {
        uploadListener = listener;
    }
}
