/*
 * Sends an action and hint to HypnusManager along with the local signature from Hypnus, skipping
 * the call when there is no signature and printing any Throwable, missing-class errors included,
 * instead of propagating it.
 */
package com.coloros.common.utils;

import android.text.TextUtils;

import com.oppo.hypnus.Hypnus;
import com.oppo.hypnus.HypnusManager;

public class HypnusHelper {

    public static void setSignatureAction(int action, int hint) {
        try {
            String signature = Hypnus.getLocalSignature();
            if(!TextUtils.isEmpty(signature)) {
                HypnusManager manager = HypnusManager.getHypnusManager();
                manager.hypnusSetSignatureAction(action,hint,signature);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
