/*
 * Drives the publish page of the template export flow: choosing a cover (a video frame, a GIF
 * span, or an album image cropped to the timeline's aspect), entering title, description and music
 * name, and, when the child TemplateSettingFragment turns synchronization on, a pictorial title,
 * description and category. onViewCreated runs initData, which reads the first video clip and the
 * audio clips of the editor timeline, then initViews, which binds views and listeners, then
 * attaches the setting fragment. Each relevant edit, category pick or synchronize toggle
 * recomputes isPublishable and pushes it to the OnPublishStateChangeListener. An album cover goes
 * from onClick through the picker, onActivityResult and loadCoverImage, and on Android Q and later
 * through a background copy in changeImageCover4Q.
 */
package com.coloros.videoeditor.templateexport.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.coloros.common.pojo.pictorial.CategoryEntity;
import com.coloros.common.thread.Future;
import com.coloros.common.thread.FutureListener;
import com.coloros.common.thread.ThreadPool;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.DeviceUtil;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.Utils;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.base.BaseFragment;
import com.coloros.videoeditor.editor.ui.ExtractVideoFrameView;
import com.coloros.videoeditor.editor.ui.TemplateExtractHighlightSpanView;
import com.coloros.videoeditor.editor.ui.VideoFrameView;
import com.coloros.videoeditor.engine.base.interfaces.IAudioClip;
import com.coloros.videoeditor.engine.base.interfaces.IClip;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.ui.ZoomUtil;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.templateexport.TemplateExportActivity;
import com.heytap.nearx.uikit.widget.NearPanelConstraintLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import okio.BufferedSource;
import okio.Okio;
import okio.Sink;

/**
 * 模板发布
 */
public class TemplatePublishFragment extends BaseFragment implements View.OnClickListener, TemplateSettingFragment.OnSynchronizeStateResultListener, TemplateSynchronizeClassifyDialog.OnSelectClassifyResultListener {
    /**
     * These argument keys are shared with the child TemplateSettingFragment. onViewCreated
     * forwards the template, suitability and reason values to it under the same names.
     */
    private static final String TEMPLATE_ID_KEY = "template_id";
    private static final String CUR_POSITION_KEY = "cur_position";
    private static final String IS_TEMPLATE_KEY = "is_template";
    private static final String IS_SUITABLE_SYNCHRONIZE_KEY = "is_suitable_synchronize";
    private static final String NOT_SUITABLE_REASON_KEY = "not_suitable_reason";
    private static final String TAG = "TemplatePublishFragment";
    /**
     * Request code of the image pick-and-crop intent started from the album cover area.
     * onActivityResult only handles this code.
     */
    private static final int REQUEST_CODE_COVER_SELECT = 273;

    private SuitableSizeG2TextView videoFrameText;
    private SuitableSizeG2TextView gifCoverText;
    private View lineView;
    private View spanFrameView;
    private View inputMusicLine;
    private RelativeLayout inputMusicLayout;
    private RelativeLayout notTouchLayout;
    private SuitableSizeG2TextView pictureImportText;
    private SuitableSizeG2TextView pictureChangeText;
    private TextView classifySelectTip;
    private RelativeLayout pictureImportLayout;
    private RelativeLayout pictureImageLayout;
    private ImageView posterImage;
    private ImageView notTouchImage;
    private FrameLayout settingContainer;
    private ExtractVideoFrameView extractVideoFrameView;
    private VideoFrameView videoFrameView;
    private TemplateExtractHighlightSpanView extractHighlightSpanView;
    private TextView timeView;

    private EditText titleEdit;
    private EditText descEdit;
    private EditText musicEdit;
    private TextView titleCountText;
    private TextView descCountText;
    private TextView musicCountText;
    private boolean isTemplate;
    private boolean hasMusic;
    /**
     * Set when any audio clip has a music id above 1. initData then clears hasMusic, so the
     * free-text music name input stays hidden and getMusicNames returns the collected display
     * names instead.
     */
    private boolean hasNonDefaultMusic;
    /**
     * Collected in initData from clips whose music id is above 1. getMusicNames replaces the
     * contents with the single typed name when hasMusic is still true.
     */
    private ArrayList<String> musicNames = new ArrayList<>();
    private boolean isSuitableSynchronize;
    /**
     * Stays -1 until onViewCreated reads the argument, which also falls back to -1 when absent.
     */
    private int notSuitableReason = -1;

    /**
     * Local JPEG target named after the template id, created in onClick. When it exists,
     * getCoverPath and loadCoverImage prefer it over coverUri.
     */
    private File coverFile;
    /**
     * Either a file Uri of coverFile or, on Q and later, a MediaStore entry inserted in onClick.
     * changeImageCover4Q repoints it to the file Uri after copying the content.
     */
    private Uri coverUri;
    private IVideoClip videoClip;
    private TemplateExtractHighlightSpanView.OnTouchEndListener touchEndListener;
    private UnHandlerListener unHandlerListener;
    private OnPublishStateChangeListener publishStateListener;

    private EditText pictorialTitleEdit;
    private EditText pictorialDescriptionEdit;
    private TextView pictorialTitleCountText;
    private TextView pictorialDescriptionCountText;
    private TextView classifyResultText;
    private TextView pictorialTitleTipText;
    private TextView pictorialDescriptionTipText;
    private View synchronizeInfoLayout;
    private View classifyLayout;
    private TemplateSynchronizeClassifyDialog classifyDialog;
    /**
     * The pictorial title accepts between minPictorialTitleWords and this many characters. The
     * upper bound is enforced by a LengthFilter and the lower bound by isPublishable.
     */
    private int maxPictorialTitleWords = 10;
    private int minPictorialTitleWords = 4;
    /**
     * Read from configuration in initData with a default of 600. It must be set before initViews,
     * which builds the description LengthFilter and the "0/600" counter from it.
     */
    private int maxDescriptionWords;
    /**
     * A pictorial description shorter than this keeps isPublishable false and shows the
     * remaining-count tip. The description hint text is also formatted with this value.
     */
    private int minPictorialDescWords = 19;
    /**
     * Becomes true the first time the category panel is opened. Until then, a null category result
     * does not show the "select a category" tip.
     */
    private boolean classifyDialogShown;
    private CategoryEntity categoryEntity;
    /**
     * Created lazily in onResume. It carries both the delayed category request and the main-thread
     * delivery of the background cover decode.
     */
    private Handler handler;

