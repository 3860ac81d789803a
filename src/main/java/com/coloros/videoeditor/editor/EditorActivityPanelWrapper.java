/*
 * Runs the editor's bottom panel: it shows one option fragment (cartoon, mask or voice
 * enhancement) in the panel layout while it grows the control view, reshapes its track layout and
 * slides the panel up, and later undoes all of this on hide. The show methods store the control
 * height, track top margin, track height and grow distance in fields, and the hide, collapse and
 * restore methods read those fields back, so each hide undoes the values of the most recent show.
 * Every transition plays its own animators, plus any passed in by the caller, together in one 300
 * ms AnimatorSet. The pending animators passed to a show call are kept and played again by the
 * hide that follows it. An animating flag covers each transition; back-press handling and the mask
 * frame read it, and a listener is told when a transition ends.
 */
package com.coloros.videoeditor.editor;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.cartoon.EditorCartoonFragment;
import com.coloros.videoeditor.editor.state.EditorBaseState;
import com.coloros.videoeditor.editor.state.EditorPreviewState;
import com.coloros.videoeditor.editor.ui.EditorControlView;
import com.coloros.videoeditor.editor.ui.EditorPreviewView;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorPreviewUIController;
import com.coloros.videoeditor.engine.ui.ClipModel;
import com.coloros.videoeditor.engine.ui.ClipViewFactory;
import com.coloros.videoeditor.engine.ui.TimelineViewModel;
import com.coloros.videoeditor.engine.ui.ZoomInOutLayout;
import com.coloros.videoeditor.enhancement.VoiceEnhancementFragment;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.mask.EditorMaskFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 管理编辑页底部面板的显示、隐藏及相关动画
 */
public class EditorActivityPanelWrapper {
    /**
     * Panel modes are compared with ==, never as bit flags, so at most one of the mode checks
     * below matches for any panelMode value.
     */
    private static final int MODE_CARTOON = 1;
    private static final int MODE_MASK = 2;
    private static final int MODE_VOICE_ENHANCEMENT = 4;

    ViewGroup container;
    EditorControlView controlView;
    FrameLayout panelLayout;
    /**
     * Views inside the control view that are hidden while the panel is open. The show and hide
     * animations walk this array and refreshLayoutParams hides them again after a relayout.
     */
    View[] toggleViews;
    EditorPreviewView previewView;
    /**
     * Animators passed in by the last show call and kept for the matching hide, collapse or
     * restore call. They play in the same set as the reverse animation. Only the end of the panel
     * slide-out clears this to null.
     */
    List<Animator> pendingAnimators;
    FragmentManager fragmentManager;
    private EditorCartoonFragment cartoonFragment;
    private EditorMaskFragment maskFragment;
    private VoiceEnhancementFragment voiceEnhancementFragment;
    /**
     * One evaluator is shared by all height animators. It turns each frame's height fraction into
     * a blended background color.
     */
    private ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    /**
     * True from the start of any transition until its end or cancel callback clears it.
     * handleBackPressed and showMaskFrame read it.
     */
    private boolean animating = false;
    /**
     * Chosen by showPanel, showCaptionPanel and showTrackView. It decides which fragment
     * showPanelFragment shows, and which fragment dismissPanel, cancelPanel and the shown
     * callbacks address.
     */
    private int panelMode = MODE_CARTOON;

    /**
     * ControlView高度
     **/
    private int normalControlHeight;
    /**
     * Control height recorded by showTrackView. refreshTrackViewLayout falls back to it when no
     * navigation bar is shown.
     */
    private int baseControlHeight;
    /**
     * Control height recorded by showPanel. refreshLayoutParams falls back to it when the extra
     * bottom distance is zero or negative.
     */
    private int originalControlHeight;
    /**
     * Pixels the control view grows by in the last show call. Collapse, restore and hide shrink
     * the control view by the same amount, and the refresh methods add it on top of
     * normalControlHeight.
     */
    private int expandDistance;
    /**
     * Compact flag from the last show call. In compact mode the track layout target height leaves
     * out the extra track row, and the grow distance leaves out the track and separator heights.
     */
    private boolean compactMode;

    /**
     * TimelineView高度和上边距
     **/
    private int savedTrackHeight;
    /**
     * Track layout top margin captured before a show animation drives it to 0. Hide, restore and
     * restoreControlLayout put this value back.
     */
    private int savedTrackTopMargin;

    /**
     * Notified with true when a show transition finishes and with false when a hide, collapse or
     * restore transition finishes.
     */
    private OnPanelVisibleChangeListener visibleChangeListener;
    /**
     * Holds each toggle view's visibility as it was before the panel hid it, so a view that was
     * GONE is GONE again afterwards. The restore paths remove the entries they read.
     */
    private Map<View, Integer> savedVisibilities = new ArrayMap<>();

