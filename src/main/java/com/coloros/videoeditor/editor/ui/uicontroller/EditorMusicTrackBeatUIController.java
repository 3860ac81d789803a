/*
 * Shows one audio clip's waveform in a horizontal scroller so the user can add or delete beat
 * points at the playhead and switch the beat alignment type. createView must run first: it finds
 * the views and computes pixelsPerUnit, which initWaveform uses to size the waveform, and
 * setBeatData needs the waveform that initWaveform creates. Scroll offsets are turned into clip
 * time and back through timeToPixel and loadIconDrawable. While userScrolling is set, each scroll
 * moves the waveform cursor and asks OnWaveFormEditListener to seek. Button presses go to
 * OnBeatListener, and updateAddButton switches the button to delete whenever the cursor is within
 * 50000 time units of a stored beat.
 */
package com.coloros.videoeditor.editor.ui.uicontroller;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.editor.state.EditorBaseState;
import com.coloros.videoeditor.engine.base.interfaces.IAudioClip;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.ui.CustomHorizontalScrollView;
import com.coloros.videoeditor.engine.ui.EditWaveformViewExt;
import com.coloros.videoeditor.main.R;
import com.heytap.nearx.uikit.widget.NearSwitch;

import java.util.ArrayList;

/**
 *
 * EditorMusicTrackBeatUIController
 *
 */
public class EditorMusicTrackBeatUIController extends EditorBaseUIController implements CustomHorizontalScrollView.OnCustomScrollViewListener {
    private ImageView cancelButton;

    private ImageView doneButton;

    private CustomHorizontalScrollView waveformScrollView;
    private EditWaveformViewExt waveformView;

    private LinearLayout subLinearLayout;

    private ImageView addPointIcon;
    private SuitableSizeG2TextView addPointText;
    private NearSwitch beatSwitch;

    private FrameLayout subBeatLayout;

    /**
     * 0 matches an unchecked switch and 1 a checked one; other values are only logged by
     * setBeatData.
     */
    private int beatType;

    /**
     * Recomputed by updateAddButton; true makes the beat button call onAddBeat, false
     * onDeleteBeat.
     */
    private boolean canAddBeat = true;

    private IAudioClip audioClip;

    private OnWaveFormEditListener waveFormEditListener;
    private OnBeatListener beatListener;

    /**
     * Pixels per time unit, set in createView as the dimension in pixels divided by 1,000,000 and
     * by 1.5. Example: a 150 px dimension gives 0.0001, so 1,000,000 units span 100 px.
     */
    private double pixelsPerUnit;

    /**
     * Set true by any touch on the scroller and cleared only through setUserScrolling; it decides
     * whether scroll callbacks update the cursor and seek.
     */
    private boolean userScrolling;

    /**
     * 构造函数
     *
     * @param context   Context对象
     * @param container 编辑界面菜单主窗口
     * @param state     EditorBaseState对象
     */
    public EditorMusicTrackBeatUIController(Context context, ViewGroup container, EditorBaseState state, ShowAnimationEndListener endListener) {
        super(context, container, state, endListener);
        this.isAnimated = true;
        this.context = context;
    }

    /**
     * 设置节拍操作的监听器
     *
     * @param listener OnBeatListener对象
     */
    public void setOnBeatListener(OnBeatListener listener) {
        beatListener = listener;
    }

    /**
     * 设置波形图编辑的监听器
     *
     * @param listener OnWaveFormEditListener对象
     */
    public void setOnWaveFormEditListener(OnWaveFormEditListener listener) {
        waveFormEditListener = listener;
    }

    /**
     * 设置节拍对齐方式和波形图下当前已添加的节拍点
     * @param type 对齐方式
     * @param array 已添加节拍点列表
     */
    public void setBeatData(int type, ArrayList<Long> array) {
        beatType = type;
        switch (beatType) {
            case 0:
                beatSwitch.setChecked(false);
                break;
            case 1:
                beatSwitch.setChecked(true);
                break;
            default:
                // An unknown type is still stored in beatType, but the switch keeps its current
                // state.
                Debugger.logError(EditorMusicTrackBeatUIController.class.getSimpleName(), "beatType error! beatType = " + type);
        }
        // waveformView is created in initWaveform, so that call has to come first.
        waveformView.setBeatArray(array);
    }

