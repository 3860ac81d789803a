/*
 * Holds the current API environment as a lazily created singleton. It acts only when the value
 * changes: it clears the stored update times, turns on debug logging for any non-zero environment,
 * and notifies every callback in listeners.
 */
package com.heytap.statistics.helper;

import com.heytap.statistics.util.LogUtil;
import com.heytap.statistics.util.SettingUtil;

import java.util.HashSet;
import java.util.Set;

public class EnvManager {
    private final Set<EnvCallBack> listeners = new HashSet();
    private int mEnv = 0;

    public interface EnvCallBack {
        void onEnvChanged(int env);
    }

    private static class Instance {
        /**
         * The holder class is loaded only on the first getInstance call, which gives thread-safe
         * lazy creation with no explicit lock.
         */
        private static final EnvManager in = new EnvManager();

        private Instance() {
        }
    }

    private EnvManager() {
    }

    public static EnvManager getInstance() {
        return Instance.in;
    }

    public void setEnv(int apiEnv) {
        // Setting the same value again is a no-op, so listeners are not notified twice.
        if (mEnv != apiEnv) {
            mEnv = apiEnv;
            SettingUtil.clearUpdateTimes(ContextGetter.getContext());
            if (apiEnv != 0) {
                // Going back to environment 0 does not turn debug logging off again.
                LogUtil.setDebugEnabled(true);
            }
            for (EnvCallBack call : this.listeners) {
                call.onEnvChanged(apiEnv);
            }
        }
    }

    public int getEnv() {
        return mEnv;
    }
}
