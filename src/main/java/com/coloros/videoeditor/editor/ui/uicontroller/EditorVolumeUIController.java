/*
 * Drives the editor's volume panel. createView finds one clip slider and two track sliders, each
 * with a range of 0 to 200. It shows either the clip slider alone or both track rows, depending on
 * whether the EditorStateContext reports sticker editing, and then attaches the listeners. User
 * drags become onVolumeChanged calls carrying progress divided by 100 and a type string, and
 * releasing a slider sends the final value followed by onVolumeChangeEnd. The setters convert a
 * float volume back into progress, and each track's value label is shifted sideways to follow its
 * thumb. Setters and getters do nothing or return 0 until createView has run, because the views
 * are still null.
 */
package com.coloros.videoeditor.editor.ui.uicontroller;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.coloros.common.ui.BubbleSeekBar;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.editor.EditorStateContext;
import com.coloros.videoeditor.editor.state.EditorBaseState;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.main.R;
import com.heytap.nearx.uikit.widget.seekbar.NearSeekBar;

public class EditorVolumeUIController extends EditorBaseUIController {

    /**
     * Shown only outside sticker editing; its progress maps to the clip volume reported with the
     * volume_change_type_clip tag.
     */
    private BubbleSeekBar clipSeekBar;
    private NearSeekBar videoTrackSeekBar;
    private NearSeekBar audioTrackSeekBar;
    private TextView videoTrackValueText;
    private TextView audioTrackValueText;

    /**
     * Done and cancel icons; taps only forward onConfirm or onCancel to volumeListener.
     */
    private ImageView doneButton;
    private ImageView cancelButton;
    private OnVolumeListener volumeListener;
    private ViewGroup videoTrackLayout;
    private ViewGroup audioTrackLayout;
    /**
     * Pending retry for positioning the video track label, kept so that a newer refresh can cancel
     * it with removeCallbacks before posting another.
     */
    private Runnable videoTrackRefreshTask;
    /**
     * Same role as videoTrackRefreshTask, for the audio track label.
     */
    private Runnable audioTrackRefreshTask;

    public EditorVolumeUIController(Context context, ViewGroup container,
                                    EditorBaseState parentState, ShowAnimationEndListener listener) {
        super(context, container, parentState, listener);

        isAnimated = true;
        this.context = context;
    }

    /**
     * 设置音量回调监听
     *
     * @param listener1 音量回调监听
     */
    public void setVolumeListener(OnVolumeListener listener1) {
        this.volumeListener = listener1;
    }

    @Override
    public void createView() {
        super.createView();
        // In sticker-editing mode the root layout height is set from the AI editor bar dimension
        // before the sliders are looked up.
        if(((EditorStateContext)context).isStickerEditing()) {
            ViewGroup editBottomView = (ViewGroup) container.findViewById(R.id.layout_volume_root);
            editBottomView.getLayoutParams().height = (int)context.getResources()
                    .getDimension(R.dimen.editor_bottom_container_ai_editor_bar_height);
        }
        clipSeekBar = (BubbleSeekBar) container.findViewById(R.id.seekbar_volume_clip);
        // Progress 0..200 maps to volume 0.0..2.0 because every listener divides by 100, so
        // progress 100 is reported as 1.0.
        clipSeekBar.setMax(200);

        videoTrackLayout = (ViewGroup) container.findViewById(R.id.layout_volume_videotrack);
        videoTrackSeekBar = (NearSeekBar) container.findViewById(R.id.seekbar_volume_videotrack);
        videoTrackValueText = (TextView) container.findViewById(R.id.tv_volume_videotrack_value);
        videoTrackSeekBar.setMax(200);

        audioTrackLayout = (ViewGroup) container.findViewById(R.id.layout_volume_audiotrack);
        audioTrackSeekBar = (NearSeekBar) container.findViewById(R.id.seekbar_volume_audiotrack);
        audioTrackValueText = (TextView) container.findViewById(R.id.tv_volume_audiotrack_value);
        audioTrackSeekBar.setMax(200);

        doneButton = (ImageView) container.findViewById(R.id.editor_volume_done);
        cancelButton = (ImageView) container.findViewById(R.id.editor_volume_cancel);

        // Only one mode is visible at a time: the single clip slider, or the video and audio track
        // rows together.
        if (((EditorStateContext)context).isStickerEditing()) {
            clipSeekBar.setVisibility(View.GONE);
            videoTrackLayout.setVisibility(View.VISIBLE);
            audioTrackLayout.setVisibility(View.VISIBLE);
        } else {
            clipSeekBar.setVisibility(View.VISIBLE);
            videoTrackLayout.setVisibility(View.GONE);
            audioTrackLayout.setVisibility(View.GONE);
        }

        // Listeners are attached last because they refer to every view found above.
        setListeners();
    }