    /**
     * 初始化波形图
     *
     * @param iAudioClip 音频数据
     * @param position   播放位置
     */
    public void initWaveform(IAudioClip iAudioClip, long position) {
        Debugger.logDebug(EditorMusicTrackBeatUIController.class.getSimpleName(), "initWaveform: currentPosition: " + position);
        if (iAudioClip == null) {
            Debugger.logError(EditorMusicTrackBeatUIController.class.getSimpleName(), "initWaveform: audio clip is null");
            return;
        }
        int screenWidth = ScreenUtils.getScreenWidth();
        this.audioClip = iAudioClip;
        int waveColor = R.color.edit_waveform_color;
        // 检查音频是否为旁白
        if (TextUtils.equals("narrator", audioClip.getResourceType())) {
            waveColor = R.color.edit_waveform_narrator_color;
        }

        waveformView = new EditWaveformViewExt(context, waveColor);
        // 设置波形图数据
        waveformView.setAudioFilePath(iAudioClip.getFilePath());
        // The waveform gets pixelsPerUnit, so createView must already have computed it.
        waveformView.setWaveformRange(iAudioClip.getInPoint(),iAudioClip.getOutPoint(),iAudioClip.getTrimIn(), iAudioClip.getTrimOut(), iAudioClip.getCurUsedBeatArray(), pixelsPerUnit);

        // 放入根view
        int width = timeToPixel(iAudioClip.getTrimOut() - iAudioClip.getTrimIn());
        // The width is the trimmed length in pixels. Example: trimIn 0 and trimOut 5,000,000 at
        // 0.0001 px per unit give 500 px.
        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT);
        waveformView.setLayoutParams(llp);