    /**
     * Keeps the fragment manager and the views it is given. The panel fragments are created later,
     * on first show, with whatever control view and preview view are current at that moment.
     */
    EditorActivityPanelWrapper(FragmentManager fragmentManager, ViewGroup container, FrameLayout editorPanelLayoutHelper, EditorControlView controlView) {
        this.container = container;
        this.controlView = controlView;
        panelLayout = editorPanelLayoutHelper;
        this.fragmentManager = fragmentManager;
        // Any click listener makes the view clickable. The panel layout then consumes taps on its
        // empty area instead of letting them pass through to the views underneath.
        if (panelLayout != null) {
            //在点击空白的地方会穿透到底层View,这里拦截onClick事件
            panelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //不做任何处理
                }
            });
        }
    }

    /**
     * 给panel更换它所属的ControlView
     *
     * @param newControlView 新的ControlView
     */
    void setControlView(EditorControlView newControlView) {
        // A null argument leaves the current control view in place. Fragments that already exist
        // are rebound to the new view here, and fragments created later get it through
        // newInstance.
        if (newControlView == null) {
            return;
        }
        this.controlView = newControlView;
        // Each fragment is rebound only if it has been created. A fragment that does not exist yet
        // will pick up the new control view when showPanelFragment creates it.
        if (cartoonFragment != null) {
            cartoonFragment.setControlView(this.controlView);
        }
        if (maskFragment != null) {
            maskFragment.setControlView(this.controlView);
        }
        if (voiceEnhancementFragment != null) {
            voiceEnhancementFragment.setControlView(this.controlView);
        }
    }

    /**
     * 判断panel的显示或消失的状态
     *
     * @return 是否显示
     */
    /**
     * Back is swallowed while the panel is animating in or out.
     *
     * @return true when the back press was consumed
     */
    public boolean handleBackPressed() {
        // The flag is cleared by the end or cancel callbacks of the running transition. Back
        // presses during any show, hide, collapse or restore animation are therefore reported as
        // consumed.
        return animating;
    }

    /**
     * Visibility of the panel layout is what marks the panel as open. It becomes VISIBLE when the
     * slide-in starts and GONE when the slide-out ends, so this returns true during both
     * animations.
     */
    public boolean isPanelVisible() {
        return panelLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * The varargs array is stored as it is and walked by the show, hide and refresh paths. Calls
     * made after a show change which views the later restore visits.
     */
    public void setToggleViews(View... toggleViews) {
        this.toggleViews = toggleViews;
    }

    /**
     * Must be set before the first mask-mode show, because the mask fragment receives the preview
     * view when it is created. The touch and panel-visibility callbacks skip it while it is null.
     */
    public void setPreviewView(EditorPreviewView previewView) {
        this.previewView = previewView;
    }

    /**
     * Re-applies the open-panel layout after the space below the panel changes, for example when
     * the navigation bar appears or disappears. addDistance is the new bottom margin of the panel
     * layout.
     */
    public void refreshLayoutParams(boolean withAnim, int addDistance) {
        if (panelLayout != null) {
            //设置panelLayout底边距
            ViewGroup.MarginLayoutParams panelParams = (ViewGroup.MarginLayoutParams) panelLayout.getLayoutParams();
            // The bottom margin is applied even while the panel is hidden. The control view
            // resizing below runs only while the panel is visible.
            panelParams.setMargins(0, 0, 0, addDistance);
            panelLayout.setLayoutParams(panelParams);

            if (panelLayout.getVisibility() != View.VISIBLE) {
                return;
            }
            if (controlView == null) {
                return;
            }
            // With withAnim, a positive distance is added to the current normal height: a normal
            // height of 400 px with addDistance 48 becomes 448 px. A zero or negative distance
            // resets it to the height recorded by showPanel.
            if (withAnim) {
                if (addDistance > 0) {
                    normalControlHeight = normalControlHeight + addDistance;
                } else {
                    normalControlHeight = originalControlHeight;
                }
            }
            Debugger.debug("EditorActivityPanelWrapper", "refreshLayoutparams mNormalControlHeight:" + normalControlHeight);

            if (controlView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams controlLayoutParams = (RelativeLayout.LayoutParams) controlView.getLayoutParams();
                // The open height is the base height plus the grow distance from the last show.
                // For example, 448 px plus an expandDistance of 120 px gives 568 px.
                controlLayoutParams.height = normalControlHeight + expandDistance;
                controlView.setLayoutParams(controlLayoutParams);

                ZoomInOutLayout zoomInOutLayout = controlView.findViewById(R.id.editor_track_layout);
                if (zoomInOutLayout != null) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) zoomInOutLayout.getLayoutParams();
                    // Snaps the track layout to the end state of the show animation, margin 0 and
                    // the compact or full target height, without animating.
                    layoutParams.topMargin = 0;
                    int timelineHeight = BaseApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.dp_82);
                    layoutParams.height = compactMode ? timelineHeight : timelineHeight + ClipViewFactory.getTrackHeight(true);
                    zoomInOutLayout.setLayoutParams(layoutParams);
                    // The bottom offset given to the track layout is the same distance just used
                    // as the panel layout's bottom margin.
                    zoomInOutLayout.updateBottomOffset(addDistance);
                }
            }
            //ControlView包含TrackView、SlotTitleView和ActionBar,在底部PanelLayout显示的时候都是隐藏或者半隐藏
            if (toggleViews != null) {
                for (View v : toggleViews) {
                    v.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * 显示轨道编辑布局
     *
     * @param compactMode       是否是紧凑模式
     * @param timelineViewModel 轨道的ViewModel
     * @param animators         需要同时执行的动画
     * @param pendingAnims      隐藏时需要同时执行的动画
     * @param panelMode         面板类型
     */
    void showPanel(final boolean compactMode, final TimelineViewModel timelineViewModel
            , List<Animator> animators, List<Animator> pendingAnims, final int panelMode) {
        // The pending list and compact flag are stored before the visibility check. A repeat call
        // while the panel is open still replaces them, but it starts no animation and does not
        // change the mode.
        pendingAnimators = pendingAnims;
        this.compactMode = compactMode;
        if (panelLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        this.panelMode = panelMode;

        // The fragment transaction is committed before the animators are built. The requested
        // fragment is already queued to show while the panel slides in.
        showPanelFragment();
        //ControlView Height Animator
        final RelativeLayout.LayoutParams controlViewLayoutParams = (RelativeLayout.LayoutParams) controlView.getLayoutParams();
        // The starting height becomes both the normal height, which refreshLayoutParams may change
        // later, and the original height, which refreshLayoutParams falls back to.
        final int controlHeight = controlViewLayoutParams.height;
        normalControlHeight = controlHeight;
        originalControlHeight = controlHeight;
        // The grow distance is the dp_30 dimension in pixels. When not compact, one track height
        // and one separator height are added on top of it.
        expandDistance = BaseApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.dp_30);
        if (!compactMode) {
            expandDistance = expandDistance + ClipViewFactory.getTrackHeight(true) + ClipViewFactory.getSeparatorHeight();
        }
        ValueAnimator controlViewAnimator = ValueAnimator.ofInt(controlHeight, controlHeight + expandDistance);
        controlViewAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //ControlView的高度动画
                controlViewLayoutParams.height = (int) animation.getAnimatedValue();
                controlView.setLayoutParams(controlViewLayoutParams);
                // The fraction measures progress through the growth and drives the color blend.
                // With a start of 400 px and expandDistance 100 px, a frame at 425 px gives 0.25,
                // so the color is a quarter of the way from the opaque to the alpha background.
                float animFraction = (controlViewLayoutParams.height - controlHeight) * 1.0f / expandDistance;
                int color = (int) argbEvaluator.evaluate(animFraction,
                        controlView.getContext().getResources().getColor(R.color.editor_bottom_background_color),
                        controlView.getContext().getResources().getColor(R.color.editor_bottom_background_color_alpha));
                controlView.setBackgroundColor(color);
            }
        });
        controlViewAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The timeline switches into panel mode at the start of the growth, so the track
                // layout changes as the control view starts to grow. Preview touch is turned off
                // until the end callback turns it back on.
                if (timelineViewModel != null) {
                    timelineViewModel.enterPanelMode(compactMode, panelMode);
                    timelineViewModel.setVideoTrackInPanel(true);
                    timelineViewModel.setAudioTrackInPanel(true);
                    timelineViewModel.setCaptionTrackInPanel(true);
                    timelineViewModel.setEffectTrackInPanel(true);
                    timelineViewModel.updateTrackLayout(true);
                    timelineViewModel.setPanelCoverVisible(true);
                }
                if (previewView != null) {
                    previewView.setTouchEnabled(false);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                //记录原来的可见性后隐藏
                if (toggleViews != null) {
                    // Each visibility is recorded before the view is hidden, so that the hide and
                    // restore paths can return the view to its previous state. Null entries are
                    // skipped.
                    for (View v : toggleViews) {
                        if (v != null) {
                            savedVisibilities.put(v, v.getVisibility());
                            v.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                if (previewView != null) {
                    previewView.onPanelVisibleChanged(true, panelMode);
                }
                // Only the fragment that matches the current mode is told the panel is shown, and
                // only if it exists.
                if (cartoonFragment != null && isCartoonMode()) {
                    cartoonFragment.onPanelShown();
                }
                if (maskFragment != null && isMaskMode()) {
                    maskFragment.onPanelShown();
                }
                if (voiceEnhancementFragment != null && isVoiceEnhancementMode()) {
                    voiceEnhancementFragment.onPanelShown();
                }
                // In full mode the selected clip is selected again at its same track and clip
                // indices once the layout has finished changing. A selection whose clip is null is
                // skipped.
                if (timelineViewModel != null && !compactMode) {
                    ClipModel clipModel = timelineViewModel.getSelectedClip();
                    if (clipModel != null && clipModel.getClip() != null) {
                        timelineViewModel.selectClipAt(clipModel.getTrackIndex(), clipModel.getClipIndex(), true);
                    }
                }
                if (previewView != null) {
                    previewView.setTouchEnabled(true);
                }
                if (visibleChangeListener != null) {
                    visibleChangeListener.onPanelVisibleChange(true);
                }
                // The top editor state is told last, after preview touch and the listener have
                // been updated.
                EditorBaseState originState = controlView.getEditorStateManager().getTopState();
                if (originState != null) {
                    originState.onPanelShowEnd(false);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        //创建TrackView,SlotTitleView,TextSlotTitleView收缩动画
        final ZoomInOutLayout zoomInOutLayout = controlView.findViewById(R.id.editor_track_layout);
        final FrameLayout.LayoutParams timelineParams = (FrameLayout.LayoutParams) zoomInOutLayout.getLayoutParams();
        savedTrackTopMargin = timelineParams.topMargin;
        // The top margin animates from its saved value down to 0. The margin and height listeners
        // only change the params object and do not call setLayoutParams. The new values take
        // effect in the layout pass started by the control view's own setLayoutParams in the same
        // frame.
        ValueAnimator valueAnimatorInTl = ValueAnimator.ofInt(savedTrackTopMargin, 0);
        valueAnimatorInTl.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                timelineParams.topMargin = (int) animation.getAnimatedValue();
            }
        });
        savedTrackHeight = timelineParams.height;
        // Target track height is the dp_82 dimension, plus one track height when not compact. This
        // is the same height the refresh methods set without animation.
        int toHeight = BaseApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.dp_82);
        if (!compactMode) {
            toHeight += ClipViewFactory.getTrackHeight(true);
        }
        ValueAnimator timelineAnimator = ValueAnimator.ofInt(savedTrackHeight, toHeight);
        timelineAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                timelineParams.height = (int) animation.getAnimatedValue();
            }
        });

        //PanelLayout Y轴上下滚动动画
        int startPanelY = BaseApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.dp_211_66);
        // The panel starts below its resting spot, offset by the dp_211_66 dimension, and slides
        // up to translationY 0.
        ObjectAnimator panelYAnim = ObjectAnimator.ofFloat(panelLayout, "translationY", startPanelY, 0);

        panelYAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The panel is made visible only once the slide starts. From then on
                // isPanelVisible and the visibility checks at the top of the show and hide methods
                // treat the panel as open.
                panelLayout.setVisibility(View.VISIBLE);
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // During a panel show, this slide animator is the one that clears the animating
                // flag, because the control view animator's end callback does not touch it.
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        Animator zoomInOutAnimator = zoomInOutLayout.createExpandAnimator(false);
        List<Animator> animList = new ArrayList<>();
        animList.add(controlViewAnimator);
        animList.add(valueAnimatorInTl);
        animList.add(timelineAnimator);
        animList.add(panelYAnim);
        animList.add(zoomInOutAnimator);

        // Caller animators join the list, so they play alongside the built-in ones. Setting the
        // duration on the set makes every child, including the caller's, run for 300 ms.
        AnimatorSet finalSet = new AnimatorSet();
        if (animators != null) {
            animList.addAll(animators);
        }
        finalSet.playTogether(animList);
        finalSet.setDuration(300);
        finalSet.start();
        // The flag is also set after start() returns, so it reads true even before any start
        // callback has run.
        this.animating = true;
    }

    /**
     * 字幕编辑显示轨道编辑布局 现在字幕编辑没有下PanelLayout
     *
     * @param animators    需要同时执行的动画
     * @param pendingAnims 收起时需要同时执行的动画
     * @param panelMode    面板类型
     */
    public void showCaptionPanel(List<Animator> animators, List<Animator> pendingAnims, final int panelMode) {
        // The caption variant only grows the control view. It does not check or change the panel
        // layout, creates no fragment, records no original height and does not hide the toggle
        // views.
        pendingAnimators = pendingAnims;
        this.panelMode = panelMode;

        //ControlView Height Animator
        final RelativeLayout.LayoutParams controlViewLayoutParams = (RelativeLayout.LayoutParams) controlView.getLayoutParams();
        final int controlHeight = controlViewLayoutParams.height;
        normalControlHeight = controlHeight;
        // Here the grow distance is the caption edit text height dimension, not the track-based
        // distance used by the other show paths. A later collapse shrinks by this amount.
        expandDistance = BaseApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.editor_caption_edit_text_height);
        ValueAnimator controlViewAnimator = ValueAnimator.ofInt(controlHeight, controlHeight + expandDistance);
        controlViewAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //ControlView的高度动画
                controlViewLayoutParams.height = (int) animation.getAnimatedValue();
                controlView.setLayoutParams(controlViewLayoutParams);
                float animFraction = (controlViewLayoutParams.height - controlHeight) * 1.0f / expandDistance;
                int color = (int) argbEvaluator.evaluate(animFraction,
                        controlView.getContext().getResources().getColor(R.color.editor_bottom_background_color),
                        controlView.getContext().getResources().getColor(R.color.editor_bottom_background_color_alpha));
                controlView.setBackgroundColor(color);
            }
        });
        controlViewAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (previewView != null) {
                    previewView.setTouchEnabled(false);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (previewView != null) {
                    previewView.setTouchEnabled(true);
                }
                if (visibleChangeListener != null) {
                    visibleChangeListener.onPanelVisibleChange(true);
                }
                // In this path the control view animator's end callback is what clears the flag,
                // because no panel slide animator exists here.
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        List<Animator> animList = new ArrayList<>();
        animList.add(controlViewAnimator);
        AnimatorSet finalSet = new AnimatorSet();
        if (animators != null) {
            animList.addAll(animators);
        }
        finalSet.playTogether(animList);
        finalSet.setDuration(300);
        finalSet.start();
        this.animating = true;
    }

    /**
     * 折叠TrackView
     *
     * @param panelMode 面板类型
     */
    public void collapseTrackView(final int panelMode) {
        // Shrinks the control view by the grow distance of the most recent show, measured from its
        // current height. If the height was refreshed in the meantime, the end height follows from
        // that refreshed value, not from the original one.
        final RelativeLayout.LayoutParams controlViewLayoutParams = (RelativeLayout.LayoutParams) controlView.getLayoutParams();
        final int controlHeight = controlViewLayoutParams.height;
        ValueAnimator controlViewAnimator = ValueAnimator.ofInt(controlHeight, controlHeight - expandDistance);
        controlViewAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //ControlView的高度动画
                controlViewLayoutParams.height = (int) animation.getAnimatedValue();
                controlView.setLayoutParams(controlViewLayoutParams);
                // The zero check keeps the fraction finite. The absolute value keeps it between 0
                // and 1 while the height falls: from 500 px with expandDistance 100, a frame at
                // 450 px gives 0.5, halfway back to the opaque color.
                if (expandDistance != 0) {
                    float animFraction = Math.abs((controlHeight - controlViewLayoutParams.height) * 1.0f / expandDistance);
                    int color = (int) argbEvaluator.evaluate(animFraction,
                            controlView.getContext().getResources().getColor(R.color.editor_bottom_background_color_alpha),
                            controlView.getContext().getResources().getColor(R.color.editor_bottom_background_color));
                    controlView.setBackgroundColor(color);
                }
            }
        });
        controlViewAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (previewView != null) {
                    previewView.setTouchEnabled(false);
                }
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (previewView != null) {
                    previewView.setTouchEnabled(true);
                }
                if (visibleChangeListener != null) {
                    visibleChangeListener.onPanelVisibleChange(false);
                }
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        List<Animator> animList = new ArrayList<>();
        animList.add(controlViewAnimator);
        AnimatorSet finalSet = new AnimatorSet();
        // The pending animators stored by the last show are played alongside the collapse.
        // Collapse does not clear the list, so a later hide will play them again.
        if (pendingAnimators != null) {
            animList.addAll(pendingAnimators);
        }
        finalSet.playTogether(animList);
        finalSet.setDuration(300);
        finalSet.start();
        this.animating = true;
    }

    /**
     * 显示轨道
     *
     * @param isCompactMode     是否是紧凑模式
     * @param timelineViewModel 需要进行动画效果的轨道ViewModel
     * @param animators         需要同时执行的动画
     * @param pendingAnimators  恢复时需要同时执行的动画
     * @param panelMode         panelmode
     */
    void showTrackView(final boolean isCompactMode, final TimelineViewModel timelineViewModel, final List<Animator> animators
            , final List<Animator> pendingAnimators, final int panelMode) {
        // Same steps as showPanel, minus the fragment and the panel slide. It grows the control
        // view and reshapes the track layout but leaves the panel layout hidden.
        this.pendingAnimators = pendingAnimators;
        this.compactMode = isCompactMode;
        this.panelMode = panelMode;

        //创建ControlView上升动画
        final RelativeLayout.LayoutParams controlViewLayoutParams = (RelativeLayout.LayoutParams) controlView.getLayoutParams();
        final int controlHeight = controlViewLayoutParams.height;
        normalControlHeight = controlHeight;
        // Recorded as the fallback height for refreshTrackViewLayout, the way showPanel records
        // originalControlHeight for refreshLayoutParams.
        baseControlHeight = controlHeight;
        expandDistance = BaseApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.dp_30);
        if (!isCompactMode) {
            expandDistance = expandDistance + ClipViewFactory.getTrackHeight(true) + ClipViewFactory.getSeparatorHeight();
        }
        ValueAnimator controlViewAnimator = ValueAnimator.ofInt(controlHeight, controlHeight + expandDistance);
        controlViewAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //ControlView的高度动画
                controlViewLayoutParams.height = (int) animation.getAnimatedValue();
                controlView.setLayoutParams(controlViewLayoutParams);
                float animFraction = (controlViewLayoutParams.height - controlHeight) * 1.0f / expandDistance;
                int color = (int) argbEvaluator.evaluate(animFraction,
                        controlView.getContext().getResources().getColor(R.color.editor_bottom_background_color),
                        controlView.getContext().getResources().getColor(R.color.editor_bottom_background_color_alpha));
                controlView.setBackgroundColor(color);
            }
        });
        controlViewAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (timelineViewModel != null) {
                    timelineViewModel.enterPanelMode(isCompactMode, panelMode);
                    timelineViewModel.setVideoTrackInPanel(true);
                    timelineViewModel.setAudioTrackInPanel(true);
                    timelineViewModel.setCaptionTrackInPanel(true);
                    timelineViewModel.setEffectTrackInPanel(true);
                    timelineViewModel.updateTrackLayout(true);
                    timelineViewModel.setPanelCoverVisible(true);
                }
                if (previewView != null) {
                    previewView.setTouchEnabled(false);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (previewView != null) {
                    previewView.onPanelVisibleChanged(true, panelMode);
                }
                // The selection is reapplied only in full mode. The log line records whether a
                // selected clip model was found.
                if (timelineViewModel != null && !isCompactMode) {
                    ClipModel clipModel = timelineViewModel.getSelectedClip();
                    Debugger.debug("EditorActivityPanelWrapper", "executeTrackViewAnim clipModel:" + (clipModel == null));
                    if (clipModel != null && clipModel.getClip() != null) {
                        timelineViewModel.selectClipAt(clipModel.getTrackIndex(), clipModel.getClipIndex(), true);
                    }
                }
                if (previewView != null) {
                    previewView.setTouchEnabled(true);
                }
                if (visibleChangeListener != null) {
                    visibleChangeListener.onPanelVisibleChange(true);
                }
                // The flag is cleared by the control view animator, because no panel slide is
                // included in this set.
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        //创建TrackView,SlotTitleView,TextSlotTitleView收缩动画
        final ZoomInOutLayout zoomInOutLayout = controlView.findViewById(R.id.editor_track_layout);
        final FrameLayout.LayoutParams timelineParams = (FrameLayout.LayoutParams) zoomInOutLayout.getLayoutParams();
        savedTrackTopMargin = timelineParams.topMargin;
        ValueAnimator valueAnimatorInTl = ValueAnimator.ofInt(savedTrackTopMargin, 0);
        valueAnimatorInTl.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                timelineParams.topMargin = (int) animation.getAnimatedValue();
            }
        });
        savedTrackHeight = timelineParams.height;
        int toHeight = BaseApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.dp_82);
        if (!isCompactMode) {
            toHeight += ClipViewFactory.getTrackHeight(true);
        }
        ValueAnimator timelineAnimator = ValueAnimator.ofInt(savedTrackHeight, toHeight);
        timelineAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                timelineParams.height = (int) animation.getAnimatedValue();
            }
        });
        Animator zoomInOutAnimator = zoomInOutLayout.createExpandAnimator(false);

        List<Animator> animList = new ArrayList<>();
        animList.add(controlViewAnimator);
        animList.add(valueAnimatorInTl);
        animList.add(timelineAnimator);
        animList.add(zoomInOutAnimator);

        AnimatorSet finalSet = new AnimatorSet();
        if (animators != null) {
            animList.addAll(animators);
        }
        finalSet.playTogether(animList);
        finalSet.setDuration(300);
        finalSet.start();
        this.animating = true;
    }

    /**
     * 刷新动画布局
     */
    public void refreshTrackViewLayout(boolean withAnim) {
        if (controlView == null) {
            return;
        }
        int navigationHeight = ScreenUtils.getNavigationBarHeightIfShown();
        if (withAnim) {
            if (navigationHeight > 0) {
                normalControlHeight = normalControlHeight + navigationHeight;
            } else {
                normalControlHeight = baseControlHeight;
            }
        }
        Debugger.debug("EditorActivityPanelWrapper", "refreshTrackViewLayout mNormalControlHeight:" + normalControlHeight);
        if (controlView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams controlLayoutParams = (RelativeLayout.LayoutParams) controlView.getLayoutParams();
            // Sets the final open height directly: the normal height plus the last grow distance.
            controlLayoutParams.height = normalControlHeight + expandDistance;
            controlView.setLayoutParams(controlLayoutParams);

            ZoomInOutLayout zoomInOutLayout = controlView.findViewById(R.id.editor_track_layout);
            if (zoomInOutLayout != null) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) zoomInOutLayout.getLayoutParams();
                layoutParams.topMargin = 0;
                int timelineHeight = BaseApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.dp_82);
                layoutParams.height = compactMode ? timelineHeight : timelineHeight + ClipViewFactory.getTrackHeight(true);
                zoomInOutLayout.setLayoutParams(layoutParams);
                // The track layout's bottom offset follows the current navigation bar height,
                // which is 0 when no bar is shown.
                zoomInOutLayout.updateBottomOffset(navigationHeight);
            }
        }
    }

    /**
     * 恢复轨道视图动画
     *
     * @param panelMode 面板类型
     */
    public void restoreTrackViewAnim(final int panelMode) {
        Debugger.debug("EditorActivityPanelWrapper", "restoreTrackViewAnim");
        // Like showTrackView, this needs the track layout inside the control view, with
        // FrameLayout params.
        final ZoomInOutLayout zoomInOutLayout = controlView.findViewById(R.id.editor_track_layout);
        final RelativeLayout.LayoutParams controlViewLayoutParams = (RelativeLayout.LayoutParams) controlView.getLayoutParams();
        final int controlHeight = controlViewLayoutParams.height;
        ValueAnimator controlViewAnimator = ValueAnimator.ofInt(controlHeight, controlHeight - expandDistance);

        controlViewAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //ControlView的高度动画
                controlViewLayoutParams.height = (int) animation.getAnimatedValue();
                controlView.setLayoutParams(controlViewLayoutParams);
                if (expandDistance != 0) {
                    float animFraction = Math.abs((controlHeight - controlViewLayoutParams.height) * 1.0f / expandDistance);
                    int color = (int) argbEvaluator.evaluate(animFraction,
                            controlView.getContext().getResources().getColor(R.color.editor_bottom_background_color_alpha),
                            controlView.getContext().getResources().getColor(R.color.editor_bottom_background_color));
                    controlView.setBackgroundColor(color);
                }
            }
        });
        controlViewAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                //开始动画
                EditorBaseState state = controlView.getEditorStateManager().getPreviewState();
                if (state == null) {
                    return;
                }
                if (state instanceof EditorPreviewState) {
                    EditorPreviewUIController uiController = (EditorPreviewUIController) ((EditorPreviewState) state).getUiController();
                    if (uiController != null) {
                        WeakReference<TimelineViewModel> timelineViewModelRef = uiController.getTimelineViewModelRef();
                        if (timelineViewModelRef != null) {
                            TimelineViewModel timelineViewModel = timelineViewModelRef.get();
                            if (timelineViewModel != null) {
                                timelineViewModel.setVideoTrackInPanel(false);
                                timelineViewModel.setAudioTrackInPanel(false);
                                timelineViewModel.setCaptionTrackInPanel(false);
                                timelineViewModel.setEffectTrackInPanel(false);
                                // The track layout is restored with the compact flag stored by the
                                // last show call.
                                timelineViewModel.updateTrackLayout(false, compactMode);
                                timelineViewModel.setPanelCoverVisible(false);
                            }
                        }
                    }
                }
                if (previewView != null) {
                    previewView.setTouchEnabled(false);
                }
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (previewView != null) {
                    previewView.onPanelVisibleChanged(false, panelMode);
                }
                if (previewView != null) {
                    previewView.setTouchEnabled(true);
                }
                if (visibleChangeListener != null) {
                    visibleChangeListener.onPanelVisibleChange(false);
                }
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        final FrameLayout.LayoutParams timelineParams = (FrameLayout.LayoutParams) zoomInOutLayout.getLayoutParams();
        // Animates back from the current margin to the margin saved by the last show. This
        // listener calls setLayoutParams each frame, and the height listener relies on that same
        // call.
        ValueAnimator valueAnimatorInTl = ValueAnimator.ofInt(timelineParams.topMargin, savedTrackTopMargin);
        valueAnimatorInTl.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                timelineParams.topMargin = (int) animation.getAnimatedValue();
                zoomInOutLayout.setLayoutParams(timelineParams);
            }
        });
        ValueAnimator timelineAnimator = ValueAnimator.ofInt(timelineParams.height, savedTrackHeight);
        timelineAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                timelineParams.height = (int) animation.getAnimatedValue();
            }
        });
        // Passing true asks the track layout for the reverse of the show-time animator, which was
        // created with false.
        Animator zoomInOutAnimator = zoomInOutLayout.createExpandAnimator(true);

        List<Animator> animList = new ArrayList<>();
        animList.add(controlViewAnimator);
        animList.add(valueAnimatorInTl);
        animList.add(timelineAnimator);
        animList.add(zoomInOutAnimator);

        AnimatorSet finalSet = new AnimatorSet();
        if (pendingAnimators != null) {
            animList.addAll(pendingAnimators);
        }
        finalSet.playTogether(animList);
        finalSet.setDuration(300);
        finalSet.start();
        this.animating = true;
    }

    /**
     * 显示对应的Panel面板
     */
    private void showPanelFragment() {
        // Each fragment is created once, added to the option container, and then reused by show
        // and hide. Only the fragment for the current mode is shown and the others that exist are
        // hidden. A mode matching none of the three commits an empty transaction.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (isCartoonMode()) {
            if (cartoonFragment == null) {
                cartoonFragment = EditorCartoonFragment.newInstance(controlView);
                ft.add(R.id.fb_editor_opt_layout, cartoonFragment);
            }
            ft.show(cartoonFragment);
            if (maskFragment != null) {
                ft.hide(maskFragment);
            }
            if (voiceEnhancementFragment != null) {
                ft.hide(voiceEnhancementFragment);
            }
        }
        if (isMaskMode()) {
            if (maskFragment == null) {
                // Unlike the other two fragments, the mask fragment also takes the preview view.
                // previewView must be set before the first mask-mode show.
                maskFragment = EditorMaskFragment.newInstance(controlView, previewView);
                ft.add(R.id.fb_editor_opt_layout, maskFragment);
            }
            ft.show(maskFragment);
            if (cartoonFragment != null) {
                ft.hide(cartoonFragment);
            }
            if (voiceEnhancementFragment != null) {
                ft.hide(voiceEnhancementFragment);
            }
        }
        if (isVoiceEnhancementMode()) {
            if (voiceEnhancementFragment == null) {
                voiceEnhancementFragment = VoiceEnhancementFragment.newInstance(controlView);
                ft.add(R.id.fb_editor_opt_layout, voiceEnhancementFragment);
            }
            ft.show(voiceEnhancementFragment);
            if (cartoonFragment != null) {
                ft.hide(cartoonFragment);
            }
            if (maskFragment != null) {
                ft.hide(maskFragment);
            }
        }
        // commit() queues the transaction rather than running it at once. The fragment change is
        // applied after the show animation has already started.
        ft.commit();
    }

    /**
     * 隐藏轨道编辑布局
     *
     * @param panel_mode 面板类型
     */
    void hidePanel(final int panel_mode) {
        // Does nothing unless the panel is open, so a second call made after the slide-out has
        // finished is ignored. The panel_mode value is passed only to the preview view's
        // visibility callback.
        if (panelLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        final ZoomInOutLayout zoomInOutLayout = controlView.findViewById(R.id.editor_track_layout);

        //ControlView Height Animator
        final RelativeLayout.LayoutParams controlViewLayoutParams = (RelativeLayout.LayoutParams) controlView.getLayoutParams();
        final int controlHeight = controlViewLayoutParams.height;
        // Shrinks by the grow distance of the last show, which mirrors the growth showPanel
        // produced.
        ValueAnimator controlViewAnimator = ValueAnimator.ofInt(controlHeight, controlHeight - expandDistance);
        controlViewAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //ControlView的高度动画
                controlViewLayoutParams.height = (int) animation.getAnimatedValue();
                controlView.setLayoutParams(controlViewLayoutParams);
                if (expandDistance != 0) {
                    float animFraction = Math.abs((controlHeight - controlViewLayoutParams.height) * 1.0f / expandDistance);
                    int color = (int) argbEvaluator.evaluate(animFraction,
                            controlView.getContext().getResources().getColor(R.color.editor_bottom_background_color_alpha),
                            controlView.getContext().getResources().getColor(R.color.editor_bottom_background_color));
                    controlView.setBackgroundColor(color);
                }
            }
        });
        controlViewAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                //开始动画
                EditorBaseState state = controlView.getEditorStateManager().getPreviewState();
                if (state == null) {
                    return;
                }
                if (state instanceof EditorPreviewState) {
                    EditorPreviewUIController uiController = (EditorPreviewUIController) ((EditorPreviewState) state).getUiController();
                    if (uiController != null) {
                        WeakReference<TimelineViewModel> timelineViewModelRef = uiController.getTimelineViewModelRef();
                        if (timelineViewModelRef != null) {
                            TimelineViewModel timelineViewModel = timelineViewModelRef.get();
                            if (timelineViewModel != null) {
                                timelineViewModel.setVideoTrackInPanel(false);
                                timelineViewModel.setAudioTrackInPanel(false);
                                timelineViewModel.setCaptionTrackInPanel(false);
                                timelineViewModel.setEffectTrackInPanel(false);
                                timelineViewModel.updateTrackLayout(false, compactMode);
                                timelineViewModel.setPanelCoverVisible(false);
                            }
                        }
                    }
                }
                if (previewView != null) {
                    previewView.setTouchEnabled(false);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                //恢复ControlView中各View原来的可见性
                if (toggleViews != null) {
                    for (View v : toggleViews) {
                        Integer visibility = savedVisibilities.remove(v);
                        if (visibility == null) {
                            visibility = View.VISIBLE;
                        }
                        v.setVisibility(visibility);
                    }
                }
                if (previewView != null) {
                    previewView.onPanelVisibleChanged(false, panel_mode);
                }
                if (previewView != null) {
                    previewView.setTouchEnabled(true);
                }
                if (visibleChangeListener != null) {
                    visibleChangeListener.onPanelVisibleChange(false);
                }
                // The top editor state is told last, after the toggle views, preview and listener
                // have been restored.
                EditorBaseState state = controlView.getEditorStateManager().getTopState();
                if (state != null) {
                    state.onPanelHideEnd(false);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        //创建TrackView,SlotTitleView,TextSlotTitleView下降的动画
        final FrameLayout.LayoutParams timelineParams = (FrameLayout.LayoutParams) zoomInOutLayout.getLayoutParams();
        // Margin and height animate back from their current values to the ones saved by the last
        // show.
        ValueAnimator timelineValueAnimator = ValueAnimator.ofInt(timelineParams.topMargin, savedTrackTopMargin);
        timelineValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                timelineParams.topMargin = (int) animation.getAnimatedValue();
                zoomInOutLayout.setLayoutParams(timelineParams);
            }
        });
        ValueAnimator timelineAnimator = ValueAnimator.ofInt(timelineParams.height, savedTrackHeight);
        timelineAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                timelineParams.height = (int) animation.getAnimatedValue();
            }
        });

        //PanelLayout Y轴上下滚动动画
        int startPanelY = BaseApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.dp_211_66);
        // Slides the panel down from 0 to the same offset the show animation started from.
        ObjectAnimator panelExit = ObjectAnimator.ofFloat(panelLayout, "translationY", 0, startPanelY);
        panelExit.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The panel stays visible while it slides out, and is only set to GONE once the
                // slide ends.
                panelLayout.setVisibility(View.VISIBLE);
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                panelLayout.setVisibility(View.GONE);
                // After the panel is GONE, the pending animators are cleared, so the next show has
                // to pass its own.
                pendingAnimators = null;
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        Animator zoomInOutAnimator = zoomInOutLayout.createExpandAnimator(true);

        List<Animator> animList = new ArrayList<>();
        animList.add(controlViewAnimator);
        animList.add(timelineValueAnimator);
        animList.add(timelineAnimator);
        animList.add(panelExit);
        animList.add(zoomInOutAnimator);

        AnimatorSet finalSet = new AnimatorSet();
        // Caller animators from the matching show run in the same 300 ms set as this hide.
        if (pendingAnimators != null) {
            animList.addAll(pendingAnimators);
        }
        finalSet.playTogether(animList);
        finalSet.setDuration(300);
        finalSet.start();
        this.animating = true;
    }

    /**
     * Hands the close to the fragment for the current mode. Without animation, the layout is reset
     * here at once and the panel is set to GONE. With animation, this method itself changes no
     * layout.
     */
    void dismissPanel(boolean withAnim) {
        if (panelLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        if (isCartoonMode()) {
            if (cartoonFragment != null) {
                cartoonFragment.dismissPanel(withAnim);
                // Without animation, the control layout snaps back to its stored values instead of
                // running the hide animators.
                if (!withAnim) {
                    restoreControlLayout();
                    panelLayout.setVisibility(View.GONE);
                }
            }
        }
        if (isMaskMode()) {
            if (maskFragment != null) {
                maskFragment.dismissPanel(withAnim);
                if (!withAnim) {
                    restoreControlLayout();
                    panelLayout.setVisibility(View.GONE);
                }
            }
        }
        if (isVoiceEnhancementMode()) {
            if (voiceEnhancementFragment != null) {
                voiceEnhancementFragment.dismissPanel(withAnim);
                if (!withAnim) {
                    restoreControlLayout();
                    panelLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Follows the same flow as dismissPanel but calls the fragment's cancelPanel. Without
     * animation, the layout reset and GONE are applied here straight away.
     */
    void cancelPanel(boolean withAnim) {
        if (panelLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        if (isCartoonMode()) {
            if (cartoonFragment != null) {
                cartoonFragment.cancelPanel(withAnim);
                if (!withAnim) {
                    restoreControlLayout();
                    panelLayout.setVisibility(View.GONE);
                }
            }
        }
        if (isMaskMode()) {
            if (maskFragment != null) {
                maskFragment.cancelPanel(withAnim);
                if (!withAnim) {
                    restoreControlLayout();
                    panelLayout.setVisibility(View.GONE);
                }
            }
        }
        if (isVoiceEnhancementMode()) {
            if (voiceEnhancementFragment != null) {
                voiceEnhancementFragment.cancelPanel(withAnim);
                if (!withAnim) {
                    restoreControlLayout();
                    panelLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Snaps the control view back without animating. Height becomes normalControlHeight, which is
     * the pre-show height plus any additions from the refresh methods. The track layout gets its
     * saved margin and height back, and the toggle views get their saved visibility.
     */
    private void restoreControlLayout() {
        if (panelLayout == null || controlView == null) {
            return;
        }
        //还原ControlView的背景色
        controlView.setBackgroundColor(controlView.getContext().getResources().getColor(R.color.editor_bottom_background_color));
        if (controlView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams controlLayoutParams = (RelativeLayout.LayoutParams) controlView.getLayoutParams();
            controlLayoutParams.height = normalControlHeight;
            controlView.setLayoutParams(controlLayoutParams);
            ZoomInOutLayout zoomInOutLayout = controlView.findViewById(R.id.editor_track_layout);
            if (zoomInOutLayout != null) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) zoomInOutLayout.getLayoutParams();
                layoutParams.topMargin = savedTrackTopMargin;
                layoutParams.height = savedTrackHeight;
                zoomInOutLayout.setLayoutParams(layoutParams);
                // After the saved margin and height are applied, the track layout is asked to
                // recompute its top margins.
                zoomInOutLayout.refreshTopMargins();
            }
        }

        //恢复ControlView中各View原来的可见性
        if (toggleViews != null) {
            for (View v : toggleViews) {
                // Same restore rule as the end of the hide animation. Each entry is removed once
                // it is read, and views never saved become VISIBLE.
                Integer visibility = savedVisibilities.remove(v);
                if (visibility == null) {
                    visibility = View.VISIBLE;
                }
                v.setVisibility(visibility);
            }
        }
    }

    /**
     * 蒙版面板显示时隐藏PreviewView上的画框
     *
     * @param visible 为true时隐藏画框
     */
    void setMaskFrameVisible(boolean visible) {
        // Acts only while the panel is open in mask mode. Passing true hides the preview's mask
        // frame, and passing false does nothing.
        if (panelLayout != null && panelLayout.getVisibility() == View.VISIBLE) {
            if (isMaskMode() && visible) {
                if (previewView != null) {
                    previewView.setMaskFrameVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 显示PreviewView上的画框
     */
    void showMaskFrame() {
        if (panelLayout != null && panelLayout.getVisibility() == View.VISIBLE) {
            // The frame is left hidden while a transition is running. It is shown only once the
            // panel is open, still in mask mode, and at rest.
            if (isAnimating()) {
                return;
            }
            if (isMaskMode()) {
                if (previewView != null) {
                    previewView.setMaskFrameVisibility(View.VISIBLE);
                }
            }
        }
    }


    /**
     * 当前的布局是否在动画中
     *
     * @return 是否在做动画
     */
    boolean isAnimating() {
        // Package-level accessor for the same flag that handleBackPressed returns.
        return animating;
    }

    private boolean isCartoonMode() {
        return panelMode == MODE_CARTOON;
    }

    private boolean isMaskMode() {
        return panelMode == MODE_MASK;
    }

    private boolean isVoiceEnhancementMode() {
        return panelMode == MODE_VOICE_ENHANCEMENT;
    }

    /**
     * Only one listener is held, and setting a new one replaces the old one. Passing null stops
     * the notifications, because every call site checks for null.
     */
    public void setVisibleChangeListener(OnPanelVisibleChangeListener listener) {
        this.visibleChangeListener = listener;
    }

    /**
     * Called with true when a show, caption-show or track-show transition finishes, and with false
     * when a hide, collapse or restore transition finishes.
     */
    public interface OnPanelVisibleChangeListener {
        void onPanelVisibleChange(boolean isShow);
    }


}