    private void setListeners() {
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, taps on done and cancel do nothing.
                if (volumeListener != null) {
                    volumeListener.onConfirm();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (volumeListener != null) {
                    volumeListener.onCancel();
                }
            }
        });

        clipSeekBar.setOnSeekBarChangeListener(new BubbleSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, boolean fromUser) {
                // Only user drags are forwarded, so a value restored from code through
                // setClipVolume does not echo back to the listener.
                if (!fromUser) {
                    return;
                }
                if (volumeListener != null) {
                    volumeListener.onVolumeChanged((float) progress / 100f,
                            "volume_change_type_clip");
                }
            }

            @Override
            public void onStopTrackingTouch(BubbleSeekBar bubbleSeekBar) {

                // On release the current progress is sent once more before onVolumeChangeEnd, so
                // the final value always arrives before the end notification.
                if (volumeListener != null) {
                    volumeListener.onVolumeChanged((float) getClipVolume() / 100f,
                            "volume_change_type_clip");
                    volumeListener.onVolumeChangeEnd("volume_change_type_clip");
                }
            }

            @Override
            public void onStartTrackingTouch(BubbleSeekBar bubbleSeekBar) {

            }
        });

        videoTrackSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                Debugger.logDebug("EditorVolumeUIController", "onProgressChanged: VideoTrack : " + progress);
                // The label is refreshed before the fromUser check, so progress changes made from
                // code also move the label, while only drags reach the listener.
                refreshVideoTrackVolumeValue(progress);
                if (!fromUser) {
                    return;
                }
                if (volumeListener != null) {
                    volumeListener.onVolumeChanged((float) progress / 100f,
                            "volume_change_type_track_video");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (volumeListener != null) {
                    volumeListener.onVolumeChanged((float) getVideoTrackVolume() / 100f,
                            "volume_change_type_track_video");
                    volumeListener.onVolumeChangeEnd("volume_change_type_track_video");
                }
            }
        });

        audioTrackSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                Debugger.logDebug("EditorVolumeUIController", "onProgressChanged: AudioTrack : " + progress);
                refreshAudioTrackVolumeValue(progress);
                if (!fromUser) {
                    return;
                }

                if (volumeListener != null) {
                    volumeListener.onVolumeChanged((float) progress / 100f,
                            "volume_change_type_track_audio");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (volumeListener != null) {
                    volumeListener.onVolumeChanged((float) getAudioTrackVolume() / 100f,
                            "volume_change_type_track_audio");
                    volumeListener.onVolumeChangeEnd("volume_change_type_track_audio");
                }
            }
        });
    }

    /**
     * Writes the value into the label and shifts the label so it sits over the thumb. If the seek
     * bar has not been measured yet, it posts itself to run again later with the same value.
     */
    private void refreshVideoTrackVolumeValue(final int value) {
        Debugger.logDebug("EditorVolumeUIController", "refreshVideoTrackVolumeVolue: " + value);
        if (videoTrackValueText == null) {
            return;
        }
        videoTrackValueText.setText(String.valueOf(value));
        // Drops any retry still queued from an earlier call, so only the latest value gets
        // applied.
        videoTrackValueText.removeCallbacks(videoTrackRefreshTask);
        if (videoTrackSeekBar.getMeasuredWidth() == 0) {	// 当前没有测量出真实的宽度，返回 0，避免计算出负数
            videoTrackRefreshTask = new Runnable() {
                @Override
                public void run() {
                    refreshVideoTrackVolumeValue(value);
                }
            };
            // The posted task calls this method again, so it keeps reposting until the bar reports
            // a nonzero width.
            videoTrackValueText.post(videoTrackRefreshTask);
        } else {
            // Offset from the centre: value 100 gives 0; with a bar 505 px wide, value 200 gives
            // 100 / 200 * (505 - 105) = 200 px and value 0 gives -200 px.
            float translationX = (value - 100) / 200.0f
                    * (videoTrackSeekBar.getMeasuredWidth() - 105);
            videoTrackValueText.setTranslationX(translationX);
        }
    }

    /**
     * Same positioning as refreshVideoTrackVolumeValue, applied to the audio track label and its
     * seek bar.
     */
    private void refreshAudioTrackVolumeValue(final int value) {
        Debugger.logDebug("EditorVolumeUIController", "refreshAudioTrackVolumeVolue: " + value);
        if (audioTrackValueText == null) {
            return;
        }
        audioTrackValueText.setText(String.valueOf(value));
        audioTrackValueText.removeCallbacks(audioTrackRefreshTask);
        if (audioTrackSeekBar.getMeasuredWidth() == 0) {	// 当前没有测量出真实的宽度，返回 0，避免计算出负数
            audioTrackRefreshTask = new Runnable() {
                @Override
                public void run() {
                    refreshAudioTrackVolumeValue(value);
                }
            };
            audioTrackValueText.post(audioTrackRefreshTask);
        } else {
            float translationX = (value - 100) / 200.0f
                    * (audioTrackSeekBar.getMeasuredWidth() - 105);
            audioTrackValueText.setTranslationX(translationX);
        }
    }

    /**
     * Timeline changes do not refresh this panel; its values arrive through the setters instead.
     */
    @Override
    public void onTimelineChanged(ITimeline timeline) {

    }

    @Override
    public void destroyView() {
        super.destroyView();
    }


    @Override
    public int getBottomBarLayoutId() {
        return 0;
    }

    @Override
    public int getSubMenuLayoutId() {
        return 0;
    }

    @Override
    public int getMenuLayoutId() {
        return R.layout.editor_music_track_menu_volume_layout;
    }

    /**
     * 设置片段音量显示值
     *
     * @param volume 音量值
     */
    public void setClipVolume(float volume) {
        if (clipSeekBar != null) {
            // Rounds to the nearest progress step, so 0.456 gives 45.6 + 0.5 = 46.1, which is cast
            // to 46. No clamping is done here.
            clipSeekBar.setProgress((int) (volume * 100f + 0.5f));
        }
    }

    /**
     * 设置音轨音量显示值
     *
     * @param volume 音量值
     */
    public void setAudioTrackVolume(float volume) {
        if (audioTrackSeekBar != null) {
            // Uses the same rounding as setClipVolume; the audio label follows through the
            // progress listener.
            audioTrackSeekBar.setProgress((int) (volume * 100f + 0.5f));
        }
    }

    /**
     * 设置视频轨音量显示值
     *
     * @param volume 音量值
     */
    public void setVideoTrackVolume(float volume) {
        if (videoTrackSeekBar != null) {
            videoTrackSeekBar.setProgress((int) (volume * 100f + 0.5f));
        }
    }

    /**
     * 设置可用
     *
     * @param useble 是否可用
     */
    public void setAudioTrackUsable(final boolean useble) {
        Debugger.logDebug("EditorVolumeUIController", "setAudioTrackUseble: " + useble);
        // Only the layout is null-checked; the seek bar and label are expected to have been found
        // by createView at the same time.
        if (audioTrackLayout != null) {
            audioTrackLayout.setEnabled(useble);
            audioTrackSeekBar.setOnTouchListener(useble ? null : new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
            audioTrackValueText.setVisibility(useble ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * 设置可用
     *
     * @param useble 是否可用
     */
    public void setVideoTrackUsable(final boolean useble) {
        Debugger.logDebug("EditorVolumeUIController", "setVideoTrackUseble: " + useble);
        if (videoTrackLayout != null) {
            videoTrackLayout.setEnabled(useble);
            // Same touch blocking and label hiding as setAudioTrackUsable, applied to the video
            // track row.
            videoTrackSeekBar.setOnTouchListener(useble ? null : new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
            videoTrackValueText.setVisibility(useble ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * 获取片段音量
     */
    public int getClipVolume() {
        // Returns raw progress from 0 to 200, not the divided volume, and returns 0 before
        // createView.
        if (clipSeekBar != null) {
            return clipSeekBar.getProgress();
        }
        return 0;
    }

    /**
     * 获取视频音量
     */
    public int getVideoTrackVolume() {
        if (videoTrackSeekBar != null) {
            return videoTrackSeekBar.getProgress();
        }
        return 0;
    }

    /**
     * 获取音频音量
     */
    public int getAudioTrackVolume() {
        if (audioTrackSeekBar != null) {
            return audioTrackSeekBar.getProgress();
        }
        return 0;
    }

    /**
     * Receives volume edits from this panel. The controller passes volume_change_type_clip,
     * volume_change_type_track_video or volume_change_type_track_audio as the type.
     */
    public interface OnVolumeListener {

        /**
         * 音量改变回调
         *
         * @param volumeValue : 音量值（进度除以100）
         * @param volumeEditorType : 音量修改类型
         */
        void onVolumeChanged(float volumeValue, String volumeEditorType);

        /**
         * 音量改变结束回调
         *
         * @param volumeEditorType : 音量修改类型
         */
        void onVolumeChangeEnd(String volumeEditorType);

        /**
         * 完成
         */
        void onConfirm();

        /**
         * 取消
         */
        void onCancel();
    }

}