        subLinearLayout.addView(waveformView);
        // 设置两侧padding
        int horizontalMargin = screenWidth / 2;
        subLinearLayout.setPadding(horizontalMargin, 0, horizontalMargin, 0);
    }

    @Override
    public void createView() {
        super.createView();

        cancelButton = container.findViewById(R.id.editor_beat_cancel);
        doneButton = container.findViewById(R.id.editor_beat_done);
        waveformScrollView = container.findViewById(R.id.editor_music_beat_waveform_view);
        waveformScrollView.setOnCustomScrollViewListener(this);

        subLinearLayout = container.findViewById(R.id.editor_beat_subLinearLayout);

        addPointText = container.findViewById(R.id.editor_add_point);
        addPointIcon = container.findViewById(R.id.editor_add_beat_icon);

        beatSwitch = container.findViewById(R.id.switch_beat_type);

        subBeatLayout = container.findViewById(R.id.track_sub_beat_layout);

        pixelsPerUnit = context.getResources().getDimensionPixelSize(com.coloros.videoeditor.engine.R.dimen.edit_timeline_view_size_for_compute) / 1E06F / 1.5;
        // 初始化控制按钮监听器
        initClickListeners();
    }

    @Override
    public void destroyView() {
        super.destroyView();
    }

    @Override
    public int getBottomBarLayoutId() {
        return R.layout.editor_music_track_bottom_bar_layout;
    }

    @Override
    public int getMenuLayoutId() {
        return R.layout.editor_music_track_menu_beat_layout;
    }

    @Override
    public int getSubMenuLayoutId() {
        return R.layout.editor_music_track_submenu_beat_layout;
    }

    @Override
    public void onTimelineChanged(ITimeline iTimeline) {
    }

    @Override
    public void onCustomScrolled(Object scrollView, int x, int y) {
        // The offset becomes time within the trimmed clip; a result of 0 or less is treated as 0.
        // Example: x 250 at 0.0001 px per unit gives 2,500,000.
        long currentScrollTime = loadIconDrawable(x);
        long adjustedXTime = 0;
        if (currentScrollTime > 0) {
            adjustedXTime = loadIconDrawable(x);
        }

        if (audioClip == null) {
            Debugger.logError(EditorMusicTrackBeatUIController.class.getSimpleName(), "setScrollViewScrollTo: audio clip is null");
            return;
        }

        if (userScrolling) {
            // Adding trimIn gives a source-file time for the cursor and beat check; adding the
            // clip's inPoint gives a timeline time for the seek.
            updateAddButton(adjustedXTime + audioClip.getTrimIn());
            if (waveFormEditListener != null) {
                waveFormEditListener.onSeek(adjustedXTime + audioClip.getInPoint());
            }
        }

    }

    private void notifyBeatTypeChanged(int beatType) {
        this.beatType = beatType;
        if (beatListener != null) {
            beatListener.onBeatTypeChanged(this.beatType);
        }
    }

    /**
     * set user scrolling flag
     *
     * @param userScrolling is user scrolling
     */
    public void setUserScrolling(boolean userScrolling) {
        this.userScrolling = userScrolling;
    }

    /**
     * scroll to  current position
     *
     * @param position current position
     */
    public void scrollToPosition(long position) {
        if (audioClip == null) {
            Debugger.logError(EditorMusicTrackBeatUIController.class.getSimpleName(), "setScrollViewScrollTo: audio clip is null");
            return;
        }
        // Converts timeline time to an offset inside the clip, then to source time for the cursor,
        // mirroring the math in onCustomScrolled.
        long rawPosition = position - audioClip.getInPoint();
        updateAddButton(audioClip.getTrimIn() + rawPosition);
        if (null != waveformScrollView) {
            waveformScrollView.scrollTo(timeToPixel(rawPosition), 0);
        }
    }

    /**
     * time to pixel
     *
     * @param time time
     * @return pixel
     */
    public int timeToPixel(long time) {
        // Rounds half up. Example: 1,234,567 × 0.0001 = 123.46, and floor(123.96) gives 123 px.
        return (int) Math.floor(time * pixelsPerUnit + 0.5);
    }

    /**
     * convert pixel to time
     *
     * @param pixel pixel
     * @return current time
     */
    public long loadIconDrawable(int pixel) {
        // Inverse of timeToPixel with the same rounding; 123 px at 0.0001 gives 1,230,000, so a
        // round trip can lose up to half a pixel of time.
        return (long) Math.floor((pixel / pixelsPerUnit) + 0.5);
    }

    /**
     * Expects a source-file time; the button is reset to the add state before any beat is checked.
     */
    private void updateAddButton(long currentPosition) {
        if (null != waveformView) {
            waveformView.setCurPoint(currentPosition);
        }
        if (audioClip == null) {
            return;
        }
        addPointText.setText(context.getString(R.string.music_add_beat));
        addPointIcon.setImageDrawable(context.getDrawable(R.drawable.icon_add_beat));
        canAddBeat = true;
        ArrayList<Long> array = audioClip.getCurUsedBeatArray();
        if (array == null) {
            return;
        }
        for (Long beat: array) {
            // 检查是否在左侧边界
            if (beat <= audioClip.getTrimIn() + 100000L) {
                continue;
            }
            // 检查是否在右侧边界
            if (beat > audioClip.getTrimOut()) {
                // The scan ends at the first beat past trimOut, leaving the button in the add
                // state.
                return;
            }
            // 检查当前位置是否在节拍点附近
            if (currentPosition < (beat - 50000L)
                    || currentPosition > (beat + 50000L)) {
                continue;
            }
            // 如果当前位置在已添加节拍点位置，更新为"删除图标"
            addPointText.setText(context.getString(R.string.music_del_beat));
            addPointIcon.setImageDrawable(context.getDrawable(R.drawable.icon_del_beat));
            canAddBeat = false;
            return;
        }
    }

    /**
     * 初始化控制按钮监听器
     */
    private void initClickListeners() {
        // 完成点击的监听
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (beatListener != null) {
                    beatListener.onBeatDone();
                }
            }
        });

        // 取消点击的监听
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (beatListener != null) {
                    beatListener.onBeatCancel();
                }
            }
        });

        // 添加删除节拍的监听
        addPointIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (audioClip == null) {
                    Debugger.logError(EditorMusicTrackBeatUIController.class.getSimpleName(), "mAddPointImgView:onClick current audio clip is null");
                    return;
                }
                if (beatListener != null) {
                    // The engine position is timeline time; it goes to the listener as is, and is
                    // converted to source time only for the button refresh below.
                    long position = state.getEditorEngine().getCurrentPosition();
                    if (canAddBeat) {
                        beatListener.onAddBeat(position);
                    } else {
                        beatListener.onDeleteBeat(position);
                    }
                    updateAddButton(position - audioClip.getInPoint() + audioClip.getTrimIn());
                }
            }
        });

        // 设置节拍对齐监听
        beatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    notifyBeatTypeChanged(1);
                } else {
                    notifyBeatTypeChanged(0);
                }
            }
        });

        waveformScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Any touch marks the scroll as user driven; returning false lets the scroll view
                // still handle the event.
                userScrolling = true;
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // A zero-velocity fling on touch down is used to halt any fling still in
                    // progress.
                    waveformScrollView.fling(0);
                }
                return false;
            }
        });
    }

    /**
     * 编辑预览向的回调接口,跳转播放位置
     */
    public interface OnWaveFormEditListener {
        /**
         * 编辑波形图,seek
         *
         * @param position 播放位置
         */
        void onSeek(long position);
    }

    /**
     * 编辑预览向的回调接口
     */
    public interface OnBeatListener {
        /**
         * Receives 1 when the switch is checked and 0 when it is unchecked.
         */
        void onBeatTypeChanged(int type);

        /**
         * 添加节拍点
         *
         * @param position 节拍点时间
         */
        void onAddBeat(long position);

        /**
         * 删除节拍点
         *
         * @param position 节拍点时间
         */
        void onDeleteBeat(long position);

        /**
         * 完成添加节拍点
         */
        void onBeatDone();

        /**
         * 取消添加节拍点
         */
        void onBeatCancel();
    }
}
