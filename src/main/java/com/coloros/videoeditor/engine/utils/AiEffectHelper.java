/*
 * A singleton that checks for the AI effect files and dispatches update results. Callers register
 * listeners per fx id with addUpdateListener, then call startUpdate. startUpdate removes that id's
 * listeners and tells each one, once, whether the library and model are present. A later
 * startUpdate for the same id reaches no one until listeners are added again.
 */
package com.coloros.videoeditor.engine.utils;

import android.content.Context;

import com.coloros.common.callbacks.IAppGlobal;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The AI (pose) effects need a native library and its model files, kept under the app's files
 * directory in {@link #AI_EFFECT_DIR}. This helper tells whether they are there and answers the
 * update requests of the AI fx: an fx waiting for them finishes when they are there and fails when
 * they are not, since nothing here can fetch them.
 */
public class AiEffectHelper {
    private static final String TAG = "AiEffectHelper";
    /** Directory, under the app's files directory, that holds the AI effect library and model. */
    public static final String AI_EFFECT_DIR = "ai_effect";
    /** The model file inside that directory; its folder is the resource path the effect engine opens. */
    public static final String AI_EFFECT_MODEL = "pose_model.tflite";

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile AiEffectHelper sInstance;

    /**
     * Listeners by fx id, each list without duplicates; guarded by this object's lock.
     */
    private final Map<Integer, List<OnAiEffectUpdateListener>> mUpdateListeners = new HashMap<>();
    private OnCheckAiEffectSoUpdateListener mCheckSoUpdateListener;

    private AiEffectHelper() {
    }

    public static AiEffectHelper getInstance() {
        if (sInstance == null) {
            synchronized (AiEffectHelper.class) {
                if (sInstance == null) {
                    sInstance = new AiEffectHelper();
                }
            }
        }
        return sInstance;
    }

    private File getEffectDir() {
        IAppGlobal<?> appGlobal = AppUtil.getInstance().getAppGlobal();
        Context context = appGlobal == null ? null : appGlobal.getApplication();
        // Null when the app global or its application is not available, which every check below
        // treats as the library being absent.
        return context == null ? null : new File(context.getFilesDir(), AI_EFFECT_DIR);
    }

    /** True when the effect library directory holds a native library and the model. */
    public boolean checkSoExist() {
        File dir = getEffectDir();
        if (dir == null || !dir.isDirectory() || !new File(dir, AI_EFFECT_MODEL).isFile()) {
            return false;
        }
        // Any file ending in .so counts. listFiles returns null on an I/O error, which also counts
        // as absent.
        File[] libs = dir.listFiles((d, name) -> name.endsWith(".so"));
        return libs != null && libs.length > 0;
    }

    public boolean isAvailable() {
        return checkSoExist();
    }

    /** The model file's path, or null when the library is not there. */
    public String getResourcePath() {
        if (!checkSoExist()) {
            return null;
        }
        return new File(getEffectDir(), AI_EFFECT_MODEL).getAbsolutePath();
    }

    public void setOnCheckAiEffectSoUpdateListener(OnCheckAiEffectSoUpdateListener listener) {
        mCheckSoUpdateListener = listener;
    }

    /**
     * Asks whether a newer library replaces the one in place. Nothing here offers a newer one, so
     * the listener hears of no update.
     */
    public void checkSoUpdate() {
        Debugger.logDebug(TAG, "checkSoUpdate, no newer library offered");
    }

    public synchronized void addUpdateListener(int fxId, OnAiEffectUpdateListener listener) {
        if (listener == null) {
            return;
        }
        List<OnAiEffectUpdateListener> listeners = mUpdateListeners.get(fxId);
        if (listeners == null) {
            listeners = new ArrayList<>();
            mUpdateListeners.put(fxId, listeners);
        }
        // Registering the same listener twice for one id still notifies it only once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Readies the library for an AI fx: done at once when it is there, failed when it is not. */
    public void startUpdate(int fxId) {
        List<OnAiEffectUpdateListener> listeners;
        synchronized (this) {
            // The listeners are removed under the lock and then notified outside it, so a listener
            // may re-register or call back into this helper without blocking on the lock.
            listeners = mUpdateListeners.remove(fxId);
        }
        if (listeners == null) {
            return;
        }
        // Checked once for the whole batch, so every listener of this id gets the same answer.
        boolean exist = checkSoExist();
        String path = exist ? getEffectDir().getAbsolutePath() : "";
        for (OnAiEffectUpdateListener listener : listeners) {
            if (exist) {
                listener.onUpdateFinish(path, fxId);
            } else {
                listener.onUpdateError("AI effect library not available", fxId);
            }
        }
    }

    public interface OnAiEffectUpdateListener {
        void onUpdateFinish(String path, int resourceId);

        void onUpdateProgress(int progress, int resourceId);

        void onUpdateError(String message, int resourceId);
    }

    public interface OnCheckAiEffectSoUpdateListener {
        void onUpdate(String value);
    }
}
