/*
 * Builds and removes the bottom area for one editor state. A shared container sits at the bottom
 * of the parent, and up to three optional sections (bottom bar, menu, sub menu) are inflated into
 * it from layout ids that subclasses return; they fade and slide in on show and out on removal.
 * createView has to run first, because the show, hide, margin, listener and sub-menu animation
 * methods work on the views it creates. destroyView animates the sections out, detaches them, and
 * clears the subscriptions. The class also keeps the timeline's mute button in step with clip mute
 * flags, and reapplies a clip's key frames to its transform effect after dropping the ones outside
 * the trimmed range.
 */
package com.coloros.videoeditor.editor.ui.uicontroller;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.coloros.common.ui.BaseRecycleAdapter;
import com.coloros.common.ui.animation.EditorAnimationUtils;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.editor.EditorStateContext;
import com.coloros.videoeditor.editor.state.EditorBaseState;
import com.coloros.videoeditor.editor.ui.BottomActionBar;
import com.coloros.videoeditor.editor.ui.BottomAlignmentFrameLayout;
import com.coloros.videoeditor.engine.base.data.BaseKeyFrameInfo;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.effect.BaseStoryBoardVideoClipEffect;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.ui.EditTimelineView;
import com.coloros.videoeditor.main.R;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base for the bottom-panel controllers of editor states, where T is the item type of the adapter
 * whose clicks it receives. Subclasses choose the sections by returning non-zero layout ids, and
 * can change the animation behaviour through isAnimationEnabled, getAnimationDuration and
 * isAnimated.
 */
