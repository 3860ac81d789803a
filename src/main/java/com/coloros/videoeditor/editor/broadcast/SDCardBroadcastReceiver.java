/*
 * Stops the editing engine on storage broadcasts; the owner must hand the engine in through
 * setEditorEngine before broadcasts arrive, or they are only logged.
 */
package com.coloros.videoeditor.editor.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.base.EditorEngine;

/**
 * Registered by the editor and the compile screen for storage broadcasts: when the storage that
 * holds the media goes away (ejected, unmounted, removed, shared, bad removal), the engine is
 * stopped so that it no longer reads or writes files there.
 */
public class SDCardBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "SDCardBroadcastReceiver";
    private EditorEngine editorEngine;

    public void setEditorEngine(EditorEngine editorEngine) {
        this.editorEngine = editorEngine;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = (intent == null) ? null : intent.getAction();
        Debugger.logDebug(TAG, "onReceive action = " + action);
        // A null intent or action, and the mounted action, leave the engine alone; any other
        // action stops it, so the set of broadcasts that reach this receiver decides when editing
        // halts.
        if (action == null || Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
            return;
        }
        if (editorEngine != null) {
            editorEngine.stop();
        }
    }
}
