/*
 * Runs the bottom-sheet dialog in which the user picks a caption template from category tabs and
 * edits the template's caption texts. onViewCreated wires the views and asks the activity-scoped
 * view model for categories. On success, populateTabs builds one tab and one
 * CaptionTemplateFragment per category, and a template click in any page either adds a new
 * template to the timeline at startTime or re-applies the chosen template's strategies to the
 * current one. Typed text flows through afterTextChanged into the selected caption, or into a
 * plain pending caption while no template exists, and a later template click absorbs that pending
 * text. Done, or the back key, runs dismissWithUndo, notifyTemplateChanged and reportCompleteEvent
 * in that order. State shared across these paths lives in captionTemplate, originalTemplate
 * (non-null while revising), captionIndex and pendingCaption.
 */
package com.coloros.videoeditor.captiontemplate;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.coloros.common.mvvm.Resource;
import com.coloros.common.mvvm.Status;
import com.coloros.common.ui.DataLoadView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.captiontemplate.pojo.CaptionTemplateCategoryBean;
import com.coloros.videoeditor.captiontemplate.pojo.CaptionTemplateEntity;
import com.coloros.videoeditor.captiontemplate.strategy.CaptionListStrategy;
import com.coloros.videoeditor.captiontemplate.strategy.CaptionTemplateStrategy;
import com.coloros.videoeditor.captiontemplate.strategy.data.CaptionTemplateData;
import com.coloros.videoeditor.captiontemplate.viewmodel.CaptionTemplateViewModel;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.editor.operation.OperationSaveHelper;
import com.coloros.videoeditor.editor.ui.EditorControlView;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.data.BaseCaptionTemplate;
import com.coloros.videoeditor.engine.base.data.BaseSticker;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.util.SoftInputStateListenerUtils;
import com.google.android.material.tabs.TabLayout;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.CaptionStatistics;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the dialog for caption template.
 */
public class CaptionTemplateDialogFragment extends DialogFragment implements TextWatcher, View.OnClickListener {
    private static final String TAG = "CaptionTemplateDialogFragment";
    // Ratio indices for which a newly added template is scaled down
    private static final int[] scaleRatioTypes = new int[]{2, 4, 6};

    /**
     * Host context captured in onAttach; used for system services, strings, statistics, and casts
     * to EditorActivity or FragmentActivity.
     */
    private Context context;

    private ViewGroup contentView;
    private LinearLayout topLayout;
    private TabLayout tabLayout;
    private ViewPager pager;
    private EditText inputEditText;
    private ImageView nextIcon;
    private ImageView doneButton;
    private LinearLayout bottomLayout;
    private DataLoadView unavailableLayout;

    /**
     * Parallel to categories: the fragment at index i is the page for category i. populateTabs
     * rebuilds both, and the pager adapter reads this list directly.
     */
    private List<CaptionTemplateFragment> fragments = new ArrayList<>();
    private List<CaptionTemplateCategoryBean> categories = new ArrayList<>();
    private ViewPagerAdapter pagerAdapter;

    private CaptionTemplateViewModel viewModel;
    private EditorEngine editorEngine;
    private CaptionStatistics statistics;
    private OperationSaveHelper operationSaveHelper;
    private EditorControlView editorControlView;

    /**
     * Template currently being edited on the timeline. It stays null until the user clicks a
     * template or applyCaptionTemplate passes one in.
     */
    private BaseCaptionTemplate captionTemplate;
    /**
     * Clone taken in applyCaptionTemplate. Non-null means an existing template is being revised;
     * it drives the is_revise report values, the undo comparison in dismissWithUndo, and the early
     * return in notifyTemplateChanged.
     */
    private BaseCaptionTemplate originalTemplate;

    /**
     * Plain caption created by afterTextChanged when text is typed before any template exists.
     * onTemplateClick removes it from the timeline and moves its text into the new template.
     */
    private BaseCaption pendingCaption;
    /**
     * Index of the caption the input box edits. It is -1 until refreshInputText or selectCaption
     * sets it, and readers fall back to 0 when it is out of range.
     */
    private int captionIndex = -1;

