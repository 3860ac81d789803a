/*
 * Preview screen that plays a video timeline inside the shared frame. The base class inflates the
 * timeline layout, and onContentViewCreated binds playView. onViewCreated takes the editor engine
 * from a hosting PreviewMaterialActivity and creates the playback controller. A subclass then
 * calls loadTimeline with a file path to build the timeline and bind it to the view. Playback
 * pauses on stop, and the asset manager's process callback is detached when the activity finishes.
 */
package com.coloros.oversea.preview.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.coloros.common.utils.Debugger;
import com.coloros.oversea.preview.PreviewMaterialActivity;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.interfaces.IAssetManager;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.ui.TimelinePlayView;
import com.coloros.videoeditor.engine.ui.TimelinePlayViewController;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.util.PickerUtils;

/**
 * base fragment for preview by timeline
 */
public class TimelinePreviewFragment extends BasePreviewFragment {
    private static final String TAG = "TimelinePreviewFragment";
    protected EditorEngine editorEngine;
    protected TimelinePlayView playView;
    private Activity activity;
    protected TimelinePlayViewController playViewController;
    protected boolean timelineLoaded;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // super runs first: it inflates the timeline layout and sets playView through
        // onContentViewCreated before the controller exists.
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = getActivity();
        // loadTimeline needs an attached activity at this point, since without one the engine and
        // controller are left unset.
        if (activity == null) {
            return;
        }
        this.activity = activity;
        initStatistics();
        playViewController = new TimelinePlayViewController();
        playViewController.setAutoResume(false);
        playViewController.setOnPlayViewClickListener(new TimelinePlayViewController.OnPlayViewClickListener() {
            @Override
            public void onClick() {
                // The controller's click listener only logs the playing state.
                Debugger.logDebug(TAG, "onPlayWindowClick,isPlaying:" + playViewController.isPlaying());

            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_preview_timeline;
    }

    @Override
    protected void onContentViewCreated(View materialView) {
        super.onContentViewCreated(materialView);
        playView = materialView.findViewById(R.id.material_preview_view);
        playView.setUseControl(false);
        playView.hidePauseImage();
    }


    /**
     * Only fetches the editor engine, and only when the host is PreviewMaterialActivity; otherwise
     * editorEngine stays null.
     */
    private void initStatistics() {

        if (activity instanceof PreviewMaterialActivity) {
            editorEngine = ((PreviewMaterialActivity) activity).getEditorEngine();
        }
    }


    /**
     * Call after onViewCreated, as it uses playView, playViewController and normally editorEngine.
     * It replaces the view's click listener with one that does nothing, builds a timeline from the
     * path starting at getStartTime(), binds it and sets timelineLoaded.
     */
    protected void loadTimeline(String videoPlaybackPath) {
        playView.setOnPlayViewClickListener(new TimelinePlayViewController.OnPlayViewClickListener() {
            @Override
            public void onClick() {
            }
        });
        ITimeline timeline = PickerUtils.buildTimelineFromPath(videoPlaybackPath, getStartTime());
        playViewController.initViewSource(playView, 1, editorEngine, timeline, 0L);
        timelineLoaded = true;

    }

    /**
     * -1 goes to the timeline builder unless a subclass overrides this.
     */
    protected long getStartTime() {
        return -1L;
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentActivity activity = getActivity();
        // The asset process callback is detached only when the activity is finishing; an ordinary
        // pause leaves it set.
        if (activity != null && activity.isFinishing()) {
            Debugger.logDebug(TAG, "onPause finishing");
            final IAssetManager assetManager = EditorEngineGlobalContext.getInstance().getAssetManager(activity);
            if (assetManager != null) {
                assetManager.setAssetProcessCallback(null);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Debugger.logDebug(TAG, "onStop");
        // The controller is null if the view was created without an activity.
        if (playViewController != null) {
            playViewController.pausePlayback();
        }
    }
}
