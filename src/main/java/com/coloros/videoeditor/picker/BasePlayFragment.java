/*
 * Base fragment for a playback screen. onViewCreated builds an editor engine, registers this
 * fragment as its player and streaming listener, wires the generate and back buttons and hooks a
 * play view controller to the lifecycle. onDestroyView undoes these steps and stops the engine.
 * Clicks on either button reach subclasses through handleClick, while the engine and player
 * callbacks here are empty or only log.
 */
package com.coloros.videoeditor.picker;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.interfaces.IStreamingEngineListener;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoPlayerListener;
import com.coloros.videoeditor.engine.ui.TimelinePlayViewController;
import com.coloros.videoeditor.main.R;

/**
 * 播放基类
 *
 */

public abstract class BasePlayFragment extends Fragment implements View.OnClickListener,
        IStreamingEngineListener, IVideoPlayerListener, TimelinePlayViewController.OnPlayViewClickListener {
    protected static final String TAG = "BasePlayFragment";
    protected ITimeline timeline;
    protected EditorEngine editorEngine;
    protected TimelinePlayViewController playViewController;
    protected TextView generateButton;
    protected TextView backButton;

    /**
     * Order matters: the engine is initialised with the fragment's context and prepared before its
     * timeline is read and the listeners are added.
     */
    public void initEngine() {
        editorEngine = EditorEngineGlobalContext.getInstance().createEditorEngine();
        editorEngine.initialize(getContext());
        editorEngine.prepare();
        Debugger.logDebug(TAG, "initEngine is null:" + (editorEngine == null));
        if (editorEngine != null) {
            timeline = editorEngine.getTimeline();
            editorEngine.addVideoPlayerListener(this);
            editorEngine.addStreamingEngineListener(this);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view,@Nullable Bundle savedInstanceState) {
        // The engine is created before the buttons are wired, so click handling in subclasses can
        // use editorEngine and timeline.
        initEngine();

        generateButton = view.findViewById(R.id.replace_edit_generate);
        backButton = view.findViewById(R.id.replace_edit_back);
        generateButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        playViewController = new TimelinePlayViewController();
        // The controller follows this fragment's lifecycle until onDestroyView removes it.
        getLifecycle().addObserver(playViewController);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Listeners and the observer are removed before the engine is stopped and dropped, which
        // reverses the setup in onViewCreated.
        editorEngine.removeVideoPlayerListener(this);
        editorEngine.removeStreamingEngineListener(BasePlayFragment.this);
        getLifecycle().removeObserver(playViewController);
        editorEngine.stop();
        editorEngine = null;
    }

    @Override
    public void onStateChanged(int state) {

    }

    @Override
    public void onPlayerError(int errorCode, String msg) {
        Debugger.logError(TAG, "onException,msg:"
                + msg);
    }

    @Override
    public void onPlayerInfo(int infoCode, String msg) {
        Debugger.logError(TAG, "onHardwareError,msg:"
                + msg);
    }

    /**
     * Click with no arguments from the play view controller interface, separate from onClick(View)
     * below.
     */
    @Override
    public void onClick() {

    }

    @Override
    public void onPlayPositionChanged(long pos, boolean isFromBar) {

    }

    @Override
    public void onEngineReady() {

    }

    @Override
    public void onClick(View v) {
        // Both buttons share this fragment as their listener; subclasses receive the clicked view
        // to tell them apart.
        handleClick(v);
    }

    protected abstract void handleClick(View v);
}