    /**
     * Raised while selectCaption clears the box for an unmodified caption, so afterTextChanged
     * does not react to that programmatic change.
     */
    private boolean suppressTextWatcher = false;
    private boolean softInputShowing = false;
    /**
     * Timeline position where new templates start; dismissWithUndo seeks back to it.
     */
    private long startTime;

    /**
     * Baseline dialog height read from a dimension in onActivityCreated. It is restored whenever
     * the keyboard hides or the fragment pauses.
     */
    private int defaultHeight;
    private ViewTreeObserver.OnGlobalLayoutListener softInputStateListener;

    private OnCaptionTemplateChangeListener changeListener;

    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Categories can be replaced by a later load, so a tab whose position has no category,
            // or whose custom view is not a TextView, is rejected.
            if (!(tab.getCustomView() instanceof TextView) || categories.size() <= tab.getPosition()) {
                Debugger.logError(TAG, "onTabSelected, tab data error.");
                return;
            }
            // Passing false jumps straight to the page without a scroll animation.
            pager.setCurrentItem(tab.getPosition(), false);
            updateTabTypeface(tab.getPosition());
            hideKeyboard();

            // Reports a tab click with the category id of the newly selected tab.
            StatisticsEvent statisticsEvent = statistics.createEvent("subtitle_template");
            statisticsEvent.putParam("oper_type", "click_tab")
                    .putParam("is_revise", originalTemplate != null ? "true" : "false")
                    .putIntParam("subtitle_template_type", categories.get(tab.getPosition()).getId());
            statistics.dispatchReport(new BaseStatistic.EventReport(statisticsEvent));
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            hideKeyboard();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before the dialog is created.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomAddCaptionDialog);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Inside EditorActivity the activity's shared caption statistics are reused; any other
        // host gets its own instance.
        this.statistics = context instanceof EditorActivity
                ? ((EditorActivity) context).getEditorStatistics().getCaptionStatistics() : new CaptionStatistics();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Dismissing the dialog makes the activity's caption panel visible again.
        if (context instanceof EditorActivity) {
            ((EditorActivity) context).setCaptionPanelVisible(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the window size and position come from setDialogHeight.
        return View.inflate(getContext(), R.layout.editor_caption_template_menu_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        topLayout = view.findViewById(R.id.caption_template_top_layout);
        inputEditText = view.findViewById(R.id.caption_template_input_edit_text);
        // The watcher is attached before refreshInputText, so any setText done there already runs
        // afterTextChanged.
        inputEditText.addTextChangedListener(this);

        nextIcon = view.findViewById(R.id.caption_template_input_next_icon);
        nextIcon.setOnClickListener(this);
        // This only fills the box when a template with captions was applied before the view
        // existed.
        refreshInputText();

        doneButton = view.findViewById(R.id.caption_template_input_done_button);
        doneButton.setOnClickListener(this);

        bottomLayout = view.findViewById(R.id.caption_template_bottom_layout);

        tabLayout = view.findViewById(R.id.caption_template_tab_layout);
        pager = view.findViewById(R.id.caption_template_pager);

        unavailableLayout = view.findViewById(R.id.caption_template_unavailable_layout);
        // Tapping the error view retries the load.
        unavailableLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        // The soft input callback measures topLayout and tabLayout, so both must be found before
        // this call.
        setupSoftInputListener();

        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        // Pager swipes select the matching tab here, and tabSelectedListener moves the pager when
        // a tab is tapped, keeping the two in step in both directions.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // With this behavior only the visible page reaches the resumed state.
        pagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        pager.setAdapter(pagerAdapter);
        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        // Scoped to the activity, so the cast requires a FragmentActivity host and the category
        // data is shared with that activity's lifetime.
        viewModel = ViewModelProviders.of((FragmentActivity) context, new CaptionTemplateViewModel.CaptionTemplateModelFactory())
                .get(CaptionTemplateViewModel.class);
        loadData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        defaultHeight = (int) context.getResources().getDimension(R.dimen.editor_caption_template_layout_height);
        setDialogHeight(defaultHeight);
    }

    @Override
    public void onResume() {
        super.onResume();
        // An error view still showing on resume triggers a fresh attempt, for example after the
        // network comes back.
        if (unavailableLayout.getVisibility() == View.VISIBLE) {
            loadData();
        }
    }

    public boolean isDialogShowing() {
        if (getDialog() != null) {
            return getDialog().isShowing();
        }
        return false;
    }

    private void setupSoftInputListener() {
        // The listener is only installed under EditorActivity; for other hosts, contentView and
        // softInputStateListener stay null.
        if (context instanceof EditorActivity) {
            contentView = ((EditorActivity) context).getWindow().getDecorView().findViewById(android.R.id.content);
            softInputStateListener = SoftInputStateListenerUtils.getInstance().addSoftStateListener(contentView, new SoftInputStateListenerUtils.OnGetSoftStateListener() {
                @Override
                public void onSoftStateChanged(boolean active, int height) {
                    softInputShowing = active;
                    editorControlView.seekTo(editorEngine.getCurrentPosition(), 6, false);

                    if (active) {
                        // While the keyboard shows, the dialog grows to fit the top bar, keyboard
                        // and tabs when that total exceeds the default. For example, default 800
                        // with top 120, keyboard 900 and tabs 100 gives 1120, so the height
                        // becomes 1120; a total below 800 leaves it unchanged.
                        if (defaultHeight < (topLayout.getHeight() + height + tabLayout.getHeight())) {
                            setDialogHeight(topLayout.getHeight() + height + tabLayout.getHeight());
                        }
                    } else {
                        setDialogHeight(defaultHeight);
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        setDialogHeight(defaultHeight);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (tabLayout != null) {
            tabLayout.removeOnTabSelectedListener(tabSelectedListener);
        }
        // Pairs with setupSoftInputListener so the global layout listener does not outlive the
        // dialog.
        SoftInputStateListenerUtils.getInstance().removeGlobalLayoutListener(contentView, softInputStateListener);
        // Page fragments are removed through the activity's fragment manager, but only while the
        // activity is neither finishing nor destroyed.
        if (context instanceof EditorActivity && !((EditorActivity) context).isFinishing() && !((EditorActivity) context).isDestroyed()) {
            for (CaptionTemplateFragment fragment : fragments) {
                ((FragmentActivity) context).getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
        }
    }

    /**
     * Every call re-applies the full window setup (key handling, flags, background, animation,
     * size), not just the height.
     */
    private void setDialogHeight(int height) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Consuming the back release stops the dialog's own back handling, so back
                    // goes through the Done path instead of a plain cancel. Other keys, including
                    // the back press itself, are left unhandled.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        if (doneButton != null) {
                            doneButton.performClick();
                        }
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            Window window = dialog.getWindow();
            if (window != null) {
                // Not touch-modal: touches outside the dialog's area go to the editor window
                // underneath.
                window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                // A transparent background plus zero dim keep the editor fully visible around the
                // panel.
                window.setBackgroundDrawable(new ColorDrawable(0));
                window.setWindowAnimations(R.style.AnimationColorSupportDropDownUp);
                // The keyboard mode is set only while the box is empty. Adjust-nothing keeps the
                // window from resizing itself, because the soft input listener resizes the dialog
                // instead.
                if (inputEditText != null && TextUtil.isEmpty(inputEditText.getText().toString())) {
                    window.setSoftInputMode(getSoftInputMode());
                }
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.dimAmount = 0f;
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = height;
                layoutParams.gravity = Gravity.BOTTOM;
                window.setAttributes(layoutParams);
            }
        }
    }

    private void loadData() {
        // Without a connection, the no-network view is shown and the view model is never asked. A
        // null context skips this check.
        if (context != null && !NetworkUtils.isConnected(context)) {
            Debugger.logError(TAG, "loadData, network error.");
            bottomLayout.setVisibility(View.GONE);
            unavailableLayout.setVisibility(View.VISIBLE);
            unavailableLayout.showNoNetwork();
            return;
        }
        // Repeated calls (retry tap, onResume) would otherwise stack observers, each rebuilding
        // the tabs on every emission.
        viewModel.getCategoriesEvent().removeObservers(this);
        viewModel.getCategoriesEvent().observe(this, new Observer() {
            @Override
            public void onChanged(Object object) {
                handleResource((Resource<List<CaptionTemplateCategoryBean>>) object);
            }

            public void handleResource(Resource<List<CaptionTemplateCategoryBean>> resource) {
                // Only a success with data replaces categories and rebuilds the tabs; any other
                // resource, whatever its status, shows the load-failed view.
                if (resource.status == Status.SUCCESS && resource.data != null) {
                    categories = resource.data;
                    unavailableLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    populateTabs();
                } else {
                    Debugger.logDebug(TAG, "loadData, finish and list is null");
                    bottomLayout.setVisibility(View.GONE);
                    unavailableLayout.setVisibility(View.VISIBLE);
                    unavailableLayout.showLoadFailed();
                }
            }
        });
        viewModel.loadCategories();
    }

    public BaseCaptionTemplate getCaptionTemplate() {
        return captionTemplate;
    }

    public int getCaptionIndex() {
        return captionIndex;
    }

    public boolean isSoftInputShowing() {
        return softInputShowing;
    }

    public void applyCaptionTemplate(BaseCaptionTemplate captionTemplate) {
        // Computed before the field is overwritten: it is true only when a template was already
        // being added (not revised), so an undo step is saved before it is replaced.
        boolean needReport = this.captionTemplate != null && originalTemplate == null;
        this.captionTemplate = captionTemplate;
        if (this.captionTemplate != null) {
            if (needReport && operationSaveHelper != null) {
                operationSaveHelper.save(context.getString(R.string.editor_text_add_caption_undo));
            }
            // The snapshot is compared against edits in dismissWithUndo, and from here on
            // isRevising returns true.
            this.originalTemplate = (BaseCaptionTemplate) captionTemplate.clone();
            refreshInputText();
            refreshFragments(captionTemplate);
        } else {
            // A null template keeps originalTemplate and the pages unchanged; it only hides the
            // keyboard.
            hideKeyboard();
        }
    }

    private void refreshFragments(BaseCaptionTemplate captionTemplate) {
        // Each page drops its old highlight, learns the template id, then highlights that id if it
        // holds it.
        for (int index = 0; index < categories.size(); index++) {
            fragments.get(index).clearSelection();
            fragments.get(index).setTemplateId((int) captionTemplate.getTemplateId());
            fragments.get(index).selectTemplate(this.captionTemplate.getTemplateId());
        }
    }

    private void refreshInputText() {
        if (nextIcon == null || inputEditText == null) {
            return;
        }
        // With no template or no captions there is nothing to cycle through, so the next arrow
        // hides and captionIndex keeps its value.
        if (captionTemplate == null || captionTemplate.getCaptionList().isEmpty()) {
            nextIcon.setVisibility(View.GONE);
            return;
        }
        // Editing always restarts at the first caption; the arrow shows only when there are two or
        // more.
        captionIndex = 0;
        if (captionTemplate.getCaptionList().size() > 1) {
            nextIcon.setVisibility(View.VISIBLE);
        } else {
            nextIcon.setVisibility(View.GONE);
        }
        BaseCaption caption = captionTemplate.getCaptionList().get(0);
        if (caption != null) {
            // User-edited text goes into the box with the cursor at its end. Default text is shown
            // only as a hint, so typing starts from an empty box.
            if (caption.isModifyText()) {
                inputEditText.setText(caption.getText());
                inputEditText.setSelection(caption.getText().length());
            } else {
                inputEditText.setText(null);
                inputEditText.setHint(caption.getText());
            }
        }
    }

    private void updateTabTypeface(int currentPosition) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null && tab.getCustomView() instanceof TextView) {
                // The selected tab uses the medium weight and all others the regular weight.
                if (currentPosition == i) {
                    ((TextView) tab.getCustomView()).setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                } else {
                    ((TextView) tab.getCustomView()).setTypeface(Typeface.create("sans-serif-regular", Typeface.NORMAL));
                }
            }
        }
    }

    private void populateTabs() {
        // Tabs and pages are rebuilt from scratch on every successful load.
        fragments.clear();
        tabLayout.removeAllTabs();
        int currentPosition = 0;
        for (int index = 0; index < categories.size(); index++) {
            TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.caption_template_tab_custom_view, null);
            // The tab label uses the simplified Chinese, traditional Chinese or English name,
            // following the device language.
            if (ResourceUtils.isSimplifiedChinese()) {
                textView.setText(categories.get(index).getZhName());
            } else if (ResourceUtils.isTraditionalChinese()) {
                textView.setText(categories.get(index).getChName());
            } else {
                textView.setText(categories.get(index).getEnName());
            }
            tabLayout.addTab(tabLayout.newTab().setCustomView(textView));
            // Remembers the tab whose category holds the current template; it stays 0 when there
            // is no template or no match.
            if (captionTemplate != null && categories.get(index).getId() == captionTemplate.getTemplateCategoryId()) {
                currentPosition = index;
            }
            // Each page gets its category id and the current template id, with 0 when no template
            // exists.
            CaptionTemplateFragment fragment = CaptionTemplateFragment.newInstance(categories.get(index).getId(), captionTemplate != null ? captionTemplate.getTemplateId() : 0);
            fragment.setStatistics(statistics, originalTemplate != null ? "true" : "false");
            fragment.setClickListener(new CaptionTemplateFragment.OnCaptionTemplateClickListener() {
                @Override
                public void onTemplateClick(CaptionTemplateData templateData, long clickTime) {
                    // Clears the selection in every page except the visible one, so only one
                    // template looks selected.
                    pauseInactiveFragments();
                    if (templateData == null) {
                        return;
                    }
                    CaptionTemplateEntity entity = templateData.getEntity();
                    if (entity == null) {
                        return;
                    }
                    updateFragmentCaptionIndex(entity.getId());
                    // A click with no timeline returns after the fragment template ids are
                    // updated, but before anything is reported or changed.
                    ITimeline timeline = editorEngine.getTimeline();
                    if (timeline == null) {
                        return;
                    }
                    reportTemplateClick(String.valueOf(entity.getId()), clickTime);

                    boolean newTemplate = false;
                    String customText = "";
                    // Text typed before any template existed is carried over, and its plain
                    // caption is taken off the timeline.
                    if (pendingCaption != null) {
                        customText = pendingCaption.getText();
                        timeline.removeCaption(pendingCaption);
                        pendingCaption = null;
                    }
                    long start = startTime;
                    // A new template spans its duration times 1000 from startTime, clipped to the
                    // video. For example, start 5000 and duration 4 give end 9000, which is cut to
                    // 8000 when the video lasts 8000.
                    if (captionTemplate == null) {
                        long end = start + (entity.getDuration() * 1000L);
                        long videoDuration = editorEngine.getTimeline().getDuration();
                        if (end > videoDuration) {
                            end = videoDuration;
                        }
                        // A track index above 30 means no room: a limit toast is shown and nothing
                        // is added.
                        float index = editorEngine.getTimeline().getCanAddCaptionOrStickerTrackIndex(start, end - start);
                        if (index > 30.0f) {
                            ScreenUtils.showToast(context, R.string.sticker_count_out_of_limit);
                            return;
                        }
                        captionTemplate = timeline.addCaptionTemplate(entity.getId(), start, end);
                        captionTemplate.setTrackIndex((int) index);
                        newTemplate = true;
                    }
                    if (captionTemplate != null) {
                        // Strategies run in list order on the template using the timeline size.
                        // Only a CaptionListStrategy decides the arrow here, from its caption
                        // count.
                        for (CaptionTemplateStrategy strategy : templateData.getStrategies()) {
                            strategy.applyTemplate(captionTemplate, timeline.getWidth(), timeline.getHeight());
                            if (strategy instanceof CaptionListStrategy) {
                                nextIcon.setVisibility(strategy.getCaptionCount() > 1 ? View.VISIBLE : View.GONE);
                            }
                        }
                        captionTemplate.setVersion(templateData.getVersion());
                        captionTemplate.setTemplateId(entity.getId());
                        // The category is taken from the tab selected at click time.
                        captionTemplate.setTemplateCategoryId(categories.get(tabLayout.getSelectedTabPosition()).getId());

                        // Only a freshly added template is shrunk: when the project's ratio index
                        // is in scaleRatioTypes, the sticker and every caption are scaled to 0.8.
                        if (newTemplate) {
                            BaseSticker sticker = captionTemplate.getSticker();
                            if (sticker != null) {
                                int scaleRatio = VideoUtils.getRatioIndex(editorEngine.getWidth(), editorEngine.getHeight(), false);
                                for (int ratio : scaleRatioTypes) {
                                    if (ratio == scaleRatio) {
                                        sticker.setScale(0.8f);
                                        List<BaseCaption> list = captionTemplate.getCaptionList();
                                        if (list != null && !list.isEmpty()) {
                                            for (BaseCaption caption : list) {
                                                caption.setScaleX(0.8f);
                                                caption.setScaleY(0.8f);
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        // The caption index is clamped into range; for example, index 3 on a
                        // two-caption template becomes 0.
                        int index = captionIndex >= 0 && captionIndex <= captionTemplate.getCaptionList().size() - 1
                                ? captionIndex : 0;
                        // Carried-over text replaces that caption's text and marks it as
                        // user-modified.
                        if (!TextUtils.isEmpty(customText)) {
                            captionTemplate.getCaptionList().get(index).setText(customText);
                            captionTemplate.getCaptionList().get(index).setModifyText(true);
                        }
                        selectCaption(index);

                        // Re-shows the arrow for multi-caption templates, whatever the strategies
                        // set above.
                        if (captionTemplate.getCaptionList().size() > 1) {
                            nextIcon.setVisibility(View.VISIBLE);
                        }
                        // Hands the edited template to the editor control view.
                        editorControlView.setCurrentCaptionTemplate(captionTemplate);
                    }
                }
            });
            fragments.add(fragment);
        }
        // The adapter reads fragments directly, so it must be told after the list is rebuilt.
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
        unavailableLayout.setVisibility(View.GONE);
        pager.setVisibility(View.VISIBLE);
        // When editing an existing template, the pager jumps to its category; the page listener
        // moves the tab there too, and that page then highlights the template.
        if (captionTemplate != null) {
            pager.setCurrentItem(currentPosition, false);
            int currentPagerPosition = tabLayout.getSelectedTabPosition();
            if (currentPagerPosition < fragments.size()) {
                fragments.get(currentPagerPosition).selectTemplate(captionTemplate.getTemplateId());
            }
        }
    }

    /**
     * load_duration is the time from the click to this report, in milliseconds.
     */
    private void reportTemplateClick(String id, long clickTime) {
        StatisticsEvent statisticsEvent = statistics.createEvent("subtitle_template");
        statisticsEvent.putParam("oper_type", "click")
                .putParam("subtitle_template_id", id)
                .putParam("load_result", "success")
                .putParam("is_revise", originalTemplate != null ? "true" : "false")
                .putParam("load_duration", String.valueOf(System.currentTimeMillis() - clickTime));
        int currentPosition = tabLayout.getSelectedTabPosition();
        // The category id is added only when the selected tab has a matching category.
        if (currentPosition < categories.size()) {
            CaptionTemplateCategoryBean category = categories.get(currentPosition);
            if (category != null) {
                statisticsEvent.putParam("subtitle_template_type", String.valueOf(category.getId()));
            }
        }
        statistics.dispatchReport(new BaseStatistic.EventReport(statisticsEvent));
    }

    /**
     * Switches the input box to another caption; an index at or past the list size falls back to
     * caption 0.
     */
    public void selectCaption(int captionIndex) {
        if (captionTemplate != null) {
            this.captionIndex = captionIndex;
            List<BaseCaption> captionList = captionTemplate.getCaptionList();
            if (captionList == null) {
                return;
            }
            BaseCaption captionInfo = captionList.get(captionIndex >= captionList.size() ? 0 : captionIndex);
            // Modified captions are put back as editable text, which also runs afterTextChanged
            // and writes the same text back. Unmodified ones clear the box under suppression and
            // show their text as a hint.
            if (captionInfo.isModifyText()) {
                if (inputEditText != null) {
                    inputEditText.setText(captionInfo.getText());
                    inputEditText.setSelection(captionInfo.getText().length());
                }
            } else {
                if (inputEditText != null) {
                    suppressTextWatcher = true;
                    inputEditText.setText(null);
                    inputEditText.setHint(captionInfo.getText());
                    suppressTextWatcher = false;
                }
            }
            editorControlView.seekTo(editorEngine.getCurrentPosition(), 6, false);
        }
    }

    private void hideKeyboard() {
        // Acts only when the input box has focus; otherwise softInputShowing is left unchanged.
        if (inputEditText != null && inputEditText.hasFocus()) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
                softInputShowing = false;
            }
        }
    }

    public void showKeyboard() {
        // Requests the keyboard when the box lacks focus or the flag says it is hidden. Focus is
        // requested first because showSoftInput targets the focused view.
        if (inputEditText != null && (!inputEditText.hasFocus() || !softInputShowing)) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                inputEditText.requestFocus();
                imm.showSoftInput(inputEditText, 0);
                softInputShowing = true;
            }
        }
    }

    /**
     * Despite the name, this only clears the selection of each page other than the selected tab.
     */
    private void pauseInactiveFragments() {
        for (int index = 0; index < fragments.size(); index++) {
            if (tabLayout.getSelectedTabPosition() != index) {
                CaptionTemplateFragment fragment = fragments.get(index);
                fragment.clearSelection();
            }
        }
    }

    /**
     * Page template ids are only updated while revising; during an add, clicks leave them
     * unchanged.
     */
    private void updateFragmentCaptionIndex(int templateId) {
        if (originalTemplate == null) {
            return;
        }
        for (int index = 0; index < fragments.size(); index++) {
            fragments.get(index).setTemplateId(templateId);
        }
    }

    /**
     * With a template, the text edits the selected caption. Without one, it creates or updates a
     * plain pending caption.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (suppressTextWatcher) {
            return;
        }
        String input = inputEditText.getText().toString();
        if (captionTemplate != null) {
            List<BaseCaption> captionList = captionTemplate.getCaptionList();
            int captionIdx = captionIndex;
            if (captionList != null) {
                // An out-of-range caption index falls back to caption 0.
                if (captionIdx < 0 || captionIdx >= captionList.size()) {
                    captionIdx = 0;
                }
                BaseCaption caption = captionList.get(captionIdx);
                // Emptying the box restores the caption's origin text and shows it as the hint,
                // marking the caption unmodified.
                if (TextUtils.isEmpty(input)) {
                    inputEditText.setHint(caption.getOriginText());
                    caption.setText(caption.getOriginText());
                    caption.setModifyText(false);
                } else {
                    caption.setText(input);
                    caption.setModifyText(true);
                }
                editorControlView.seekTo(editorEngine.getCurrentPosition(), 2, false);
            }
            // Once a template exists, no pending caption is tracked.
            pendingCaption = null;
            return;
        }
        // The first keystroke with no template adds a plain caption at the current time; later
        // keystrokes only change its text.
        if (pendingCaption == null) {
            pendingCaption = editorControlView.addCaptionAtCurrentTime(input, "", false, System.currentTimeMillis(), "",
                    0, "", "", "", 0, "", 0);
        } else {
            pendingCaption.setText(input);
        }
        editorControlView.seekTo(editorEngine.getCurrentPosition(), 2, false);
    }

    /**
     * Revisions return early here because dismissWithUndo saves their undo step. Adding with no
     * template and an empty box returns early because nothing was added.
     */
    public void notifyTemplateChanged() {
        if (originalTemplate != null) {
            return;
        }
        if (captionTemplate == null && TextUtils.isEmpty(inputEditText.getText())) {
            return;
        }
        if (operationSaveHelper != null) {
            operationSaveHelper.save(context.getString(R.string.editor_text_add_caption_undo));
        }
        // Without a template, the undo step is saved but the listener is not called, as when only
        // a plain caption was typed.
        if (changeListener != null && captionTemplate != null) {
            changeListener.onTemplateChanged(captionTemplate);
        }
    }

    private void reportCompleteEvent() {
        // Nothing is reported when no categories ever loaded.
        if (categories == null || categories.isEmpty()) {
            return;
        }
        String id = "";
        String isModifyContent = "";
        // Without a template, both id and is_revise_content are reported as empty strings.
        // Otherwise the flag is true if any caption was edited.
        if (captionTemplate != null) {
            id = String.valueOf(captionTemplate.getTemplateId());
            isModifyContent = "false";
            for (BaseCaption caption : captionTemplate.getCaptionList()) {
                if (caption.isModifyText()) {
                    isModifyContent = "true";
                    break;
                }
            }
        }
        StatisticsEvent statisticsEvent = statistics.createEvent("subtitle_template");
        statisticsEvent.putParam("oper_type", "complete")
                .putParam("subtitle_template_id", id)
                .putParam("is_revise", originalTemplate == null ? "false" : "true")
                .putParam("is_revise_content", isModifyContent);
        // The category id is added only when the selected tab position is within the categories
        // list.
        if (tabLayout.getSelectedTabPosition() < categories.size()) {
            statisticsEvent.putParam("subtitle_template_type", String.valueOf(categories.get(tabLayout.getSelectedTabPosition()).getId()));
        }
        statistics.dispatchReport(new BaseStatistic.EventReport(statisticsEvent));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.caption_template_input_done_button) {
            // Dismissal and its undo check come first, then the change notification, then the
            // report.
            dismissWithUndo();
            notifyTemplateChanged();
            reportCompleteEvent();
        } else if (v.getId() == R.id.caption_template_input_next_icon) {
            if (captionTemplate != null) {
                // Cycles through the captions; with three captions the index goes 0, 1, 2, then
                // back to 0.
                captionIndex += 1;
                if (captionIndex >= captionTemplate.getCaptionList().size()) {
                    captionIndex = 0;
                }
                selectCaption(captionIndex);
            }
        }
    }

    /**
     * Hides the keyboard and dismisses. While revising, it saves one modify undo step if the
     * template id changed, or if both caption lists are non-empty, equal in size and differ in any
     * text at the same position.
     */
    public void dismissWithUndo() {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && inputMethodManager.isActive(inputEditText)) {
            inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
        }
        dismiss();
        if (originalTemplate != null && captionTemplate != null) {
            if (originalTemplate.getTemplateId() != captionTemplate.getTemplateId()) {
                if (operationSaveHelper != null) {
                    operationSaveHelper.save(context.getString(R.string.editor_text_modify_caption_text_undo));
                }
            } else if (!originalTemplate.getCaptionList().isEmpty() && !captionTemplate.getCaptionList().isEmpty()
                    && originalTemplate.getCaptionList().size() == captionTemplate.getCaptionList().size()) {
                for (int i = 0; i < originalTemplate.getCaptionList().size(); i++) {
                    String origin = originalTemplate.getCaptionList().get(i).getText();
                    String current = captionTemplate.getCaptionList().get(i).getText();
                    if (!TextUtils.equals(origin, current)) {
                        if (operationSaveHelper != null) {
                            operationSaveHelper.save(context.getString(R.string.editor_text_modify_caption_text_undo));
                        }
                        break;
                    }
                }
            }
        }
        // The listener learns of the dismissal before the playhead returns to startTime.
        if (changeListener != null) {
            changeListener.onDialogDismissed();
        }
        editorControlView.seekTo(startTime, 6, true);
    }

    public boolean isRevising() {
        return originalTemplate != null;
    }

    /**
     * The keyboard is kept visible and the window is not adjusted; resizing is done by the soft
     * input listener.
     */
    private int getSoftInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
    }

    public interface OnCaptionTemplateChangeListener {
        void onDialogDismissed();

        void onTemplateChanged(BaseCaptionTemplate template);
    }

    /**
     * Serves pages from the fragments list and attaches or detaches them in its own transactions.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        private FragmentManager fragmentManager;

        public ViewPagerAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
            this.fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page is attached in a separate committed transaction, skipped while the activity
            // is finishing or destroyed.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (context instanceof EditorActivity) {
                if (((EditorActivity) context).isFinishing() || ((EditorActivity) context).isDestroyed()) {
                    Debugger.logError(TAG, "instantiateItem, activity is destroyed");
                    return fragment;
                }
            }
            fragmentManager.beginTransaction()
                    .attach(fragment)
                    .commit();
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (context instanceof EditorActivity) {
                if (((EditorActivity) context).isFinishing() || ((EditorActivity) context).isDestroyed()) {
                    Debugger.logError(TAG, "instantiateItem, activity is destroyed");
                    return;
                }
            }
            Fragment fragment = fragments.get(position);
            fragmentManager.beginTransaction()
                    .detach(fragment)
                    .commit();
        }
    }
}
