/*
 * Callbacks for one detection task; MattingEffectHelper calls onStarted, onFinished with the
 * detection type, and onStopped, each with the clip the task recorded.
 */
package com.coloros.videoeditor.portrait;

import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;

public interface OnBytebufferFetchListener {
    void onStarted(IVideoClip videoClip);
    void onProgress(IVideoClip videoClip, long framePts, int progress);
    void onFinished(IVideoClip videoClip, DetectType lastType);
    void onStopped(IVideoClip videoClip);
}
