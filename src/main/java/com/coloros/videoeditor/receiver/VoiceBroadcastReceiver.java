/*
 * Relays one broadcast action to VoiceTemplatePreviewActivity: when the intent carries a non-empty
 * "materials" extra, it starts that activity with source "soloop" and a copy of every incoming
 * extra; otherwise it logs an error, and any other action is only logged.
 */
package com.coloros.videoeditor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.voice.VoiceTemplatePreviewActivity;

public class VoiceBroadcastReceiver extends BroadcastReceiver {
    private static final String TEA_TAG = "VoiceBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // This method is called when the BroadcastReceiver is receiving an Intent
        // broadcast.
        String action = intent.getAction();
        Debugger.logDebug(TEA_TAG, "onReceive action = " + action);
        // Comparing from the constant keeps a null action from throwing.
        if ("soloop.intent.action.EDIT_VIDEO_FROM_BREENO".equals(action)) {
            String materialLsitStr = intent.getStringExtra("materials");
            if (!TextUtils.isEmpty(materialLsitStr)) {
                Debugger.logDebug(TEA_TAG, "start VoiceTemplatePreviewActivity");
                Intent startIntent = new Intent(context, VoiceTemplatePreviewActivity.class);
                // A receiver's context is not an activity, so FLAG_ACTIVITY_NEW_TASK is required
                // for startActivity; CLEAR_TOP with SINGLE_TOP hands the intent to an existing
                // instance in the task instead of stacking another.
                startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startIntent.putExtra("source", "soloop");
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // The extras are copied after "source" is set, so an incoming "source" key
                    // overwrites "soloop".
                    startIntent.putExtras(bundle);
                }
                context.startActivity(startIntent);
            } else {
                Debugger.logError(TEA_TAG, "onReceive materialLsitStr is empty!");
            }
        }
    }
}
