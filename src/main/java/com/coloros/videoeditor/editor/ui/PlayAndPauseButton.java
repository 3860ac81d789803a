/*
 * ImageView that switches between a play and a pause drawable and remembers which one it shows, so
 * callers can read the state without inspecting the image.
 */
package com.coloros.videoeditor.editor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.coloros.videoeditor.main.R;

public class PlayAndPauseButton extends ImageView {
    private static final int PLAY_STATE = 1;
    private static final int PAUSE_STATE = 2;
    /**
     * Holds PLAY_STATE or PAUSE_STATE; every constructor ends in init, so a new button starts in
     * PLAY_STATE.
     */
    private int playAndPauseType;

    public PlayAndPauseButton(Context context) {
        this(context, null);
    }

    public PlayAndPauseButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayAndPauseButton(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PlayAndPauseButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        showPlayState();
    }

    /**
     * 显示播放按钮
     */
    public void showPlayState() {
        setImageResource(R.drawable.editor_play_button_selector);
        playAndPauseType = PLAY_STATE;
    }

    /**
     * 显示暂停按钮
     */
    public void showPauseState() {
        setImageResource(R.drawable.editor_pause_button_selector);
        playAndPauseType = PAUSE_STATE;
    }

    /**
     * Returns 1 while the play image is shown and 2 while the pause image is shown.
     */
    public int getPlayAndPauseType() {
        return playAndPauseType;
    }
}