public abstract class EditorBaseUIController<T>
        implements View.OnClickListener, BaseRecycleAdapter.OnItemClickListener<T>, EditTimelineView.OnMuteClickListener {
    private static final String TAG = "EditorBaseUIController";

    /**
     * Duration passed to the fade, slide and combined animators built in this class, unless a
     * subclass overrides getAnimationDuration.
     */
    private static final int DEFAULT_DURATION = 100;

    /**
     * 子功能icon按钮点击回调
     */
    public interface OnIconClickListener<U> {
        /**
         * 子功能icon按钮点击回调方法
         *
         * @param view 点击 view
         * @param position  点击位置
         * @param data      UI 的数据对象
         */
        void onIconClick(View view, int position, U data);
    }

    /**
     * 子菜单显示动画播放完毕的回调接口
     */
    public interface ShowAnimationEndListener {
        /**
         * 底部容器出现动画播放完毕
         */
        void onShowAnimationEnd();
    }

    protected ViewGroup parentView;

    protected EditorBaseState state;

    protected Context context;

    protected LayoutInflater inflater;

    protected ViewGroup container;

    protected BottomAlignmentFrameLayout menuLayout;

    /**
     * When true, createView also slides each section up from below, and destroyView takes the
     * branch that slides every section back down; when false, the sections only fade.
     */
    protected boolean isAnimated = false;

    /**
     * Read once in the constructor; getBottomContainerHeight adds it to subMenuHeight to get the
     * slide distance.
     */
    private final int menuHeight;

    private final int subMenuHeight;

    /**
     * Holds the inflated sub-menu layout; showBottomViews restores it only from GONE, so an
     * INVISIBLE set by createSubMenuAlphaAnimator survives a resume.
     */
    protected ViewGroup subMenuContainer;

    private ViewGroup bottomBarContainer;

    /**
     * Set only when the root of the sub-menu layout is itself a BottomActionBar; otherwise it
     * stays null and setActionItemClickListener does nothing.
     */
    private BottomActionBar bottomActionBar;

    protected BaseRecycleAdapter adapter;

    protected ColorStateList selectedTextColors;

    protected ColorStateList textColors;

    protected Drawable volumeIcon;

    protected Drawable muteIcon;

    protected String originalMusicText;

    protected EditTimelineView timelineView;

    protected List<Integer> selectedIndexes = new ArrayList<>();

    protected List<Integer> tempIndexes = new ArrayList<>();

    /**
     * Receives forwarded adapter item clicks from onItemClicked; null means those clicks are
     * dropped.
     */
    private OnIconClickListener iconClickListener;

    /**
     * Cleared at the end of destroyView, which drops the subscriptions before the exit animations
     * finish.
     */
    protected final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Found by id in the parent during createView; it gets the same bottom margin and gravity as
     * the container, so both follow the navigation bar.
     */
    private ViewGroup previewTabContainer;

    private ShowAnimationEndListener showAnimationEndListener;

    /**
     * Shared end callback for the show animation in createView; it passes the end on to the
     * optional ShowAnimationEndListener.
     */
    private EditorAnimationUtils.OnEditorAnimationListener animationEndListener =
            new EditorAnimationUtils.OnEditorAnimationListener() {
                @Override
                public void onAnimationFinished() {
                    notifyShowAnimationEnd();
                }
            };

    /**
     * 构造方法
     */
    public EditorBaseUIController(Context context, ViewGroup parentView, EditorBaseState state) {
        this.context = context;
        this.parentView = parentView;
        this.state = state;
        // The inflater and the two heights are fetched here once, so any context passed in must
        // already have resources.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        menuHeight = context.getResources().getDimensionPixelOffset(R.dimen.editor_bottom_tab_bar_menu_layout_height);
        subMenuHeight = context.getResources().getDimensionPixelOffset(R.dimen.editor_bottom_submenu_layout_height);
    }

    /**
     * 带显示动画结束回调的构造方法
     *
     * @param listener   ShowAnimationEndListener 监听器
     */
    public EditorBaseUIController(Context context, ViewGroup parentView, EditorBaseState state,
                                  ShowAnimationEndListener listener) {
        // Delegates to the basic constructor first, so the listener is the only extra state;
        // without a listener, notifyShowAnimationEnd only logs.
        this(context, parentView, state);
        this.showAnimationEndListener = listener;
    }

    /**
     * Layout used when the parent has no existing bottom container; a subclass can override it to
     * supply a different shell.
     */
    public int getContainerLayoutId() {
        return R.layout.editor_base_bottom_container_layout;
    }

    public void notifyShowAnimationEnd() {
        Debugger.logDebug(TAG, "onShowAnimationEnd()");
        if (showAnimationEndListener != null) {
            showAnimationEndListener.onShowAnimationEnd();
        }
    }

    /**
     * 初始化UI
     */
    public void createView() {
        Debugger.logDebug(TAG, "createView mContainer = " + container);
        // Reuses a container already in the parent under this id, so that successive states share
        // one bottom container instead of stacking new ones.
        container = (ViewGroup) parentView.findViewById(R.id.editor_id_bottom_bar_container);
        if (container == null) {
            // Inflated with the parent but not attached, so it gets layout params generated by the
            // parent; that is why a FrameLayout parent yields FrameLayout params whose margin and
            // gravity can be set before addView.
            container = (ViewGroup) inflater.inflate(getContainerLayoutId(), parentView, false);
            ViewGroup.LayoutParams params = container.getLayoutParams();
            if (params instanceof android.widget.FrameLayout.LayoutParams) {
                ((android.widget.FrameLayout.LayoutParams) params).bottomMargin =
                        ScreenUtils.getNavigationBarHeightIfShown();
                ((android.widget.FrameLayout.LayoutParams) params).gravity = Gravity.BOTTOM;
            }
        }
        Debugger.logDebug(TAG, "createView parent = " + container.getParent());
        // A reused container already has a parent, so only a freshly inflated one is added; adding
        // a view that already has a parent would throw.
        if (container.getParent() == null) {
            parentView.addView(container);
        }

        previewTabContainer = (ViewGroup) parentView.findViewById(R.id.editor_preview_tab);
        if (previewTabContainer != null) {
            ViewGroup.LayoutParams previewTabParams = previewTabContainer.getLayoutParams();
            if (previewTabParams instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) previewTabParams).bottomMargin =
                        ScreenUtils.getNavigationBarHeightIfShown();
                ((FrameLayout.LayoutParams) previewTabParams).gravity = Gravity.BOTTOM;
            }
        }

        container.setVisibility(View.VISIBLE);
        parentView.setVisibility(View.VISIBLE);

        // Collects every show animator from the three sections so they start together with one end
        // callback. For example, with animation enabled, isAnimated true and all three sections
        // present, it holds six animators.
        ArrayList<Animator> animatorList = new ArrayList<>();

        View subMenuView;
        Debugger.logDebug(TAG, "createView getBottomBarLayoutId = " + getBottomBarLayoutId());
        // A layout id of 0 means the subclass has no such section; the same rule applies to the
        // menu and sub-menu ids below.
        if (getBottomBarLayoutId() != 0) {
            bottomBarContainer = new BottomAlignmentFrameLayout(context);
            bottomBarContainer.setLayoutParams(
                    new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            // attachToRoot is true here, so the layout's views go straight into the new wrapper
            // and the returned view is not needed.
            inflater.inflate(getBottomBarLayoutId(), bottomBarContainer, true);

            if (isAnimationEnabled()) {
                Animator tabBarAnimator =
                        EditorAnimationUtils.createFadeAnimator(bottomBarContainer, true, getAnimationDuration());
                animatorList.add(tabBarAnimator);
            }
            // The slide starts at the full bottom-container height below the final position and
            // ends at 0, so the section rises into place together with the fade.
            if (isAnimated) {
                Animator tabBarTransAnimator =
                        EditorAnimationUtils.createTranslationAnimator(bottomBarContainer, true,
                                getBottomContainerHeight(), 0, getAnimationDuration());
                animatorList.add(tabBarTransAnimator);
            }

            // The sections are added in the order bottom bar, menu, sub menu, which sets their
            // drawing order inside the container.
            container.addView(bottomBarContainer);
        }

        Debugger.logDebug(TAG, "createView getMenuLayoutId = " + getMenuLayoutId());
        if (getMenuLayoutId() != 0) {
            menuLayout = new BottomAlignmentFrameLayout(context);
            menuLayout.setLayoutParams(
                    new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            inflater.inflate(getMenuLayoutId(), menuLayout, true);

            if (isAnimationEnabled()) {
                Animator menuAnimator =
                        EditorAnimationUtils.createFadeAnimator(menuLayout, true, getAnimationDuration());
                animatorList.add(menuAnimator);
            }
            if (isAnimated) {
                Animator menuTransAnimator = EditorAnimationUtils.createTranslationAnimator(menuLayout, true,
                        getBottomContainerHeight(), 0, getAnimationDuration());
                animatorList.add(menuTransAnimator);
            }

            container.addView(menuLayout);
        }

        Debugger.logDebug(TAG, "createView getSubMenuLayoutId = " + getSubMenuLayoutId());
        if (getSubMenuLayoutId() != 0) {
            subMenuContainer = new BottomAlignmentFrameLayout(context);
            subMenuContainer.setLayoutParams(
                    new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            // Inflated without attaching so that the layout's own root comes back; with
            // attachToRoot true the wrapper would be returned, and the BottomActionBar check below
            // could never match.
            subMenuView = inflater.inflate(getSubMenuLayoutId(), subMenuContainer, false);

            if (subMenuView instanceof BottomActionBar) {
                bottomActionBar = (BottomActionBar) subMenuView;
            }

            subMenuContainer.addView(subMenuView);
            Debugger.logDebug(TAG, "createView getSubMenuLayoutId, subMenuView = " + subMenuView +
                    ", mBottomActionBar = " + bottomActionBar);

            if (isAnimationEnabled()) {
                Animator subMenuTransAnimator =
                        EditorAnimationUtils.createFadeAnimator(subMenuContainer, true, getAnimationDuration());
                animatorList.add(subMenuTransAnimator);
            }

            if (isAnimated) {
                Animator subMenuAnimator =
                        EditorAnimationUtils.createTranslationAnimator(subMenuContainer, true,
                                getBottomContainerHeight(), 0, getAnimationDuration());
                animatorList.add(subMenuAnimator);
            }

            container.addView(subMenuContainer);
        }

        // Runs all collected show animators with the shared duration and no delay; when they
        // finish, animationEndListener reports the end to the optional listener.
        EditorAnimationUtils.playAnimatorsTogether(animatorList, getAnimationDuration(), 0, animationEndListener);
    }

    public ViewGroup getContainer() {
        return container;
    }

    /**
     * 隐藏底部控件
     *
     * @param isActivityPause 为 false 时隐藏
     */
    public void hideBottomViews(boolean isActivityPause) {
        // The views are hidden only when isActivityPause is false. With true nothing changes.
        if (!isActivityPause) {
            // Only views hold visibility here; the bottom-bar wrapper is left as it is, and
            // showBottomViews makes the same three views visible again.
            if (bottomActionBar != null) {
                bottomActionBar.setVisibility(View.GONE);
            }

            if (menuLayout != null) {
                menuLayout.setVisibility(View.GONE);
            }

            if (subMenuContainer != null) {
                subMenuContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The state is on top again (or the activity resumed): the bottom views show again.
     */
    public void onResume(boolean isActivityResume) {
        // Forwards the flag unchanged to showBottomViews.
        showBottomViews(isActivityResume);
    }

    /**
     * 显示底部控件
     */
    public void showBottomViews(boolean isActivityResume) {
        // Each view is made visible only when it is not visible already, which skips redundant
        // visibility changes.
        if (bottomActionBar != null && bottomActionBar.getVisibility() != View.VISIBLE) {
            bottomActionBar.setVisibility(View.VISIBLE);
        }

        if (menuLayout != null && menuLayout.getVisibility() != View.VISIBLE) {
            menuLayout.setVisibility(View.VISIBLE);
        }
        // Only GONE is reverted, so a sub menu faded to INVISIBLE by createSubMenuAlphaAnimator
        // stays hidden until that animator shows it.
        if (subMenuContainer != null) {
            if (subMenuContainer.getVisibility() == View.GONE) {
                subMenuContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 销毁 UI
     */
    public void destroyView() {
        Debugger.logDebug(TAG, "destroyView, mBottomBarContainer = " + bottomBarContainer);
        ArrayList<Animator> animatorList;
        // In the non-sliding branch, only the menu and sub menu fade out; the bottom bar is simply
        // removed with the rest once the fades finish.
        if (!isAnimated) {
            animatorList = new ArrayList<>();
            if (menuLayout != null) {
                if (isAnimationEnabled()) {
                    Animator menuAnimator =
                            EditorAnimationUtils.createFadeAnimator(menuLayout, false, getAnimationDuration());
                    animatorList.add(menuAnimator);
                }
            }

            if (subMenuContainer != null) {
                if (isAnimationEnabled()) {
                    Animator subMenuAnimator =
                            EditorAnimationUtils.createFadeAnimator(subMenuContainer, false, getAnimationDuration());
                    animatorList.add(subMenuAnimator);
                }
            }

            // With animation disabled or both sections missing, the list is empty, so the views
            // are removed at once instead of waiting on a callback.
            if (animatorList.size() > 0) {
                EditorAnimationUtils.playAnimatorsTogether(animatorList, getAnimationDuration(), 0,
                        new EditorAnimationUtils.OnEditorAnimationListener() {
                            @Override
                            public void onAnimationFinished() {
                                removeBottomViews();
                            }
                        });
            } else {
                removeBottomViews();
            }
        } else {
            // In the sliding branch, the menu always gets a slide, while the sub menu and bottom
            // bar get a fade and a slide only if they exist.
            animatorList = new ArrayList<>();

            if (isAnimationEnabled()) {
                Animator menuAnimator =
                        EditorAnimationUtils.createFadeAnimator(menuLayout, false, getAnimationDuration());
                animatorList.add(menuAnimator);
            }

            // The slide goes from 0 down to the bottom-container height, which is the reverse of
            // the show slide in createView, so the section leaves below the screen edge.
            Animator menuTransAnimator = EditorAnimationUtils.createTranslationAnimator(menuLayout, true, 0,
                    getBottomContainerHeight(), getAnimationDuration());
            animatorList.add(menuTransAnimator);

            if (subMenuContainer != null) {
                if (isAnimationEnabled()) {
                    Animator subMenuAnimator =
                            EditorAnimationUtils.createFadeAnimator(subMenuContainer, false, getAnimationDuration());
                    animatorList.add(subMenuAnimator);
                }
                Animator subMenuTransAnimator = EditorAnimationUtils.createTranslationAnimator(subMenuContainer,
                        true, 0, getBottomContainerHeight(), getAnimationDuration());
                animatorList.add(subMenuTransAnimator);
            }
            if (bottomBarContainer != null) {
                if (isAnimationEnabled()) {
                    Animator subMenuAnimator =
                            EditorAnimationUtils.createFadeAnimator(bottomBarContainer, false, getAnimationDuration());
                    animatorList.add(subMenuAnimator);
                }
                Animator subMenuTransAnimator = EditorAnimationUtils.createTranslationAnimator(bottomBarContainer,
                        true, 0, getBottomContainerHeight(), getAnimationDuration());
                animatorList.add(subMenuTransAnimator);
            }

            EditorAnimationUtils.playAnimatorsTogether(animatorList, getAnimationDuration(), 0,
                    new EditorAnimationUtils.OnEditorAnimationListener() {
                        @Override
                        public void onAnimationFinished() {
                            removeBottomViews();
                        }
                    });
        }

        // Runs right after the animations start, not when they end, so subscriptions stop even
        // while views are still fading out.
        disposables.clear();
    }

    /**
     * No-op hook that subclasses can override to react to a new timeline.
     */
    public void onTimelineChanged(ITimeline timeline) {
    }

    @Override
    public void onItemSelected(View itemView, int position, T t, boolean show) {
    }

    @Override
    public void onItemUnselected(int position) {
    }

    /**
     * Does nothing until a timeline view has been assigned, and reads only the first video track
     * of the timeline.
     */
    public void refreshMuteButton(ITimeline timeline) {
        if (timelineView == null) {
            return;
        }
        IVideoTrack videoTrack = timeline.getVideoTrack(0);
        if (videoTrack == null) {
            return;
        }
        // Resources are loaded again on each refresh, so the style passed to the cover button
        // picks up the current language and colours.
        initResources();
        timelineView.setCoverButtonStyle(originalMusicText, selectedTextColors, textColors, volumeIcon, muteIcon);
        // Besides reading the state, this writes the derived mute flag back to the track before
        // the button shows it.
        boolean isMute = resetVideoTrackMuted(videoTrack);
        timelineView.setMuteButtonState(isMute);
    }

    /**
     * 根据片段静音状态设置视频轨道静音状态
     *
     * @return 轨道是否静音
     */
    public boolean resetVideoTrackMuted(IVideoTrack videoTrack) {
        // The track counts as muted only when no non-null clip of video type 0 is unmuted; clips
        // of other types do not affect the result. For example, clips [video muted, image, video
        // unmuted] give false, while a track holding only image clips gives true.
        if (videoTrack == null) {
            Debugger.logError(TAG, "resetVideoTrackMuted, videoTrack is null.");
            return false;
        }
        List<IVideoClip> videoClipList = videoTrack.getClipList();
        // With no clips, the track's existing mute flag is returned and nothing is written back.
        if (videoClipList == null || videoClipList.size() == 0) {
            Debugger.logError(TAG, "resetVideoTrackMuted, clipList is empty.");
            return videoTrack.isMuted();
        }
        boolean isVideoMuted = true;
        for (IVideoClip videoClip : videoClipList) {
            // 视频类型 0 为视频片段
            if (videoClip != null && videoClip.getVideoType() == 0 &&
                    !videoClip.isMuted()) {
                Debugger.logDebug(TAG, "resetVideoTrackMuted, videoClip is not Muted , index = " +
                        videoClip.getClipIndex());
                isVideoMuted = false;
                break;
            }
        }
        Debugger.logDebug(TAG, "resetVideoTrackMuted, videoTrack setMuted : " + isVideoMuted);
        // The computed flag is always written to the track, so a track muted directly is unmuted
        // again if any video clip has sound.
        videoTrack.setMuted(isVideoMuted);
        return isVideoMuted;
    }

    /**
     * Fills the cover-button resources that refreshMuteButton passes to the timeline view.
     */
    protected void initResources() {
        // The original-music label is set only for Chinese; in other languages it keeps any
        // earlier value, which is null if it was never set.
        if (ResourceUtils.isChineseLanguage()) {
            originalMusicText = context.getResources().getString(R.string.editor_text_music_icon_original);
        }

        int colorWhite = context.getResources().getColor(R.color.editor_text_white_color);
        int colorAlphaWhite = context.getResources().getColor(R.color.editor_text_white_color_alpha);
        // White for normal, focused and disabled, and alpha white for pressed;
        // createColorStateList maps these arguments onto state specs.
        textColors = createColorStateList(colorWhite, colorAlphaWhite, colorWhite, colorWhite);

        int selectedColorRegular = context.getResources().getColor(R.color.editor_selected_text_color);
        int selectedColorAlpha = context.getResources().getColor(R.color.editor_selected_text_color_alpha);
        selectedTextColors =
                createColorStateList(selectedColorRegular, selectedColorAlpha, selectedColorRegular,
                        selectedColorRegular);

        muteIcon = loadIconDrawable(R.drawable.editor_music_change_video_volume_selector_mute);
        volumeIcon = loadIconDrawable(R.drawable.editor_music_change_video_volume_selector);
    }

    /**
     * Loads a drawable and gives it square bounds, using the left dimension for both left and top
     * and the right dimension for both right and bottom. For example, 0 and 24 give a 24 by 24
     * box.
     */
    private Drawable loadIconDrawable(int id) {
        Drawable drawable = context.getResources().getDrawable(id);
        int muteLeft = (int) context.getResources().getDimension(R.dimen.music_icon_left);
        int muteRight = (int) context.getResources().getDimension(R.dimen.music_icon_right);

        drawable.setBounds(muteLeft, muteLeft, muteRight, muteRight);
        return drawable;
    }

    /**
     * Builds a list whose first matching spec wins: pressed and enabled give colors[0] (pressed),
     * enabled and focused give colors[1] (focused), and any other enabled state gives colors[2]
     * (normal).
     */
    private ColorStateList createColorStateList(int normal, int pressed, int focused,
                                                int unable) {
        final int[] colors = new int[]{pressed, focused, normal, focused, unable, normal};
        final int[][] states = new int[3][];
        states[0] = new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled};
        states[1] = new int[]{android.R.attr.state_enabled, android.R.attr.state_focused};
        states[2] = new int[]{android.R.attr.state_enabled};
        return new ColorStateList(states, colors);
    }

    /**
     * The cast requires the context passed to the constructor to implement EditorStateContext; any
     * other context throws ClassCastException.
     */
    protected EditorStateContext getStateContext() {
        return (EditorStateContext) context;
    }

    /**
     * The action bar is removed before its wrapping sub-menu container, so it is detached from
     * that wrapper first; the remaining wrappers are then emptied and detached from the shared
     * container.
     */
    private void removeBottomViews() {
        removeViewFromContainer(bottomActionBar);
        removeViewFromContainer(bottomBarContainer);
        removeViewFromContainer(menuLayout);
        removeViewFromContainer(subMenuContainer);
    }

    /**
     * A ViewGroup loses all its children first, then the view leaves its parent; a view with no
     * parent is only logged. Null is ignored, so sections that were never created are skipped.
     */
    public void removeViewFromContainer(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).removeAllViews();
        }
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        } else {
            Debugger.logWarn(TAG, "removeViewFromContainer error!, view do not attach to the container, " +
                    "view = " + view);
        }
    }

    /**
     * Return 0 when the state has no bottom bar; createView then skips that section. The same
     * holds for the menu and sub-menu ids below.
     */
    public abstract int getBottomBarLayoutId();

    public abstract int getMenuLayoutId();

    public abstract int getSubMenuLayoutId();

    public BottomActionBar getBottomActionBar() {
        return bottomActionBar;
    }

    /**
     * Fades only the menu and sub menu, in or out according to show; the bottom bar is not
     * animated.
     */
    public void animateBottomViews(boolean show, EditorAnimationUtils.OnEditorAnimationListener listener) {
        // With animation disabled, the listener is called at once and synchronously, so callers
        // still get their completion callback.
        if (!isAnimationEnabled()) {
            if (listener != null) {
                listener.onAnimationFinished();
            }
            return;
        }

        ArrayList<Animator> animatorList = new ArrayList<>();
        int duration = getAnimationDuration();
        Animator menuAnimator = EditorAnimationUtils.createFadeAnimator(menuLayout, show, duration);
        animatorList.add(menuAnimator);
        Animator subMenuAnimator = EditorAnimationUtils.createFadeAnimator(subMenuContainer, show, duration);
        animatorList.add(subMenuAnimator);
        EditorAnimationUtils.playAnimatorsTogether(animatorList, duration, 0, listener);
    }

    /**
     * Drops key frames whose time falls outside the clip's visible source range, then reapplies
     * the remaining ones through updateClip. Clips without key frames or without a transform
     * effect are left untouched.
     */
    public void removeOutOfRangeKeyFrames(IVideoClip clip) {
        if (clip == null) {
            return;
        }
        List<BaseKeyFrameInfo> keyFrameInfoList = clip.getKeyFrameList();
        if (keyFrameInfoList == null || keyFrameInfoList.isEmpty()) {
            return;
        }
        if (IVideoClip.getTransformEffect(clip) == null) {
            return;
        }

        Iterator<BaseKeyFrameInfo> iterator = keyFrameInfoList.iterator();
        while (iterator.hasNext()) {
            BaseKeyFrameInfo baseKeyFrameInfo = iterator.next();
            // For a video clip, the range is from trim in to trim out. For example, trim 1000 to
            // 5000 keeps a frame at 4000 and drops one at 6000; both ends are kept.
            long startTime = clip.getTrimIn();
            long endTime = clip.getTrimOut();
            // 视频类型 1 为图片片段
            if (clip.getVideoType() == 1) {
                // For an image clip, the range starts at the image trim in and spans duration
                // times speed. For example, a start of 0, a duration of 2000 and a speed of 1.5
                // give an end of 3000.
                startTime = clip.getImageTrimIn();
                endTime = (long) (startTime + clip.getDuration() * clip.getSpeed());
            }

            if (baseKeyFrameInfo.getTime() < startTime || baseKeyFrameInfo.getTime() > endTime) {
                iterator.remove();
            }
        }

        // Notifies the activity but records no operation; isRemoveAll is false, so a clip left
        // with at most one key frame has its static transform rewritten.
        updateClip(clip, true, false, null, false);
    }

    /**
     * 应用关键帧特效
     *
     * @param clip 片段
     * @param isRemoveAll 为 true 时，关键帧不多于一个时不重置变换参数
     */
    public void applyKeyFrameEffect(IVideoClip clip, boolean isRemoveAll) {
        // Rebuilds the clip's effect of type 1 from its key-frame list; if the clip or that effect
        // is missing, nothing happens.
        if (clip == null) {
            return;
        }
        BaseVideoClipEffect baseVideoClipEffect = clip.getEffectByType(1);
        if (baseVideoClipEffect == null) {
            return;
        }

        // All existing key frames are cleared first, so frames removed from the list do not linger
        // in the effect.
        baseVideoClipEffect.removeAllKeyframe();

        // Key-frame times are stored in source time, so they are shifted by this start to become
        // clip-relative. For example, a trim in of 2000 and a frame at 3500 set values at 1500.
        long startTime = clip.getTrimIn();
        if (clip.getVideoType() == 1) {
            startTime = clip.getImageTrimIn();
        }
        // Animated key frames are applied only with two or more entries; with one or none, the
        // transform is set as a constant value instead.
        if (clip.getKeyFrameList().size() > 1) {
            clip.addKeyframeEffect(baseVideoClipEffect, state.getEditorEngine().getWidth(),
                    state.getEditorEngine().getHeight());
            for (BaseKeyFrameInfo baseKeyFrameInfo : clip.getKeyFrameList()) {
                baseVideoClipEffect.setFloatValAtTime("Trans X", baseKeyFrameInfo.getX(),
                        baseKeyFrameInfo.getTime() - startTime);
                baseVideoClipEffect.setFloatValAtTime("Trans Y", baseKeyFrameInfo.getY(),
                        baseKeyFrameInfo.getTime() - startTime);
                baseVideoClipEffect.setFloatValAtTime("Scale X", baseKeyFrameInfo.getScaleX(),
                        baseKeyFrameInfo.getTime() - startTime);
                baseVideoClipEffect.setFloatValAtTime("Scale Y", baseKeyFrameInfo.getScaleY(),
                        baseKeyFrameInfo.getTime() - startTime);
                baseVideoClipEffect.setFloatValAtTime("Rotation", baseKeyFrameInfo.getRotation(),
                        baseKeyFrameInfo.getTime() - startTime);
            }
        } else {
            // When isRemoveAll is true, the current local values are left alone; otherwise the
            // single key frame, if present, replaces them, and with no frames the values already
            // in place are written back.
            if (!isRemoveAll) {
                float transX = baseVideoClipEffect.getLocalFloatValue("Trans X");
                float transY = baseVideoClipEffect.getLocalFloatValue("Trans Y");
                float scaleX = baseVideoClipEffect.getLocalFloatValue("Scale X");
                float scaleY = baseVideoClipEffect.getLocalFloatValue("Scale Y");
                float rotation = baseVideoClipEffect.getLocalFloatValue("Rotation");

                if (!clip.getKeyFrameList().isEmpty()) {
                    transX = clip.getKeyFrameList().get(0).getX();
                    transY = clip.getKeyFrameList().get(0).getY();
                    scaleX = clip.getKeyFrameList().get(0).getScaleX();
                    scaleY = clip.getKeyFrameList().get(0).getScaleY();
                    rotation = clip.getKeyFrameList().get(0).getRotation();
                }
                baseVideoClipEffect.setLocalFloatValue("Trans X", transX);
                baseVideoClipEffect.setLocalFloatValue("Trans Y", transY);
                baseVideoClipEffect.setLocalFloatValue("Scale X", scaleX);
                baseVideoClipEffect.setLocalFloatValue("Scale Y", scaleY);
                baseVideoClipEffect.setLocalFloatValue("Rotation", rotation);
            }

            // Storyboard effects rebuild their parameters from the engine size and the clip's
            // size, duration and rotation, so that the constant transform takes effect.
            if (baseVideoClipEffect instanceof BaseStoryBoardVideoClipEffect) {
                ((BaseStoryBoardVideoClipEffect) baseVideoClipEffect).buildEffectParam(((BaseStoryBoardVideoClipEffect) baseVideoClipEffect).getDirPath(),
                        ((BaseStoryBoardVideoClipEffect) baseVideoClipEffect).getSourceFileName(),
                        ((BaseStoryBoardVideoClipEffect) baseVideoClipEffect).getEffectStrength(),
                        state.getEditorEngine().getWidth(),
                        state.getEditorEngine().getHeight(), clip.getWidth(), clip.getHeight(),
                        clip.getDuration(), clip.getExtraVideoRotation(),
                        ((BaseStoryBoardVideoClipEffect) baseVideoClipEffect).getSubType(), false);
            }
        }
        // Seeking to the current position makes the engine re-render the frame with the updated
        // effect.
        state.getEditorEngine().seekTo(state.getEditorEngine().getCurrentPosition(), 0);
    }

    /**
     * 应用关键帧特效，通知当前片段变化，并记录操作类型到 BaseState
     *
     * @param clip                       片段
     * @param needOperateKeyFrameEffects 是否通知 EditorActivity 当前片段已变化
     * @param isParseEffectParam         是否记录操作类型
     * @param operateType                操作类型
     * @param needSwap                   传给 applyKeyFrameEffect 的 isRemoveAll
     */
    public void updateClip(IVideoClip clip, boolean needOperateKeyFrameEffects,
                           boolean isParseEffectParam, String operateType, boolean needSwap) {
        // The key frames are applied first, so the activity and the operation record both see the
        // updated clip.
        applyKeyFrameEffect(clip, needSwap);
        if (needOperateKeyFrameEffects) {
            if (context instanceof EditorActivity) {
                ((EditorActivity) context).onCurrentClipChanged(clip);
            }
        }
        if (isParseEffectParam) {
            state.recordOperation(operateType);
        }
    }

    /**
     * Always true here; returning false removes every fade, makes animateBottomViews finish at
     * once, and lets destroyView remove views immediately when isAnimated is false.
     */
    public boolean isAnimationEnabled() {
        return true;
    }

    /**
     * 显示或隐藏 subMenuContainer 的透明度动画
     *
     * @param start true : 淡出，结束时 INVISIBLE
     *              false: 开始时 VISIBLE，淡入
     */
    public Animator createSubMenuAlphaAnimator(boolean start) {
        // No duration is set here, so the caller configures and starts the returned animator.
        Animator alphaAnimator;
        if (start) {
            alphaAnimator = ObjectAnimator.ofFloat(subMenuContainer, "alpha", 1f, 0f);
            alphaAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Hides the sub menu after the fade so it no longer takes touches;
                    // showBottomViews leaves this INVISIBLE state alone.
                    subMenuContainer.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        } else {
            alphaAnimator = ObjectAnimator.ofFloat(subMenuContainer, "alpha", 0f, 1f);
            alphaAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // Made visible at the start so the fade in can be seen from alpha 0.
                    subMenuContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
        return alphaAnimator;
    }

    /**
     * subMenu 显示/隐藏
     *
     * @param show 是否显示
     */
    public void onSubMenuVisibilityChanged(boolean show) {

    }

    public int getAnimationDuration() {
        return DEFAULT_DURATION;
    }

    /**
     * Reapplies the current navigation-bar height as the bottom margin of the preview tab and the
     * container, for example after the navigation bar appears or disappears.
     */
    public void updateBottomMargins(boolean isPlaying) {
        if (previewTabContainer != null) {
            ViewGroup.LayoutParams previewTabParams = previewTabContainer.getLayoutParams();
            if (previewTabParams instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) previewTabParams).bottomMargin =
                        ScreenUtils.getNavigationBarHeightIfShown();
                ((FrameLayout.LayoutParams) previewTabParams).gravity = Gravity.BOTTOM;
                // Setting the params again is what makes the changed margin take effect on a view
                // that is already laid out.
                previewTabContainer.setLayoutParams(previewTabParams);
            }
        }
        if (container != null) {
            ViewGroup.LayoutParams params = container.getLayoutParams();
            if (params instanceof android.widget.FrameLayout.LayoutParams) {
                ((android.widget.FrameLayout.LayoutParams) params).bottomMargin =
                        ScreenUtils.getNavigationBarHeightIfShown();
                ((android.widget.FrameLayout.LayoutParams) params).gravity = Gravity.BOTTOM;
                container.setLayoutParams(params);
            }
        }
    }

    /**
     * Has no effect before createView has built a menu section.
     */
    public void setMenuClickable(boolean clickable) {
        if (menuLayout != null) {
            menuLayout.setMenuClickable(clickable);
        }
    }

    /**
     * Only filters fast repeated clicks in this class; overriding classes can call isClickAllowed
     * themselves.
     */
    @Override
    public void onClick(View v) {
        if (!isClickAllowed(v)) {
            return;
        }
    }

    /**
     * Returns false for a fast repeat click as judged by ClickUtil, and logs it.
     */
    public boolean isClickAllowed(View v) {
        if (ClickUtil.isFastClick()) {
            Debugger.logWarn(TAG, "onClick() isDoubleClick v = " + v);
            return false;
        }
        return true;
    }

    /**
     * Forwards adapter item clicks unchanged to the icon listener set through
     * setOnIconClickListener.
     */
    @Override
    public void onItemClicked(View view, int position, T data) {
        if (iconClickListener != null) {
            iconClickListener.onIconClick(view, position, data);
        }
    }

    /**
     * False by default.
     */
    public boolean isMenuClosable() {
        return false;
    }

    /**
     * Returns -1 when no adapter has been assigned.
     */
    public int getSelectedPosition() {
        return adapter != null ? adapter.getSelectedPosition() : -1;
    }

    public BaseRecycleAdapter getAdapter() {
        return adapter;
    }

    public void setOnIconClickListener(OnIconClickListener listener) {
        iconClickListener = listener;
    }

    /**
     * 设置底部操作栏的点击监听
     */
    public void setActionItemClickListener(
            BottomActionBar.OnActionItemClickListener actionListener) {
        Debugger.logDebug(TAG, "setActionItemClickListener, mBottomActionBar = " + bottomActionBar);
        // The bottom action bar exists only after createView inflated a sub menu whose root is a
        // BottomActionBar, so calling this earlier drops the listener.
        if (bottomActionBar != null) {
            bottomActionBar.setOnActionItemClickListener(actionListener);
        }
    }

    /**
     * 获取底部ui的高度
     * 底部menu高度 + 底部subMenu高度 = 菜单布局高度
     */
    public int getBottomContainerHeight() {
        // Normally the menu and sub-menu heights combined, which is also the slide distance for
        // show and hide. While a sticker is being edited, a separate dimension is used instead.
        int menuLayoutHeight = menuHeight + subMenuHeight;
        Context context = this.context;
        if (context instanceof EditorStateContext
                && ((EditorStateContext) context).isStickerEditing()) {

            menuLayoutHeight =
                    this.context.getResources()
                            .getDimensionPixelSize(R.dimen.editor_bottom_container_ai_editor_bar_height);
        }
        Debugger.logDebug(TAG, "getHeight,height:" + menuLayoutHeight);
        return menuLayoutHeight;
    }

    /**
     * True only when the context is an EditorStateContext whose current tab index is not 0.
     */
    public final boolean isStateActive() {
        Context context = this.context;
        return context instanceof EditorStateContext &&
                ((EditorStateContext) context).getCurrentTabIndex() != 0;
    }

}
