/*
 * Hosts the editor engine's video preview. Each constructor inflates the layout and finds the play
 * window, setEngine makes that window the engine's preview target, and setTimeline starts playback
 * and hands the timeline to the engine. setEngine must be called before setTimeline; otherwise
 * setTimeline logs an error and returns without storing the timeline.
 */
package com.coloros.videoeditor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.main.R;

public class StoryPlayView extends RelativeLayout {
    private EditorEngine editorEngine;
    private RelativeLayout playWindow;
    private long duration;
    private ITimeline timeline;

    public StoryPlayView(Context context) {
        super(context);
        initView();
    }

    public StoryPlayView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView();
    }

    public StoryPlayView(Context context, AttributeSet attributeSet, int nDefStyle) {
        super(context, attributeSet, nDefStyle);
        initView();
    }

    public void initView() {
        inflate(getContext(), R.layout.story_play_view, this);
        playWindow = (RelativeLayout) findViewById(R.id.story_play_window);
    }

    public void setEngine(EditorEngine engine) {
        editorEngine = engine;
        editorEngine.setPreviewView(playWindow);
    }

    public void setTimeline(ITimeline timeline) {
        if (timeline == null) {
            Debugger.logError("StoryPlayView", "timeline is null");
            return ;
        }
        if (editorEngine == null) {
            Debugger.logError("StoryPlayView", "mEditorEngine is null");
            return ;
        }
        // Playback is started before the timeline is passed in, and the timeline and its duration
        // are stored whether or not trySetTimeline accepted it.
        editorEngine.play();
        boolean result = editorEngine.trySetTimeline(timeline);
        if (result) {
            Debugger.logDebug("StoryPlayView", "setTimeline successful");
        } else {
            Debugger.logError("StoryPlayView", "setTime line false !");
        }
        this.timeline = timeline;
        this.duration = this.timeline.getDuration();
    }

    /**
     * Zero until a timeline has been set.
     */
    public long getDuration() {
        return duration;
    }

    public long getCurrentPosition() {
        // Returns 0 when no engine is attached instead of failing.
        if (editorEngine == null) {
            return 0;
        }
        return editorEngine.getCurrentPosition();
    }


}