    /**
     * 新建实例
     *
     * @param templateId      模板 ID
     * @param curPosition     当前时间戳
     * @param isTemplate      是否模板模式
     * @param isSuitable      是否适合同拍同往功能
     * @param notSuitableCode 不适合同拍同往功能的原因码
     * @return 实例
     */
    public static TemplatePublishFragment newInstance(String templateId, long curPosition, boolean isTemplate, boolean isSuitable, int notSuitableCode) {
        // The template id later names the cover file, the position seeds the frame strip in
        // initViews, and the remaining flags are forwarded to the setting fragment.
        TemplatePublishFragment publishFragment = new TemplatePublishFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TEMPLATE_ID_KEY, templateId);
        bundle.putLong(CUR_POSITION_KEY, curPosition);
        bundle.putBoolean(IS_TEMPLATE_KEY, isTemplate);
        bundle.putBoolean(IS_SUITABLE_SYNCHRONIZE_KEY, isSuitable);
        bundle.putInt(NOT_SUITABLE_REASON_KEY, notSuitableCode);
        publishFragment.setArguments(bundle);
        return publishFragment;
    }

    /**
     * 设置滑动变化监听器
     *
     * @param onTouchEndListener 监听器
     */
    public void setTouchEndListener(TemplateExtractHighlightSpanView.OnTouchEndListener onTouchEndListener) {
        // Receives the touch start, touch end and width callbacks of the GIF highlight span. They
        // are forwarded from the listener installed in initViews.
        this.touchEndListener = onTouchEndListener;
    }

    /**
     * Notified on every click of the video-frame tab or the album tab, even when that tab is
     * already selected.
     */
    public void setUnHandlerListener(UnHandlerListener unHandlerListener) {
        this.unHandlerListener = unHandlerListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout. All view lookups happen in onViewCreated.
        return inflater.inflate(R.layout.fragment_template_export_poster, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData must run first: initViews binds the videoClip it finds, and the music-layout
        // visibility below depends on the hasMusic value it computes.
        initData();
        initViews(view);
        if (getArguments() != null) {
            // The GIF cover tab and its divider exist only in template mode.
            isTemplate = getArguments().getBoolean(IS_TEMPLATE_KEY);
            if (isTemplate) {
                gifCoverText.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.VISIBLE);
            } else {
                gifCoverText.setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
            }

            // The music name input appears only in template mode, outside overseas builds, and
            // when the timeline has audio that is all default music. initData turns hasMusic off
            // as soon as any non-default clip is found.
            if (hasMusic && !SystemUtils.isOverseaUser() && isTemplate) {
                inputMusicLayout.setVisibility(View.VISIBLE);
                inputMusicLine.setVisibility(View.VISIBLE);
            } else {
                inputMusicLayout.setVisibility(View.GONE);
                inputMusicLine.setVisibility(View.GONE);
            }

            // These values are read after initViews, so they are only available to code that runs
            // from here on, such as the child fragment arguments built below.
            isSuitableSynchronize = getArguments().getBoolean(IS_SUITABLE_SYNCHRONIZE_KEY);
            notSuitableReason = getArguments().getInt(NOT_SUITABLE_REASON_KEY, -1);

            // An existing child found by tag is reused as is. Only a newly created one gets this
            // fragment as its synchronize listener and a fresh argument bundle.
            Fragment settingFragment = getChildFragmentManager().findFragmentByTag(TemplateSettingFragment.class.getName());
            if (settingFragment == null) {
                settingFragment = new TemplateSettingFragment();
                ((TemplateSettingFragment) settingFragment).setSynchronizeStateListener(this);
                Bundle settingBundle = new Bundle();
                settingBundle.putBoolean(IS_TEMPLATE_KEY, isTemplate);
                settingBundle.putBoolean(IS_SUITABLE_SYNCHRONIZE_KEY, isSuitableSynchronize);
                settingBundle.putInt(NOT_SUITABLE_REASON_KEY, notSuitableReason);
                settingFragment.setArguments(settingBundle);
            }
            // replace under the class-name tag is what every later findFragmentByTag lookup in
            // this class relies on. commitAllowingStateLoss lets the transaction go through even
            // after state has been saved.
            getChildFragmentManager().beginTransaction()
                .replace(R.id.setting_container, settingFragment, TemplateSettingFragment.class.getName())
                .commitAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A retained instance survives activity recreation, so fields such as coverFile, coverUri
        // and categoryEntity keep their values while the views are rebuilt.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // When the page comes back into view, the publish state is pushed again. Domestic
            // builds require the publish conditions to be met; other regions are always publishable.
            if (!SystemUtils.isOverseaUser()) {
                if (publishStateListener != null) {
                    publishStateListener.onPublishStateChanged(isPublishable());
                }
            } else {
                if (publishStateListener != null) {
                    publishStateListener.onPublishStateChanged(true);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // classifyDialog exists only after initViews has run. Categories are re-requested 500 ms
        // after each resume. onDestroy removes this pending callback.
        if (classifyDialog != null) {
            if (handler == null) {
                handler = new Handler();
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    classifyDialog.requestCategories();
                }
            }, 500L);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing every callback drops both a pending category request and any not yet delivered
        // cover decode result.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (videoFrameView != null) {
            videoFrameView.setScrollChangeListener(null);
        }
    }

    /**
     * 刷新 setting 选项
     */
    public void refreshSettingFragment() {
        // Does nothing when the setting child has not been attached.
        TemplateSettingFragment fragment = (TemplateSettingFragment) getChildFragmentManager()
            .findFragmentByTag(TemplateSettingFragment.class.getName());
        if (fragment != null) {
            fragment.resetShowType();
        }
    }

    private void initData() {
        // Only the first clip of video track 0 is used. If it is not a video clip, videoClip stays
        // null, which initData logs below.
        maxDescriptionWords = VideoUtils.getInt(getContext(), "pictorial_config_max_content_words", 600);
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline != null) {
            IVideoTrack videoTrack = timeline.getVideoTrack(0);
            if (videoTrack != null) {
                IClip clip = videoTrack.getClip(0);
                if (clip instanceof IVideoClip) {
                    videoClip = (IVideoClip) clip;
                }
            }

            // 音频相关
            for (int i = 0; i < timeline.getAudioTrackCount(); i++) {
                // Any non-empty audio track sets hasMusic. For example, tracks whose clips all
                // have music id 1 leave hasMusic true with an empty name list. One clip with id 5
                // adds its display name and sets hasNonDefaultMusic.
                if (timeline.getAudioTrack(i) != null) {
                    List<IAudioClip> audioClipList = timeline.getAudioTrack(i).getClipList();
                    if (audioClipList != null && audioClipList.size() > 0) {
                        // 模板存在音频片段
                        hasMusic = true;
                        for (IAudioClip audioClip : audioClipList) {
                            Debugger.debug(TAG, "initData ,clip.getMusicId() =" + audioClip.getMusicId());
                            if (audioClip.getMusicId() > 1) {
                                // 存在非默认音频片段，添加到名称列表
                                hasNonDefaultMusic = true;
                                musicNames.add(audioClip.getDisplayName());
                            }
                        }
                    }
                }
            }
        }
        // 具有非默认音频，不让输入音频名称
        if (hasNonDefaultMusic) {
            // With hasMusic false, onViewCreated hides the music input and getMusicNames returns
            // the collected names unchanged.
            hasMusic = false;
        }

        if (videoClip == null) {
            Debugger.e(TAG, "initData clip empty");
        }
    }

    /**
     * Binds the cover tabs, the frame strip with its GIF span, and the three main text inputs with
     * their counters. It also builds the pictorial inputs and the category dialog. The frame text
     * tab starts selected.
     */
    private void initViews(View view) {
        videoFrameText = view.findViewById(R.id.video_frame_text);
        gifCoverText = view.findViewById(R.id.gif_cover_text);
        lineView = view.findViewById(R.id.line_view);
        pictureImportText = view.findViewById(R.id.picture_import_text);
        pictureChangeText = view.findViewById(R.id.picture_change_text);
        videoFrameText.setOnClickListener(this);
        gifCoverText.setOnClickListener(this);
        pictureImportText.setOnClickListener(this);
        pictureImportLayout = view.findViewById(R.id.picture_import_layout);
        pictureImageLayout = view.findViewById(R.id.picture_image_layout);
        pictureImageLayout.setOnClickListener(this);
        posterImage = view.findViewById(R.id.poster);
        settingContainer = view.findViewById(R.id.setting_container);
        notTouchImage = view.findViewById(R.id.not_touch_image);
        notTouchLayout = view.findViewById(R.id.not_touch_layout);
        notTouchImage.setOnClickListener(this);

        inputMusicLayout = view.findViewById(R.id.input_music_layout);
        inputMusicLine = view.findViewById(R.id.input_music_line);

        extractVideoFrameView = view.findViewById(R.id.extract_video_frame_layout);
        // The frame strip, the duration label and the highlight span are child views owned by
        // ExtractVideoFrameView. They are taken from it instead of looked up by id.
        videoFrameView = extractVideoFrameView.getVideoFrameView();
        timeView = extractVideoFrameView.getTimeView();
        extractHighlightSpanView = extractVideoFrameView.getExtractHighlightSpanLayout();
        spanFrameView = extractHighlightSpanView.getSpanFrameView();
        extractHighlightSpanView.setOnTouchEndListener(new TemplateExtractHighlightSpanView.OnTouchEndListener() {
            @Override
            public void onTouchEnd(int positionX) {
                if (touchEndListener != null) {
                    touchEndListener.onTouchEnd(positionX);
                }
            }

            @Override
            public void onWidthChanged(int width) {
                if (touchEndListener != null) {
                    touchEndListener.onWidthChanged(width);
                }
                float durationScrollValue = ZoomUtil.getInstance().pixelsToScaledTime(width);
                // pixelsToScaledTime yields microseconds. Dividing by one million gives seconds, rounded
                // half-up to one decimal. For example, 3,260,000 becomes 3.26, which is shown as
                // "3.3s".
                float timeFloat = new BigDecimal(durationScrollValue / 1E06F).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                timeView.setText(String.format("%ss", timeFloat));

                // After the span is resized, its screen x and width become the new scroll bounds
                // of the frame strip. The strip then re-clamps its scroll and recomputes its
                // per-second spacing from the span width.
                if (spanFrameView != null) {
                    int[] locations = new int[2];
                    spanFrameView.getLocationOnScreen(locations);
                    videoFrameView.updateMaxScrollX(locations[0], locations[0] + spanFrameView.getWidth());
                    videoFrameView.updateScrollX();
                    videoFrameView.updateSecondSpace(spanFrameView.getWidth());
                }
            }

            @Override
            public void onTouchStart(int positionX) {
                if (touchEndListener != null) {
                    touchEndListener.onTouchStart(positionX);
                }
            }
        });
        // Without arguments the strip starts at position 0.
        long curPosition = getArguments() != null ? getArguments().getLong(CUR_POSITION_KEY) : 0;
        videoFrameView.setTimeline(editorEngine.getTimeline(), curPosition);
        bindVideoClip(videoClip);
        // Trimming is disabled because this screen only picks a cover position or span.
        extractVideoFrameView.setAllowTrim(false);
        // onScroll forwards the position, touch down pauses the GIF preview, and touch up reports
        // the operation to the host. A settled scroll restarts the GIF preview only while the GIF
        // tab is selected.
        videoFrameView.setScrollChangeListener(new VideoFrameView.OnScrollChangeListener() {
            @Override
            public void onScroll(long scrollX) {
                if (null != publishStateListener) {
                    publishStateListener.onScrollPositionChanged(scrollX);
                }
            }

            @Override
            public void onTouchDown() {
                FragmentActivity activity = getActivity();
                if (activity instanceof TemplateExportActivity) {
                    ((TemplateExportActivity) activity).stopGifAnimation();
                }
            }

            @Override
            public void onTouchUp(long scrollX, boolean showGifLoadingAgain) {
                FragmentActivity activity = getActivity();
                if (activity instanceof TemplateExportActivity) {
                    ((TemplateExportActivity) activity).reportTimelineOper(scrollX, showGifLoadingAgain);
                }
            }

            @Override
            public void onScrollSettled(long scrollX) {
                if (gifCoverText.isSelected()) {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof TemplateExportActivity) {
                        TemplateExportActivity exportActivity = ((TemplateExportActivity) activity);
                        exportActivity.startGifAnimation(exportActivity.getGifDuration());
                    }
                }
            }
        });

        // 同拍同往
        synchronizeInfoLayout = view.findViewById(R.id.synchronize_info_layout);

        titleEdit = view.findViewById(R.id.title_edit);
        // The title is capped at 20 characters outside overseas builds and 50 in them. The same
        // number is used in the hint and in the counter text below.
        if (!SystemUtils.isOverseaUser()) {
            titleEdit.setHint(getString(R.string.make_same_video_title_input_tips_new, 20));
            titleEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        } else {
            titleEdit.setHint(getString(R.string.oversea_make_same_video_title_input_tips, 50));
            titleEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        }
        titleEdit.setOnClickListener(this);
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Outside overseas builds a title change recomputes publishability. Overseas
                // builds always report publishable.
                if (!SystemUtils.isOverseaUser()) {
                    titleCountText.setText(s.length() + "/20");
                    if (publishStateListener != null) {
                        publishStateListener.onPublishStateChanged(isPublishable());
                    }
                } else {
                    titleCountText.setText(s.length() + "/50");
                    if (publishStateListener != null) {
                        publishStateListener.onPublishStateChanged(true);
                    }
                }
            }
        });
        titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    reportEvent("title", "");
                }
            }
        });

        descEdit = view.findViewById(R.id.desc_edit);
        // The description is capped at 36 or 100 characters by region. Unlike the title,
        // description changes never push a publish state.
        if (!SystemUtils.isOverseaUser()) {
            descEdit.setHint(getString(R.string.make_same_video_desc_input_tips_new, 36));
            descEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(36)});
        } else {
            descEdit.setHint(getString(R.string.make_same_video_desc_input_tips, 100));
            descEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        }
        descEdit.setOnClickListener(this);
        descEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!SystemUtils.isOverseaUser()) {
                    descCountText.setText(s.length() + "/36");
                } else {
                    descCountText.setText(s.length() + "/100");
                }
            }
        });
        descEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    reportEvent("content", "");
                }
            }
        });

        musicEdit = view.findViewById(R.id.music_edit);
        // The music name filter and counter use 20 characters outside overseas builds and 50 in
        // them.
        if (!SystemUtils.isOverseaUser()) {
            musicEdit.setHint(getString(R.string.make_same_video_local_music_new, 36));
            musicEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        } else {
            musicEdit.setHint(getString(R.string.make_same_video_local_music, 100));
            musicEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        }
        musicEdit.setOnClickListener(this);
        musicEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!SystemUtils.isOverseaUser()) {
                    musicCountText.setText(s.length() + "/20");
                } else {
                    musicCountText.setText(s.length() + "/50");
                }
            }
        });
        musicEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    reportEvent("music_name", "");
                }
            }
        });

        // The counter views are looked up after the watchers are attached. The watchers read these
        // fields only when text changes, which happens after this method returns.
        titleCountText = view.findViewById(R.id.title_count_text);
        descCountText = view.findViewById(R.id.desc_count_text);
        musicCountText = view.findViewById(R.id.music_count_text);

        // The video-frame tab is the initial cover mode. onClick treats the selected state of the
        // three tabs as the current mode.
        videoFrameText.setSelected(true);
        // Outside overseas builds the initial state only checks for an untrimmed non-empty title.
        // It reaches only a listener set before onViewCreated.
        if (!SystemUtils.isOverseaUser()) {
            titleCountText.setText(titleEdit.getText().length() + "/20");
            descCountText.setText(descEdit.getText().length() + "/36");
            musicCountText.setText(musicEdit.getText().length() + "/20");
            if (publishStateListener != null) {
                publishStateListener.onPublishStateChanged(!TextUtils.isEmpty(titleEdit.getText()));
            }
        } else {
            titleCountText.setText(titleEdit.getText().length() + "/50");
            descCountText.setText(descEdit.getText().length() + "/100");
            musicCountText.setText(musicEdit.getText().length() + "/50");
            if (publishStateListener != null) {
                publishStateListener.onPublishStateChanged(true);
            }
        }
        // The pictorial inputs live inside synchronizeInfoLayout, which setSynchronizeInfoVisible
        // shows or hides.
        pictorialTitleEdit = synchronizeInfoLayout.findViewById(R.id.pictorial_title_edit);
        pictorialTitleCountText = synchronizeInfoLayout.findViewById(R.id.pictorial_title_count_text);
        pictorialTitleTipText = synchronizeInfoLayout.findViewById(R.id.pictorial_title_text_tip);
        pictorialDescriptionTipText = synchronizeInfoLayout.findViewById(R.id.pictorial_description_text_tip);
        classifySelectTip = synchronizeInfoLayout.findViewById(R.id.classify_select_tip);
        // Counters start at zero, for example "0/10" and "0/600" with the default limits. The
        // watchers below rewrite them on every change.
        pictorialTitleCountText.setText("0/" + maxPictorialTitleWords);
        pictorialDescriptionEdit = synchronizeInfoLayout.findViewById(R.id.pictorial_description_edit);
        pictorialDescriptionEdit.setHint(getResources().getString(R.string.pictorial_description_hint, minPictorialDescWords));
        pictorialDescriptionCountText = synchronizeInfoLayout.findViewById(R.id.pictorial_description_count_text);
        pictorialDescriptionCountText.setText("0/" + maxDescriptionWords);

        classifyResultText = synchronizeInfoLayout.findViewById(R.id.classify_result_text);
        classifyLayout = synchronizeInfoLayout.findViewById(R.id.classify_layout);
        classifyLayout.setOnClickListener(this);
        // The dialog is built once per view creation and reused. onClick shows it, and onResume
        // refreshes its categories.
        classifyDialog = new TemplateSynchronizeClassifyDialog(getContext(), R.style.TemplateClassifyBottomSheetDialogStyle);
        classifyDialog.setPanelDragListener();
        classifyDialog.setOnSelectClassifyResultListener(this);
        // 不允许点击外部或返回键关闭
        classifyDialog.setCancelable(false);
        View view1 = View.inflate(getContext(), R.layout.template_synchronize_classify_panel, null);
        classifyDialog.setContentView(view1);
        classifyDialog.bindViews(view1);
        // Any touch on the panel ends the selection with false and is consumed.
        classifyDialog.setPanelTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 触摸时结束分类选择
                classifyDialog.finishSelection(false);
                return true;
            }
        });

        // Filters run in array order. A single typed newline is replaced by nothing before the
        // length cap of maxPictorialTitleWords applies. Pasted text that contains newlines among
        // other characters passes unchanged.
        pictorialTitleEdit.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.toString().contentEquals("\n")) {
                    return "";
                }
                return source;
            }
        }, new InputFilter.LengthFilter(maxPictorialTitleWords)});
        pictorialTitleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // With min 4, a length of 2 shows the tip using quantity 2 and the format arguments
            // (4, 2). Length 0 or 4 and above hides it. Every change then recomputes
            // publishability, because the minimum length takes part in isPublishable.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String countTips = s.length() + "/" + maxPictorialTitleWords;
                pictorialTitleCountText.setText(countTips);
                if (s.length() < minPictorialTitleWords && s.length() > 0) {
                    if (pictorialTitleTipText.getVisibility() != View.VISIBLE) {
                        pictorialTitleTipText.setVisibility(View.VISIBLE);
                    }
                    String pictorialTitleTip = getResources().getQuantityString(R.plurals.pictorial_text_count_tip, minPictorialTitleWords - s.length(), minPictorialTitleWords, minPictorialTitleWords - s.length());
                    pictorialTitleTipText.setText(pictorialTitleTip);
                } else if (pictorialTitleTipText.getVisibility() != View.GONE) {
                    pictorialTitleTipText.setVisibility(View.GONE);
                }
                if (publishStateListener != null) {
                    publishStateListener.onPublishStateChanged(isPublishable());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Same newline filter as the title, followed by the configured maxDescriptionWords cap.
        pictorialDescriptionEdit.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.toString().contentEquals("\n")) {
                    return "";
                }
                return source;
            }
        }, new InputFilter.LengthFilter(maxDescriptionWords)});
        pictorialDescriptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // With min 19, a length of 5 shows the tip with 14 characters remaining. An empty
            // field hides the tip but still leaves the state unpublishable while pictorial mode is
            // on.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String countTips = s.length() + "/" + maxDescriptionWords;
                pictorialDescriptionCountText.setText(countTips);
                if (s.length() < minPictorialDescWords && s.length() > 0) {
                    if (pictorialDescriptionTipText.getVisibility() != View.VISIBLE) {
                        pictorialDescriptionTipText.setVisibility(View.VISIBLE);
                    }
                    String pictorialTitleTip = getResources().getQuantityString(R.plurals.pictorial_text_count_tip, minPictorialDescWords - s.length(), minPictorialDescWords, minPictorialDescWords - s.length());
                    pictorialDescriptionTipText.setText(pictorialTitleTip);
                } else if (pictorialDescriptionTipText.getVisibility() != View.GONE) {
                    pictorialDescriptionTipText.setVisibility(View.GONE);
                }
                if (publishStateListener != null) {
                    publishStateListener.onPublishStateChanged(isPublishable());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * The clip may be null when initData found no video clip. The null check only guards the view.
     */
    private void bindVideoClip(IVideoClip clip) {
        if (extractVideoFrameView != null) {
            extractVideoFrameView.setClipInfo(clip);
        }
    }

    /**
     * 展示/隐藏同拍同往功能区
     * @param visible true 显示，否则隐藏
     */
    public void setSynchronizeInfoVisible(boolean visible) {
        // Requires initViews to have run, since synchronizeInfoLayout is assigned there.
        if (visible) {
            synchronizeInfoLayout.setVisibility(View.VISIBLE);
        } else {
            synchronizeInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 是否能发布
     */
    public boolean isPublishable() {
        // Pictorial mode comes from the setting child and counts as off when the child is missing.
        // Only the video title is trimmed. For example, title "a", a 4-character pictorial title,
        // a 19-character description and a chosen category give true. An 18-character description
        // gives false.
        if (!isPictorialMode()) {
            // 同拍同往功能未开启，视频标题必填
            return !TextUtils.isEmpty(titleEdit.getText().toString().trim());
        } else {
            // 没有填写视频标题或者图集标题、描述不满足最小限制，以及没有选择分类时，不可发布
            return !(TextUtils.isEmpty(titleEdit.getText().toString().trim())
                    || pictorialTitleEdit.getText().length() < minPictorialTitleWords
                    || pictorialDescriptionEdit.getText().length() < minPictorialDescWords
                    || categoryEntity == null);
        }
    }

    /**
     * 视频帧拖动至指定位置
     *
     * @param seekTime 时间戳
     */
    public void seekToPosition(long seekTime) {
        // Delegates to the frame strip, so it needs initViews to have run.
        videoFrameView.scrollToTime(seekTime);
    }

    /**
     * 设置发布状态变化监听器
     *
     * @param publishStateListener 监听器
     */
    public void setPublishStateChangeListener(OnPublishStateChangeListener publishStateListener) {
        this.publishStateListener = publishStateListener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not examined; the presence of data decides the path. With data, the
        // returned Uri is loaded as a freshly cropped cover. Without data but with a prepared
        // coverUri, the matching content entry is looked up and deleted.
        super.onActivityResult(requestCode, resultCode, data);
        Debugger.debug(TAG, "onActivityResult");
        switch (requestCode) {
            case REQUEST_CODE_COVER_SELECT:
                if (data != null) {
                    Debugger.debug(TAG, "onActivityResult, image uri : " + (coverUri == null ? "uri is null" : coverUri.toString()) + "; data : " + data.getDataString());
                    loadCoverImage(data.getData(), true);
                } else if (coverUri != null) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        Uri queryUri = VideoUtils.getVideoUriFromPath(activity, coverUri.toString());
                        if (queryUri == null) {
                            Debugger.e(TAG, "onActivityResult : mCropUri is null");
                            return;
                        }
                        activity.getContentResolver().delete(queryUri, null, null);
                    }
                }
                break;
            default:
        }
    }

    /**
     * Two branches. With no new Uri, or when coverFile already exists, it works from the stored
     * coverUri. Otherwise it adopts the new Uri first. On Q and later, an image is copied
     * asynchronously into coverFile (in the first branch only after a crop). Any other case
     * decodes synchronously on the calling thread. Any exception is caught and logged, and the
     * stream is always closed.
     */
    private void loadCoverImage(Uri coverImageUri, boolean afterCrop) {
        InputStream cropStream = null;
        try {
            Activity activity = getActivity();
            if (activity != null) {
                if (coverImageUri == null || (coverFile != null && coverFile.exists())) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && afterCrop) {
                        // The field coverUri is passed on purpose. In this branch the picker
                        // output was written to the Uri prepared in onClick.
                        changeImageCover4Q(coverUri);
                    } else {
                        cropStream = activity.getContentResolver().openInputStream(coverUri);
                        Bitmap bitmap = BitmapFactory.decodeStream(cropStream);
                        if (publishStateListener != null) {
                            // This branch reports the local file path. The branch below reports
                            // the MediaStore path resolved from the Uri.
                            publishStateListener.onCoverChanged(false, coverFile.getAbsolutePath());
                        }
                        // A failed decode leaves the "add picture" label, and a decoded bitmap
                        // switches it to "replace".
                        if (bitmap != null) {
                            posterImage.setImageBitmap(bitmap);
                            pictureChangeText.setText(R.string.make_same_video_poster_replace);
                        } else {
                            pictureChangeText.setText(R.string.make_same_video_picture_add);
                        }
                    }
                } else {
                    coverUri = coverImageUri;
                    // On Q and later, a returned Uri is copied into coverFile only when onClick
                    // prepared that file. Otherwise it is decoded in place.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && coverFile != null) {
                        changeImageCover4Q(coverUri);
                    } else {
                        cropStream = activity.getContentResolver().openInputStream(coverUri);
                        Bitmap bitmap = BitmapFactory.decodeStream(cropStream);
                        if (publishStateListener != null) {
                            publishStateListener.onCoverChanged(false, getFilePathFromUri(coverUri));
                        }
                        if (bitmap != null) {
                            posterImage.setImageBitmap(bitmap);
                            pictureChangeText.setText(R.string.make_same_video_poster_replace);
                        } else {
                            pictureChangeText.setText(R.string.make_same_video_picture_add);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Debugger.e(TAG, "onActivityResult, bitmap error.");
        } finally {
            Utils.closeQuietly(cropStream);
        }
    }

    /**
     * On a pool thread, the content at the given Uri is copied into coverFile and decoded from
     * there. The field is then repointed to the file Uri and the source entry is deleted. The
     * result is posted through handler to onImageLoaded. The parameter shadows the field, so the
     * delete targets the original Uri while the assignment explicitly updates the field.
     */
    private void changeImageCover4Q(Uri coverUri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            AppUtil.getInstance().getAppGlobal().getThreadPool().submit(new ThreadPool.Job<Bitmap>() {
                @Override
                public Bitmap run(ThreadPool.JobContext jc) {
                    Bitmap bitmap = null;
                    InputStream inputStream = null;
                    try {
                        inputStream = getActivity().getContentResolver().openInputStream(coverUri);
                        // Resources open in declaration order: the sink on coverFile opens before
                        // the reading stream, and the decode runs only after readAll has copied
                        // the whole source.
                        try (BufferedSource source = Okio.buffer(Okio.source(inputStream));
                             Sink sink = Okio.sink(coverFile);
                             InputStream imageCropStream = new FileInputStream(coverFile)) {
                            source.readAll(sink);
                            TemplatePublishFragment.this.coverUri = Uri.fromFile(coverFile);
                            bitmap = BitmapFactory.decodeStream(imageCropStream);
                            getActivity().getContentResolver().delete(coverUri, null, null);
                        }
                    } catch (FileNotFoundException e) {
                        Debugger.e(TAG, "changeImageCover4Q, FileNotFoundException.");
                    } catch (IOException e) {
                        Debugger.e(TAG, "changeImageCover4Q, IOException.");
                    } finally {
                        try {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                        } catch (FileNotFoundException e) {
                            Debugger.e(TAG, "changeImageCover4Q, FileNotFoundException.");
                        } catch (IOException e) {
                            Debugger.e(TAG, "changeImageCover4Q, IOException.");
                        }
                    }
                    return bitmap;
                }
            }, new FutureListener<Bitmap>() {
                @Override
                public void onFutureDone(Future<Bitmap> future) {
                    // The callback arrives on the pool thread. Posting through handler moves the
                    // view updates onto the thread the handler was created on.
                    handler.post(() -> onImageLoaded(future));
                }

                private void onImageLoaded(Future future) {
                    // The local file path is reported whether or not the decode succeeded. Only
                    // the preview and the label depend on the bitmap.
                    if (publishStateListener != null) {
                        publishStateListener.onCoverChanged(false, coverFile.getAbsolutePath());
                    }
                    if (future != null && future.get() != null) {
                        posterImage.setImageBitmap((Bitmap) future.get());
                        pictureChangeText.setText(R.string.make_same_video_poster_replace);
                    } else {
                        pictureChangeText.setText(R.string.make_same_video_picture_add);
                    }
                }
            });
        }
    }

    /**
     * 根据 uri 获取获取文件路径
     *
     * @param uri uri
     * @return 文件路径
     */
    private String getFilePathFromUri(Uri uri) {
        if (uri == null) {
            Debugger.e(TAG, "getFilePathFromUri, uri is null");
            return null;
        }
        if (getActivity() == null) {
            Debugger.e(TAG, "getFilePathFromUri, activity is null");
            return null;
        }
        Cursor cursor = null;
        try {
            String[] projection = new String[]{MediaStore.Video.Media.DATA};
            cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String coverPath = cursor.getString(cursor.getColumnIndex(projection[0]));
                Debugger.debug(TAG, "getFilePathFromUri, file path : " + coverPath);
                return coverPath;
            }
        } catch (Exception e) {
            Debugger.e(TAG, "getFilePathFromUri, query cursor error.");
        } finally {
            Utils.closeQuietly(cursor);
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // Each tap re-creates the cover target from the template id, for example "<id>.jpg" under
        // the root's template folder. On Q and later the crop output instead goes to a newly
        // inserted MediaStore image entry with that display name.
        if (v.getId() == R.id.picture_image_layout) {
            if (getArguments() != null) {
                String coverName = getArguments().getString(TEMPLATE_ID_KEY) + ".jpg";
                coverFile = new File(FileUtil.getRootPath() + "/template", coverName);
                new File(FileUtil.getRootPath() + "/template").mkdirs();
                coverUri = Uri.fromFile(coverFile);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Uri collection = MediaStore.Images.Media.getContentUri("external");
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, coverName);
                    coverUri = getActivity().getContentResolver().insert(collection, contentValues);
                }
            }
            // The crop aspect and output size equal the timeline size. For example, a 1080x1920
            // timeline asks for a 1080:1920 crop written as a 1080x1920 JPEG to coverUri rather
            // than returned in the intent.
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setType("image/*");
            intent.putExtra("crop", "true");
            if (editorEngine != null) {
                ITimeline timeline = editorEngine.getTimeline();
                if (timeline != null) {
                    Debugger.debug(TAG, "onClick, time line width : " + timeline.getWidth() + "; height : " + timeline.getHeight());
                    intent.putExtra("aspectX", timeline.getWidth());
                    intent.putExtra("aspectY", timeline.getHeight());
                    intent.putExtra("outputX", timeline.getWidth());
                    intent.putExtra("outputY", timeline.getHeight());
                }
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, coverUri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("return-data", false);
            if (DeviceUtil.isGalleryInstalled()) {
                intent.setPackage("com.coloros.gallery3d");
            }
            startActivityForResult(intent, REQUEST_CODE_COVER_SELECT);
            // getCoverPath runs after coverFile was just reassigned, so the event is "replace"
            // only when that file already exists or the Uri resolves to a path.
            if (TextUtils.isEmpty(getCoverPath())) {
                reportEvent("add_cover", "");
            } else {
                reportEvent("replace", "");
            }
        } else if (v.getId() == R.id.video_frame_text) {
            // The unhandled callback fires on every tap. The state change below runs only when
            // switching from another tab.
            if (unHandlerListener != null) {
                unHandlerListener.onUnhandled();
            }
            if (!videoFrameText.isSelected()) {
                pictureImportText.setSelected(false);
                gifCoverText.setSelected(false);
                videoFrameText.setSelected(true);
                videoFrameView.setTimeLineHide(false);
                pictureImportLayout.setVisibility(View.GONE);
                extractHighlightSpanView.setVisibility(View.GONE);
                timeView.setVisibility(View.GONE);
                videoFrameView.setVisibility(View.VISIBLE);
                videoFrameView.setScrollLimited(false);
                videoFrameView.setGifHidekVisible(false);
                videoFrameView.setMaskVisible(false);
                if (publishStateListener != null) {
                    // true with a null path signals a frame-based cover. Album loads report false
                    // with a file path.
                    publishStateListener.onCoverChanged(true, null);
                }
                TemplateExportActivity activity = getExportActivity();
                // When GIF covers are disabled, the GIF tab turned off touch on the strip and
                // showed a still preview. Returning here undoes both.
                if (activity != null && !activity.isGifEnabled()) {
                    videoFrameView.setIsTouch(true);
                    extractVideoFrameView.setVisibility(View.VISIBLE);
                    setCoverPreview(false, null);
                }
            }
            reportEvent("timeline", "");
        } else if (v.getId() == R.id.gif_cover_text) {
            if (!gifCoverText.isSelected()) {
                pictureImportText.setSelected(false);
                videoFrameText.setSelected(false);
                gifCoverText.setSelected(true);
                videoFrameView.setTimeLineHide(true);
                pictureImportLayout.setVisibility(View.GONE);
                extractHighlightSpanView.setVisibility(View.VISIBLE);
                // The span may stretch at most across all thumbnails, and the strip scroll is
                // limited to it.
                extractHighlightSpanView.updateMaxLength(videoFrameView.getContentAllThumbnailWidth());
                videoFrameView.setScrollLimited(true);
                videoFrameView.setMaskVisible(true);
                videoFrameView.setVisibility(View.VISIBLE);
                videoFrameView.setGifHidekVisible(true);
                timeView.setVisibility(View.VISIBLE);
                TemplateExportActivity activity = getExportActivity();
                if (activity != null) {
                    // With GIF disabled, the listener is told, the strip is frozen and hidden, and
                    // the activity's cover bitmap is shown in the preview if one exists. The GIF
                    // animation is still started afterwards.
                    if (!activity.isGifEnabled()) {
                        if (publishStateListener != null) {
                            publishStateListener.onGifCoverUnavailable();
                        }
                        videoFrameView.setIsTouch(false);
                        extractVideoFrameView.setVisibility(View.GONE);
                        Bitmap bitmap = activity.getCoverBitmap();
                        if (bitmap != null) {
                            setCoverPreview(true, bitmap);
                        }
                    }
                    activity.startGifAnimation(activity.getGifDuration());
                }
                if (publishStateListener != null) {
                    publishStateListener.onCoverChanged(true, null);
                }
                videoFrameView.updateScrollX();
                // Deferred with post so the just-shown span frame is measured later rather than
                // inside this click. Its screen x seeds the strip's handle start, and its width
                // the per-second spacing.
                videoFrameView.post(new Runnable() {
                    @Override
                    public void run() {
                        int[] locations = new int[2];
                        View spanView = extractHighlightSpanView.getSpanFrameView();
                        spanView.getLocationOnScreen(locations);
                        videoFrameView.setHandleStartX(locations[0]);
                        videoFrameView.updateSecondSpace(spanView.getWidth());
                    }
                });
            }
            reportEvent("gif_cover", "");
        } else if (v.getId() == R.id.picture_import_text) {
            if (unHandlerListener != null) {
                unHandlerListener.onUnhandled();
            }
            if (!pictureImportText.isSelected()) {
                videoFrameText.setSelected(false);
                gifCoverText.setSelected(false);
                pictureImportText.setSelected(true);
                videoFrameView.setVisibility(View.GONE);
                extractHighlightSpanView.setVisibility(View.GONE);
                pictureImportLayout.setVisibility(View.VISIBLE);
                timeView.setVisibility(View.GONE);
                // The placeholder is set first. loadCoverImage then restores any previously chosen
                // cover, and with no cover the placeholder and the "add picture" label remain.
                posterImage.setImageResource(R.drawable.sticker_sub_menu_add);
                loadCoverImage(coverUri, false);
                videoFrameView.setMaskVisible(false);
                notTouchLayout.setVisibility(View.GONE);
            }
            reportEvent("album", "");
        } else if (v.getId() == R.id.title_edit) {
            reportEvent("title", "");
        } else if (v.getId() == R.id.desc_edit) {
            reportEvent("content", "");
        } else if (v.getId() == R.id.classify_layout) {
            // Ignored while the dialog is already open. Opening sets classifyDialogShown,
            // preselects the current category and re-requests the category list.
            if (!classifyDialog.isShowing()) {
                classifyDialog.requestCategories();
                if (!classifyDialogShown) {
                    classifyDialogShown = true;
                }
                classifyDialog.selectCategory(categoryEntity);
                classifyDialog.show();
                // 设置对话框内容面板的背景
                NearPanelConstraintLayout panelLayout = classifyDialog.getPanelLayout();
                if (panelLayout != null) {
                    panelLayout.setBackground(getResources().getDrawable(R.drawable.template_classify_panel_background));
                }
                reportEvent("select_category", categoryEntity == null ? "null" : categoryEntity.getName());
            }
        } else if (v.getId() == R.id.not_touch_image) {
            ScreenUtils.showToast(v.getContext(), R.string.template_text_gif_cover_min_prompt);
        }
    }

    private TemplateExportActivity getExportActivity() {
        FragmentActivity activity = getActivity();
        if (activity instanceof TemplateExportActivity) {
            return (TemplateExportActivity) activity;
        }
        return null;
    }

    /**
     * Events are sent only when the host is a TemplateExportActivity. The third argument is always
     * empty.
     */
    private void reportEvent(String button, String area) {
        FragmentActivity activity = getActivity();
        if (activity instanceof TemplateExportActivity) {
            ((TemplateExportActivity) activity).reportReleaseClick(button, area, "");
        }
    }

    /**
     * 获取标题
     *
     * @return 标题
     */
    public String getTitle() {
        return titleEdit.getText().toString();
    }

    /**
     * 获取描述
     *
     * @return 描述
     */
    public String getDescription() {
        return descEdit.getText().toString();
    }

    /**
     * 获取音频名称
     *
     * @return 音频名称
     */
    public ArrayList<String> getMusicNames() {
        // When the music input is in use, the list is replaced by the single typed name, which may
        // be empty. Otherwise the names collected from non-default clips are returned. The same
        // list object is returned both ways.
        if (hasMusic) {
            musicNames.clear();
            musicNames.add(musicEdit.getText().toString());
        }
        return musicNames;
    }

    /**
     * 获取图集标题
     *
     * @return 图集标题
     */
    public String getPictorialTitle() {
        return pictorialTitleEdit.getText().toString();
    }

    /**
     * 获取图集描述
     *
     * @return 图集描述
     */
    public String getPictorialDescription() {
        return pictorialDescriptionEdit.getText().toString();
    }

    /**
     * 获取图集分类
     *
     * @return 图集分类
     */
    public CategoryEntity getCategory() {
        return categoryEntity;
    }

    /**
     * 获取封面文件路径
     *
     * @return 封面文件路径
     */
    public String getCoverPath() {
        // The local cover file wins when it exists. Otherwise the path is resolved from coverUri
        // and may be null, for example before any cover was chosen.
        if (null != coverFile && coverFile.exists()) {
            return coverFile.getAbsolutePath();
        }
        return getFilePathFromUri(coverUri);
    }

    /**
     * 返回选择视频帧按钮是否被选中
     *
     * @return 是否按钮被选中
     */
    public boolean isVideoFrameSelected() {
        return null != videoFrameText && videoFrameText.isSelected();
    }

    /**
     * 返回选择 GIF 按钮是否被选中
     *
     * @return 是否按钮被选中
     */
    public boolean isGifCoverSelected() {
        return null != gifCoverText && gifCoverText.isSelected();
    }

    /**
     * 获取当前设置 setting 选项
     *
     * @return 类型
     */
    public int getSettingType() {
        // Returns 1 when the fragment is detached or the setting child is missing.
        if (!isAdded()) {
            return 1;
        }
        Fragment fragment = getChildFragmentManager().findFragmentByTag(TemplateSettingFragment.class.getName());
        if (fragment instanceof TemplateSettingFragment) {
            return ((TemplateSettingFragment) fragment).getShowType();
        }
        return 1;
    }

    /**
     * 声音是否保留
     *
     * @return 是否
     */
    public boolean isSynchronizeEnabled() {
        // Delegates to the setting child's isKeepVoiceChecked and is false when the child is
        // missing.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(TemplateSettingFragment.class.getName());
        if (fragment instanceof TemplateSettingFragment) {
            return ((TemplateSettingFragment) fragment).isKeepVoiceChecked();
        }
        return false;
    }

    /**
     * 是否为图集模式
     *
     * @return 是否
     */
    public boolean isPictorialMode() {
        // Reads isSynchronizeOn from the setting child. isPublishable switches to the stricter
        // pictorial rules when this returns true.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(TemplateSettingFragment.class.getName());
        if (fragment instanceof TemplateSettingFragment) {
            return ((TemplateSettingFragment) fragment).isSynchronizeOn();
        }
        return false;
    }

    /**
     * 第一个选项是否被选中
     *
     * @return 是否
     */
    public boolean isSettingFlagOne() {
        // Reads isSynchronizeAllowed from the setting child and is false when the child is
        // missing.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(TemplateSettingFragment.class.getName());
        if (fragment instanceof TemplateSettingFragment) {
            return ((TemplateSettingFragment) fragment).isSynchronizeAllowed();
        }
        return false;
    }

    /**
     * 第二个选项是否被选中
     *
     * @return 是否
     */
    public boolean isSettingFlagTwo() {
        // Reads isSynchronizeAvailable from the setting child and is false when the child is
        // missing.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(TemplateSettingFragment.class.getName());
        if (fragment instanceof TemplateSettingFragment) {
            return ((TemplateSettingFragment) fragment).isSynchronizeAvailable();
        }
        return false;
    }

    /**
     * 设置提醒封面展示状态
     *
     * @param shown  是否显示
     * @param bitmap 图片显示内容
     */
    public void setCoverPreview(boolean shown, Bitmap bitmap) {
        // The bitmap is used only when showing. Hiding leaves the last image in place.
        if (shown) {
            notTouchLayout.setVisibility(View.VISIBLE);
            notTouchImage.setImageBitmap(bitmap);
        } else {
            notTouchLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSynchronizeStateChanged(boolean enabled) {
        // Toggling synchronization changes which rules isPublishable applies, so the state is
        // pushed again right after the inputs are shown or hidden.
        setSynchronizeInfoVisible(enabled);
        if (publishStateListener != null) {
            publishStateListener.onPublishStateChanged(isPublishable());
        }
    }

    @Override
    public void onClassifyResult(String from, CategoryEntity category) {
        // The dialog's from value is reported as the button name and the category name, or "null",
        // as the area.
        reportEvent(from, category == null ? "null" : category.getName());
        // 返回的图集分类不为空时，记录结果并隐藏提示
        if (category != null) {
            classifyResultText.setText(category.getName());
            categoryEntity = category;
            if (classifySelectTip.getVisibility() != View.GONE) {
                classifySelectTip.setVisibility(View.GONE);
            }
        } else {
            classifyResultText.setText(getResources().getText(R.string.pictorial_classify_select_default_result));
            categoryEntity = null;
            // After a null result the reminder appears only if the panel was opened at least once
            // from classify_layout.
            if (classifyDialogShown && classifySelectTip.getVisibility() != View.VISIBLE) {
                classifySelectTip.setVisibility(View.VISIBLE);
            }
        }
        if (publishStateListener != null) {
            publishStateListener.onPublishStateChanged(isPublishable());
        }
    }

    /**
     * 发布状态变化监听器
     */
    public interface OnPublishStateChangeListener {
        /**
         * GIF 封面不可用
         */
        void onGifCoverUnavailable();

        /**
         * 发布状态变化
         *
         * @param state 发布状态
         */
        void onPublishStateChanged(boolean state);

        /**
         * 封面变化
         */
        void onCoverChanged(boolean state, String path);

        /**
         * 滑动位置变化
         *
         * @param position 变化后停留的位置
         */
        void onScrollPositionChanged(long position);
    }

    /**
     * Notified on every video-frame or album tab click, whether or not the tab was already
     * selected.
     */
    public interface UnHandlerListener {
        void onUnhandled();
    }
}
