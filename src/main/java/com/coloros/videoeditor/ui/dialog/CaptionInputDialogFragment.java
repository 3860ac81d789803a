/*
 * Shows a bottom-anchored dialog for typing caption text and picking a caption style, and reports
 * each edit to a caller-supplied callback. showDialog copies a DialogParam into fields and shows
 * the fragment. onViewCreated then binds views, builds the style pager, attaches listeners and
 * loads the caption through updateCaption, which also resets input filters and the selected tab.
 * The text watcher, the style fragment's background listener and notifyCaptionChanged report the
 * current text and style fields through onCaptionCommitted, while the done button sends
 * onCaptionChanged and then dismisses or asks for confirmation. The window height follows the soft
 * keyboard through a layout listener on the activity content view, which dismiss removes.
 */
package com.coloros.videoeditor.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.coloros.common.ui.CustomAlertDialog;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FontSizeAdaptiveHelper;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.background.data.BackgroundData;
import com.coloros.videoeditor.caption.CaptionStyleFragment;
import com.coloros.videoeditor.caption.pojo.CaptionCartoonEntity;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.editor.data.CaptionStyleBean;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.oversea.OverseaMaterialLibraryHelper;
import com.coloros.videoeditor.resource.listener.OnCaptionStyleLoadingListener;
import com.coloros.videoeditor.resource.manager.CaptionStyleManager;
import com.coloros.videoeditor.resource.room.entity.CaptionStyleEntity;
import com.coloros.videoeditor.util.CaptionUtils;
import com.coloros.videoeditor.util.SoftInputStateListenerUtils;
import com.google.android.material.tabs.TabLayout;
import com.pribelio.statistic.impl.CaptionStatistics;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 字幕输入编辑对话框
 */
public class CaptionInputDialogFragment extends DialogFragment implements View.OnClickListener {

    // 标签列表
    private List<String> tabTitles;
    // 标签页面
    private List<Fragment> tabFragments;
    /**
     * Created in setupViewPager and filled by initViewPagerData, so setupViewPager must run first.
     */
    private CaptionFragmentAdapter pagerAdapter;

    /**
     * Text the caption had when the dialog opened; on done it is compared with the typed text to
     * decide whether the confirmation dialog is needed.
     */
    private String originalText;
    /**
     * When true, pressing done with changed, non-empty text opens updateDialog instead of
     * dismissing straight away.
     */
    private boolean needUpdateConfirm;
    /**
     * Built on the first showUpdateConfirm call and reused on later ones.
     */
    private CustomAlertDialog updateDialog;

    /**
     * Set only in showDialog; used for resources, the input method service and the
     * FragmentActivity cast, so showDialog has to be the entry point before any view lifecycle
     * call.
     */
    private Context context;
    private EditText editText;

    /**
     * Maximum length installed as a LengthFilter and used for the remaining-count label; it stays
     * 0 until updateCaption sets it.
     */
    private int textLimit = 0;
    /**
     * "defaultCaptionId" means no preset style: setStyleId maps null or empty ids to it, and
     * selectTab treats any other non-empty value as a preset style.
     */
    private String captionStyleId = "defaultCaptionId";
    private String captionFontName = "";
    private String fontFamily = "";
    private String captionFontId = "-1";
    private String captionColor = "";
    /**
     * Derived from captionType in showDialog: 0 gives "normal", 1 gives "ai", and any other type
     * keeps the previous value.
     */
    private String captionMode = "";
    /**
     * Types 2 and 3 get the newline-stripping AiStrFilter in updateCaption; other types get only
     * the length filter.
     */
    private int captionType;
    private String originalStyleId;

    /**
     * Style code, extra and offsets are stored as given and passed on to the callbacks; of the two
     * offsets, only captionOffsetY is included in the callback arguments.
     */
    private int captionStyleCode = -1;
    private String captionStyleExtra = "";
    private int captionOffsetX;
    private int captionOffsetY;
    /**
     * Read from the primary caption style in selectTab; the value 2 takes the style id from that
     * entry and selects the laciness tab. It is -1 until set.
     */
    private int subtitleType = -1;
    /**
     * -1 means no cartoon; initViewPagerData sets it from the primary caption cartoon, and any
     * other value makes selectTab pick the cartoon tab.
     */
    private int cartoonId = -1;
    /**
     * Set when done is pressed with a callback present; the keyboard-hidden handler then skips
     * restoring the default window height once and clears it again.
     */
    private boolean isTickClicked = false;
    private CharSequence captionText;
    /**
     * Must be non-null when showDialog runs, because setSubType is called on it without a check;
     * it is also handed to the style fragment.
     */
    private CaptionStatistics statistics;

    /**
     * Kinds of tab the dialog can offer; initViewPagerData builds a page only for FONT.
     */
    public enum CaptionSupportFun {
        FONT, STYLE, CARTOON
    }

    /**
     * Refilled from getSupportFuns on every onViewCreated.
     */
    private LinkedList<CaptionSupportFun> supportFuns = new LinkedList<>();
    private int requestedIndex = -1;
    /**
     * Created in initViewPagerData; bindListeners, selectTab(false), reportStatistics and dismiss
     * call it without a null check, so they rely on onViewCreated having run.
     */
    private CaptionStyleFragment styleFragment;
    /**
     * A single watcher instance, so removeTextChangedListener removes the same object that
     * addTextChangedListener registered.
     */
    private EditTextListener textListener;

    /**
     * False means updateCaption removes the watcher while it sets the text and re-adds it
     * afterwards; true means the change is reported. updateCaption resets it to true before
     * returning.
     */
    private boolean isAdd = true;

    private OnInputChangeCallback inputCallback;

    private ImageView doneButton;
    private SuitableSizeG2TextView textCountView;

    /**
     * Length limit from DialogParam; initCaptionContent passes it to updateCaption, which turns it
     * into textLimit.
     */
    private int captionLimit;

    /**
     * Whether the style pager is visible; when it is not, the keyboard closing counts as pressing
     * done.
     */
    private boolean showPage;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private View applyAllLayout;
    private ViewGroup contentView;
    /**
     * Listener returned by SoftInputStateListenerUtils, kept so dismiss can remove it from
     * contentView.
     */
    private ViewTreeObserver.OnGlobalLayoutListener softInputListener;
    private LinearLayout topLayout;
    private RelativeLayout applyAllContainer;
    private TextView applyAllText;
    private View rootView;

    /**
     * 展示字体输入弹框对话框
     *
     * @param param
     * @param callback
     */
    public void showDialog(DialogParam param, CaptionStatistics stat,
                           OnInputChangeCallback callback) {
        // Every field is filled before show(), because show only commits a fragment transaction
        // and the view callbacks that read these fields run afterwards; context must be a
        // FragmentActivity to supply the fragment manager.
        context = param.context;

        captionText = param.captionText;
        this.captionType = param.captionType;
        this.originalStyleId = param.originalStyleId;

        this.captionFontName = param.fontName;
        this.captionFontId = param.fontId;
        this.fontFamily = param.fontFamily;

        this.captionColor = param.captionColor;

        this.captionStyleCode = param.captionStyleCode;
        this.captionStyleExtra = param.captionStyleExtra;
        this.captionOffsetY = param.captionOffsetY;
        this.captionOffsetX = param.captionOffsetX;

        this.captionLimit = param.captionLimit;
        this.statistics = stat;
        inputCallback = callback;

        this.showPage = param.showPage;
        this.originalText = param.originalText;
        this.needUpdateConfirm = param.needUpdateConfirm;

        // Example: captionType 1 sets captionMode to "ai", which is then passed to
        // statistics.setSubType.
        if (captionType == 0) {
            captionMode = "normal";
        } else if (captionType == 1) {
            captionMode = "ai";
        }

        // Created here if missing so that later add and remove calls work on one instance.
        if (textListener == null) {
            textListener = new EditTextListener();
        }
        // Cleared for each new session so a done press from a previous session does not change how
        // keyboard hiding is handled.
        isTickClicked = false;
        statistics.setSubType(captionMode);
        statistics.setEditType(param.statisticsId);
        show(((FragmentActivity) context).getSupportFragmentManager(), "caption");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog style has to be set in onCreate, before the framework builds the Dialog.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomAddCaptionDialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout size is not used; the window size is set
        // in setWindowHeight instead.
        rootView = View.inflate(getContext(), R.layout.editor_caption_style_input_layout,
                null);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cleared first so that recreating the view does not append a second copy of the list.
        supportFuns.clear();
        // 实际初始化标签列表
        supportFuns.addAll(getSupportFuns());
        // The order matters: views are bound before the pager is set up, the adapter exists before
        // initViewPagerData fills it, styleFragment exists before bindListeners uses it, and
        // initCaptionContent runs last because updateCaption needs editText, the tabs and
        // applyAllLayout.
        bindViews();
        setupViewPager();
        initViewPagerData();
        bindListeners();
        initCaptionContent();
    }

    private void bindViews() {
        doneButton = rootView.findViewById(R.id.input_done_button);
        editText = rootView.findViewById(R.id.input_edit_text);
        textCountView = rootView.findViewById(R.id.caption_text_count_view);
        tabLayout = rootView.findViewById(R.id.caption_style_tab_layout);
        viewPager = rootView.findViewById(R.id.caption_view_pager);
        applyAllLayout = rootView.findViewById(R.id.style_apply_all_layout);
        topLayout = rootView.findViewById(R.id.top_layout);
        applyAllContainer = rootView.findViewById(R.id.rl_apply_all);
        applyAllText = rootView.findViewById(R.id.tv_apply_to_all);
        FontSizeAdaptiveHelper.applyAutoSize(applyAllText, 12, 8, 3, 0, 0);
        // Runs now because setPageVisible returns early while viewPager is still null.
        setPageVisible(showPage);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog window exists at this point, so it starts at the fixed caption layout height;
        // the soft-input listener resizes it later.
        int monitorHeight = getResources().getDimensionPixelOffset(R.dimen.editor_caption_layout_height);
        setWindowHeight(monitorHeight);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume with isCreating true, which reselects the tab but skips pushing
        // the style into styleFragment.
        selectTab(true);
    }

    public void setRequestedIndex(int index) {
        requestedIndex = index;
    }

    /**
     * 设置弹框窗口高度
     *
     * @param monitorHeight
     */
    private void setWindowHeight(int monitorHeight) {
        // Called both with the fixed layout height and with keyboard height plus top bar height;
        // each call re-installs the key listener and window attributes.
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Back is handled on key-up by clicking done, so the text is committed the same way as
            // a tap on done; consuming the up event keeps the dialog from being cancelled
            // directly.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            if (doneButton != null) {
                                doneButton.performClick();
                            }
                            return true;
                        }
                    }
                    return false;
                }
            });
            // Touches outside the dialog do not cancel it, so done or back is the only way out.
            dialog.setCanceledOnTouchOutside(false);
            Window window = dialog.getWindow();
            if (window != null) {
                // FLAG_NOT_TOUCH_MODAL lets touches outside this window reach the windows behind
                // it, so the screen behind the dialog stays usable.
                window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                window.setBackgroundDrawable(new ColorDrawable(0));
                window.setWindowAnimations(R.style.AnimationColorSupportDropDownUp);
                // The keyboard mode is forced only when the input is empty; with existing text the
                // window keeps its current soft input mode.
                if (editText != null && TextUtil.isEmpty(editText.getText().toString())) {
                    window.setSoftInputMode(getSoftInputMode());
                }
                WindowManager.LayoutParams attributes = window.getAttributes();
                // No dimming, full width, the given height, anchored to the bottom of the screen.
                attributes.dimAmount = 0f;
                attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                attributes.height = monitorHeight;
                attributes.gravity = Gravity.BOTTOM;
                window.setAttributes(attributes);
            }
        }
    }

    private void setupViewPager() {
        // The child fragment manager makes the style pages belong to this dialog rather than to
        // the activity.
        pagerAdapter = new CaptionFragmentAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * 设置tab栏是否展示
     *
     * @param visible
     */
    public void setPageVisible(boolean visible) {
        // Returns early before bindViews has run.
        if (viewPager == null) {
            return;
        }
        if (visible) {
            viewPager.setVisibility(View.VISIBLE);
        } else {
            viewPager.setVisibility(View.GONE);

            // When the pager is hidden, the keyboard is shown after 400 ms unless the activity
            // window's soft input mode is exactly SOFT_INPUT_STATE_VISIBLE; a mode that combines
            // other flags does not count as a match.
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (context == null) {
                        return;
                    }
                    InputMethodManager inputMethodManager = (InputMethodManager) context.
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    int state = WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
                    boolean running = false;
                    FragmentActivity parentActivity = getActivity();
                    if (parentActivity != null && !parentActivity.isFinishing()) {
                        Window window = parentActivity.getWindow();
                        if (window != null) {
                            int softInputMode = window.getAttributes().softInputMode;
                            if (softInputMode == state) {
                                running = true;
                            }
                        }
                    }

                    if (editText != null && inputMethodManager != null && !running) {
                        inputMethodManager.showSoftInput(editText, 0);
                    }
                }
            }, 400);
        }
    }

    /**
     * 根据样式类型选中对应的标签
     */
    private void selectTab(boolean isCreating) {

        // A primary caption style from the helper overrides the current ids once; the helper's
        // reset is called after the entry has been read.
        CaptionStyleBean data = OverseaMaterialLibraryHelper.getInstance().getPrimaryCaptionStyle();
        if (data != null) {
            CaptionStyleEntity entity = data.getEntity();
            if (entity != null) {
                subtitleType = entity.getSubtitleType();
                // Subtitle type 2 takes the preset style id from the entity; any other type takes
                // the entity id as the font id.
                if (subtitleType == Integer.parseInt("2")) {
                    captionStyleId = data.getEntity().getSubtitleId();
                } else {
                    captionFontId = String.valueOf(entity.getId());
                }
                Debugger.logDebug(CaptionInputDialogFragment.class.getSimpleName(), "selectTab mSubtitleType:" + subtitleType);
            }
            OverseaMaterialLibraryHelper.getInstance().reset();
        }


        // Priority is cartoon, then preset style (a non-default style id or subtitle type 2), then
        // font style. Example: style id "defaultCaptionId", subtitleType -1 and cartoonId -1
        // select the font style tab. A title with no matching tab leaves the selection unchanged.
        if (cartoonId != -1) {
            String tabTitle = getResources().getString(R.string.editor_cartoon);
            selectTabByTitle(tabTitle);
        } else if ((!TextUtil.isEmpty(captionStyleId) && !captionStyleId.equals("defaultCaptionId")) || subtitleType == Integer.parseInt("2")) {
            String tabTitle = getResources().getString(R.string.editor_caption_text_font_laciness);
            selectTabByTitle(tabTitle);
        } else {
            String tabTitle = getResources().getString(R.string.editor_caption_text_font_style);
            selectTabByTitle(tabTitle);
        }

        // Outside creation, the current font id and color are pushed into the style fragment so it
        // matches the caption just loaded.
        if (!isCreating) {
            styleFragment.applyStyle(captionFontId, captionColor);
        }
    }

    /**
     * Matches tabs by their visible text and selects the first match; with no match nothing
     * changes.
     */
    private void selectTabByTitle(String tabTitle) {
        int count = tabLayout.getTabCount();
        for (int i = 0; i < count; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                CharSequence title = tab.getText();
                if (title != null && title.toString().equals(tabTitle)) {
                    tabLayout.selectTab(tab);
                    break;
                }
            }
        }
    }

    private void initViewPagerData() {
        Debugger.logDebug(CaptionInputDialogFragment.class.getSimpleName(), "initViewPagerData,mSupportConfig:" +
                supportFuns.toString());

        // New lists on every call, which setItems then hands to the adapter.
        tabTitles = new ArrayList<>();
        tabFragments = new ArrayList<>();
        String tabTitle;

        // The style fragment is created with the current font and color before the tab loop, so it
        // exists even if the loop adds nothing.
        styleFragment = CaptionStyleFragment.newInstance(captionFontId, captionColor);
        // A pending primary cartoon sets cartoonId, and the helper's reset is called after it has
        // been read.
        CaptionCartoonEntity captionCartoonEntity = OverseaMaterialLibraryHelper.getInstance().getPrimaryCaptionCartoon();
        if (captionCartoonEntity != null) {
            cartoonId = captionCartoonEntity.getCartoonId();
            OverseaMaterialLibraryHelper.getInstance().reset();
        }

        // Only FONT entries add a page; STYLE and CARTOON entries add none. A null context breaks
        // out of the loop and leaves the pager without pages.
        for (int i = 0; i < supportFuns.size(); i++) {
            // 判断标签
            if (supportFuns.get(i).equals(CaptionSupportFun.FONT)) {
                if (context == null) {
                    break;
                }
                tabTitle = context.getResources().getString(R.string.editor_caption_text_font_style);
                tabTitles.add(tabTitle);
                tabFragments.add(styleFragment);
            }
        }

        pagerAdapter.setItems(tabTitles, tabFragments);
        // With fewer than two pages, the tab strip and its divider line are hidden; with the list
        // from getSupportFuns that means one page, so they are always hidden.
        if (tabFragments.size() < 2) {
            tabLayout.setVisibility(View.GONE);
            View editorStyleInputLine = rootView.findViewById(R.id.input_line);
            if (editorStyleInputLine != null) {
                editorStyleInputLine.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Time at which the caption content was loaded into the dialog; reportStatistics reads it.
     */
    private long mRecordOpenDialogTime = 0;

    /**
     * Requests focus for the input, then loads the stored fields with isAdd true, so the loaded
     * caption is also reported to the callback.
     */
    private void initCaptionContent() {
        mRecordOpenDialogTime = System.currentTimeMillis();
        if (editText != null) {
            editText.requestFocus();
        }
        updateCaption(captionText, originalText, captionType, originalStyleId, captionLimit, captionFontName, captionFontId, captionColor, captionStyleCode, captionStyleExtra, captionOffsetX, captionOffsetY, true, showPage);
    }

    public void updateCaption(CharSequence charSequence, String originText, int captionType, String originCaptionStyleId,
                              int limitLength, String captionFontName, String captionFontId, String captionColor,
                              int captionStyleCode, String captionStyleExtra, int captionOffsetX, int captionOffsetY,
                              boolean isAdd, boolean showPage) {
        Debugger.logDebug(CaptionInputDialogFragment.class.getSimpleName(), "charSequence: " + charSequence + "\n" +
                "captionType: " + captionType + "\n" +
                "originCaptionStyleId: " + originCaptionStyleId + "\n" +
                "limitLength: " + limitLength + "\n" +
                "captionFontName: " + captionFontName + "\n" +
                "captionFontId: " + captionFontId + "\n" +
                "captionColor: " + captionColor + "\n" +
                "isAdd: " + this.isAdd + "\n" +
                "mIsShowPage" + this.showPage + "\n");
        // Font, color, style id and style parameters are stored before the text is set, so both
        // the watcher and notifyCaptionChanged report the new values.
        setCaptionFontId(captionFontId);
        setCaptionFontName(captionFontName);
        setCaptionColor(captionColor);

        setStyleId(originCaptionStyleId);
        setCaptionStyleParams(captionStyleCode, captionStyleExtra, captionOffsetX, captionOffsetY);
        this.isAdd = isAdd;
        this.showPage = showPage;
        originalText = originText;
        // For an existing caption the watcher is detached while the text is set, so loading it
        // does not fire onCaptionCommitted. For a new caption the watcher stays attached and
        // notifyCaptionChanged reports as well.
        if (!this.isAdd) {
            removeTextWatcher();
        }
        setInputText(charSequence);
        if (!this.isAdd) {
            addTextWatcher();
        } else {
            notifyCaptionChanged(false);
        }
        // Reset so that the next call defaults to reporting unless the caller passes false again.
        this.isAdd = true;
        // Both branches use limitLength; types 2 and 3 also strip newlines. The filters are
        // installed after setInputText, so the text just set passes through the earlier filters,
        // not through this limit.
        if (captionType != 2 && captionType != 3) {
            textLimit = limitLength;
            if (editText != null) {
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(textLimit)});
            }

        } else {
            textLimit = limitLength;
            if (editText != null) {
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(textLimit), new AiStrFilter()});
            }
        }
        // Applies pager visibility, then reselects the tab and pushes the style into the fragment
        // through selectTab(false).
        setPageVisible(this.showPage);
        selectTab(false);

        // Null, empty or whitespace-only text calls setApplyAllEnabled(true), which makes the
        // apply-all row unclickable and dims it; any visible text makes it clickable at full
        // opacity.
        if (applyAllLayout != null) {
            if (TextUtil.isEmpty(charSequence)) {
                setApplyAllEnabled(true);
            } else {
                if (TextUtil.isEmpty(charSequence.toString().trim())) {
                    setApplyAllEnabled(true);
                } else {
                    setApplyAllEnabled(false);

                }
            }
        }

    }

    private void bindListeners() {
        doneButton.setOnClickListener(this);
        applyAllLayout.setOnClickListener(this);

        Activity topActivity = getActivity();

        // The keyboard listener is only attached when the host is an EditorActivity; otherwise
        // contentView and softInputListener stay null.
        if (topActivity instanceof EditorActivity) {
            contentView = (ViewGroup) topActivity.getWindow().getDecorView()
                    .findViewById(android.R.id.content);
            softInputListener = SoftInputStateListenerUtils.getInstance().addSoftStateListener(contentView,
                    new SoftInputStateListenerUtils.OnGetSoftStateListener() {
                        @Override
                        public void onSoftStateChanged(boolean isShowState, int splitHeight) {
                            Debugger.logDebug(CaptionInputDialogFragment.class.getSimpleName(), "onShowChange, soft isShow :" + isShowState + "  mIsTickClick:" + isTickClicked);
                            // Keyboard shown: the window height becomes keyboard height plus top
                            // bar height, for example 800 + 120 = 920 px, so the input bar sits
                            // just above the keyboard.
                            if (isShowState) {
                                // 软键盘起来时的处理

                                int topLayoutHeight = topLayout.getHeight();
                                Debugger.logDebug(CaptionInputDialogFragment.class.getSimpleName(), "onShowChange, softInput height:" + splitHeight + ",topLayoutHeight:" + topLayoutHeight);
                                setWindowHeight(splitHeight + topLayoutHeight);
                            } else {
                                // Keyboard hidden: without the pager this counts as done, and that
                                // click sets isTickClicked when a callback is present. If done was
                                // not pressed, the default height is restored, but only while the
                                // fragment is attached, because getResources needs that; otherwise
                                // the flag is cleared.
                                if (!showPage) {
                                    doneButton.performClick();
                                }
                                if (!isTickClicked) {
                                    if (!isAdded()) {
                                        return;
                                    }
                                    int monitorHeight = getResources().getDimensionPixelOffset(R.dimen.editor_caption_layout_height);
                                    setWindowHeight(monitorHeight);
                                } else {
                                    isTickClicked = false;
                                }

                            }
                        }
                    });
        }

        // Any tab change, including one made by selectTabByTitle, calls toggleSoftInput with false
        // for the input.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Debugger.logDebug(CaptionInputDialogFragment.class.getSimpleName(), "onTabSelected");
                if (editText != null) {
                    CaptionUtils.toggleSoftInput(context, editText, false);
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        // The watcher is attached once here; updateCaption only detaches and re-attaches it around
        // setting an existing caption.
        addTextWatcher();

        // A background change stores the thumbnail path as the caption color and reports the
        // caption right away.
        styleFragment.setListeners(statistics, new CaptionStyleFragment.OnStyleStateListener() {
            @Override
            public void onBackgroundChanged(BackgroundData data, int position) {
                setCaptionColor(data.getThumbnailPath());
                notifyCaptionChanged(false);
            }
        });
    }

    /**
     * Creates the shared watcher if needed so that add and remove always use the same object.
     */
    private void addTextWatcher() {
        if (textListener == null) {
            textListener = new EditTextListener();
        }
        if (editText != null) {
            editText.addTextChangedListener(textListener);
        }
    }

    private void removeTextWatcher() {
        if (textListener == null) {
            textListener = new EditTextListener();
        }
        if (editText != null) {
            editText.removeTextChangedListener(textListener);
        }
    }

    /**
     * On every text change, refreshes the remaining-character label and reports the text with the
     * current style through onCaptionCommitted.
     */
    class EditTextListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String strAdd;
            if (editText != null) {
                strAdd = editText.getText().toString();
            } else {
                strAdd = null;
            }
            if (textCountView != null) {
                // Remaining count is the limit minus the current length, e.g. a limit of 20 with 7
                // characters shows 13.
                int remainWords = textLimit - s.length();
                textCountView.setText(textCountView.getResources().getString(R.string.editor_text_caption_tip_remain_words, remainWords));
            }

            if (inputCallback != null) {
                // Empty text is reported as a run of spaces rather than an empty string and sets
                // the apply-all row to its dimmed, unclickable state; non-empty text makes the row
                // clickable.
                if (TextUtils.isEmpty(strAdd)) {
                    inputCallback.onCaptionCommitted("        ", captionStyleId,
                            captionFontName, captionFontId, fontFamily, captionColor, captionStyleCode, captionStyleExtra, captionOffsetY, false);
                    setApplyAllEnabled(true);

                } else {
                    inputCallback.onCaptionCommitted(strAdd, captionStyleId,
                            captionFontName, captionFontId, fontFamily, captionColor, captionStyleCode, captionStyleExtra, captionOffsetY, false);


                    setApplyAllEnabled(false);
                }
            }

        }
    }

    /**
     * Returns a new list with FONT, STYLE and CARTOON on each call.
     */
    public LinkedList<CaptionSupportFun> getSupportFuns() {
        LinkedList<CaptionSupportFun> supportFuns = new LinkedList<>();

        supportFuns.add(CaptionSupportFun.FONT);
        supportFuns.add(CaptionSupportFun.STYLE);
        supportFuns.add(CaptionSupportFun.CARTOON);
        return supportFuns;
    }

    /**
     * Any context that is not an EditorActivity, including null, counts as destroyed, so the
     * adapter then skips its show and hide transactions.
     */
    private boolean isActivityDestroyed() {

        if (context instanceof EditorActivity) {

            Activity activity = (Activity) context;
            return activity.isDestroyed();
        }

        return true;

    }

    /**
     * Same rule as isActivityDestroyed: a context that is not an EditorActivity counts as
     * finishing.
     */
    private boolean isActivityFinishing() {

        if (context instanceof EditorActivity) {
            Activity activity = (Activity) context;
            return activity.isFinishing();
        }

        return true;
    }

    /**
     * Pager adapter over two parallel lists; titles must be at least as long as fragments, because
     * getPageTitle indexes titles by the same position.
     */
    public class CaptionFragmentAdapter extends FragmentPagerAdapter {
        private List<String> titles;
        private List<Fragment> fragments;
        private FragmentManager fragmentManager;

        private CaptionFragmentAdapter(FragmentManager fm) {
            // 只让当前页面的Fragment进入RESUMED状态
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            fragmentManager = fm;
        }

        /**
         * 设置数据项
         *
         * @param titles    标签列表
         * @param fragments 标签页面
         */
        public void setItems(List<String> titles, List<Fragment> fragments) {
            // Keeps the given list references and refreshes the pager.
            this.titles = titles;
            this.fragments = fragments;
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // Returns 0 until setItems has been called.
            if (fragments == null) {
                return 0;
            }
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After the base class adds or reuses the fragment, it is shown explicitly, because
            // destroyItem only hides pages; the transaction is skipped while the host is finishing
            // or destroyed.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (isActivityFinishing()) {
                Debugger.logError(CaptionInputDialogFragment.class.getSimpleName(), "instantiateItem, activity isFinishing");
                return fragment;
            }
            if (isActivityDestroyed()) {
                Debugger.logError(CaptionInputDialogFragment.class.getSimpleName(), "instantiateItem, activity isDestroyed");
                return fragment;
            }
            fragmentManager.beginTransaction().show(fragment).commit();
            return fragment;
        }

        /**
         * Does not call the base implementation, so a page that leaves the pager stays added and
         * is only hidden; nothing happens while the host is finishing or destroyed.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (isActivityFinishing()) {
                Debugger.logError(CaptionInputDialogFragment.class.getSimpleName(), "destroyItem, activity isFinishing");
                return;
            }

            if (isActivityDestroyed()) {
                Debugger.logError(CaptionInputDialogFragment.class.getSimpleName(), "destroyItem, activity isDestroyed");
                return;
            }
            Fragment fragment = fragments.get(position);
            fragmentManager.beginTransaction().hide(fragment).commit();
        }

    }

    @Override
    public void onClick(View v) {
        Debugger.logDebug(CaptionInputDialogFragment.class.getSimpleName(), "setCaptionStyleId: onClick: " + "\n"
                + "mCaptionStyleId: " + captionStyleId + "\n"
                + "mCaptionFontName: " + captionFontName + "\n"
                + "mCaptionFontId: " + captionFontId + "\n"
                + "mCaptionTextColor: " + captionColor);
        if (v.getId() == R.id.input_done_button) {
            // Repeated fast taps are ignored, so one press reports only once.
            if (ClickUtil.isFastClick()) {
                return;
            }
            String strAdd;
            if (editText != null) {
                strAdd = editText.getText().toString();
            } else {
                // A missing input is reported as an empty string.
                strAdd = "";
            }
            if (inputCallback != null) {
                // The flag is set before the callback so that the keyboard-hidden handler does not
                // restore the default height after done.
                isTickClicked = true;
                inputCallback.onCaptionChanged(strAdd, captionStyleId,
                        captionFontName, captionFontId, fontFamily, captionColor, captionStyleCode, captionStyleExtra, captionOffsetY);
            }

            reportStatistics("5");

            // A change counts only when originalText is non-null and differs. Example: original
            // "Hello", typed "Hello!" with needUpdateConfirm true opens the confirmation; typed ""
            // dismisses straight away.
            boolean isChange = false;
            if (originalText != null) {
                isChange = !originalText.equals(strAdd);
            }
            if (needUpdateConfirm && isChange && !TextUtil.isEmpty(strAdd)) {
                showUpdateConfirm();
            } else {
                dismiss();
            }

        }
    }

    /**
     * Reads the selected tab title, the style fragment's selected style and background and, for
     * action "5", the typed text, the requested index and the open time.
     */
    private void reportStatistics(String action) {

        int selectedPosition = tabLayout.getSelectedTabPosition();
        TabLayout.Tab tab = tabLayout.getTabAt(selectedPosition);
        if (tab != null) {
            CharSequence charSequence = tab.getText();
            if (!TextUtil.isEmpty(charSequence)) {
                charSequence.equals(getResources().getString(R.string.editor_caption_text_font_laciness));
            }
        }

        styleFragment.getSelectedStyle();
        styleFragment.getBackgroundData();
        if ("5".equals(action) && !TextUtil.isEmpty(originalText)) {
            String strAdd;
            if (editText != null) {
                strAdd = editText.getText().toString();
            } else {
                strAdd = "";
            }
            if (originalText != null) {
                originalText.equals(strAdd);
            }
            int index = requestedIndex;
        }

        if (action.equals("5")) {
            System.currentTimeMillis();
            long openTime = mRecordOpenDialogTime;
        }

    }

    @Override
    public void dismiss() {
        // The base dismiss runs first, then the cleanup: the loading listener is cleared, focus is
        // dropped, style downloads are cancelled, the keyboard listener is removed and the
        // keyboard is hidden if it is active for this input.
        super.dismiss();
        CaptionStyleManager.getInstance().setLoadingListener((OnCaptionStyleLoadingListener) null);
        if (editText != null) {
            editText.clearFocus();
        }

        styleFragment.cancelDownloads();
        SoftInputStateListenerUtils.getInstance().removeGlobalLayoutListener(contentView, softInputListener);
        // Uses context without a null check, so dismiss relies on showDialog having set it.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (editText != null && imm != null) {
            if (imm.isActive(editText)) {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        }

    }

    /**
     * Input filter that lets text through unchanged unless it contains a newline.
     */
    private static class AiStrFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Returns null to accept the text as typed when there is no newline; otherwise it
            // returns the inserted text with every '\n' removed, e.g. pasted "ab\ncd" becomes
            // "abcd" and loses any spans.
            String originalStr = source.subSequence(start, end).toString();
            if (originalStr.indexOf('\n') < 0) {
                return null;
            }
            return originalStr.replace("\n", "");
        }

    }

    /**
     * Plain holder for the values showDialog copies into the fragment; statisticsId is passed to
     * setEditType.
     */
    public static class DialogParam {
        public Context context;
        public CharSequence captionText;
        public int captionType;
        public String originalText;
        public String originalStyleId;
        public String fontName;
        public String fontId;
        public String fontFamily;
        public String captionColor;
        public int captionStyleCode;
        public String captionStyleExtra;
        public int captionOffsetY;
        public int captionOffsetX;
        public int captionLimit;
        public boolean showPage;
        public boolean needUpdateConfirm;
        public String statisticsId;

        public DialogParam(Context context) {
            this.context = context;
        }

    }

    /**
     * 字幕内容改变时的回调
     */
    public interface OnInputChangeCallback {
        /**
         * Called on every text or style change while editing; every call in this class passes
         * false for changeTabFlag.
         */
        void onCaptionCommitted(CharSequence text, String captionStyleId,
                                String captionFontName, String fontId, String fontFamily, String captionColor, int captionStyleCode,
                                String captionStyleExtra, int captionOffsetY, boolean changeTabFlag);

        /**
         * Called once when done is pressed, with the final text and style.
         */
        void onCaptionChanged(CharSequence text, String captionStyleId,
                              String captionFontName, String fontId, String fontFamily, String captionColor, int captionStyleCode,
                              String captionStyleExtra, int captionOffsetY);

        /**
         * Called from the neutral button of the update confirmation dialog.
         */
        void onUpdateAudio();
    }

    /**
     * @param captionStyleId 使用预设样式时的id
     */
    private void setStyleId(String captionStyleId) {
        Debugger.logDebug(CaptionInputDialogFragment.class.getSimpleName(), "setCaptionStyleId: install caption style success: " + captionStyleId);

        // Null or empty ids fall back to "defaultCaptionId", which selectTab treats as having no
        // preset style.
        this.captionStyleId = TextUtils.isEmpty(captionStyleId) ? "defaultCaptionId" : captionStyleId;
    }

    /**
     * 设置文字显示控制参数
     *
     * @param captionStyleCode
     * @param captionStyleExtra
     * @param captionOffsetX
     * @param captionOffsetY
     */


    private void setCaptionStyleParams(int captionStyleCode, String captionStyleExtra, int captionOffsetX, int captionOffsetY) {
        // Copies all four values as given, with no checks.
        this.captionStyleCode = captionStyleCode;
        this.captionStyleExtra = captionStyleExtra;
        this.captionOffsetX = captionOffsetX;
        this.captionOffsetY = captionOffsetY;
    }

    /**
     * 设置字幕字体名称
     *
     * @param fontName
     */
    public void setCaptionFontName(String fontName) {
        this.captionFontName = fontName;
    }

    /**
     * 设置字体Id
     *
     * @param captionFontId
     */
    public void setCaptionFontId(String captionFontId) {
        this.captionFontId = captionFontId;
    }

    /**
     * 设置颜色
     *
     * @param captionColor
     */
    public void setCaptionColor(String captionColor) {
        // Also receives the background thumbnail path from the style fragment.
        this.captionColor = captionColor;
    }

    /**
     * 通知字幕已改变
     *
     * @param changeTab
     */
    private void notifyCaptionChanged(boolean changeTab) {
        // Reports like the text watcher but leaves the counter and the apply-all row unchanged;
        // empty text is sent as spaces with changeTab false, whatever argument is passed.
        if (inputCallback != null) {
            String strAdd;
            if (editText != null) {
                strAdd = editText.getText().toString();
            } else {
                strAdd = null;
            }
            if (TextUtils.isEmpty(strAdd)) {
                inputCallback.onCaptionCommitted("        ", captionStyleId,
                        captionFontName, captionFontId, fontFamily, captionColor, captionStyleCode, captionStyleExtra, captionOffsetY, false);
            } else {
                inputCallback.onCaptionCommitted(strAdd, captionStyleId,
                        captionFontName, captionFontId, fontFamily, captionColor, captionStyleCode, captionStyleExtra, captionOffsetY, changeTab);
            }

        }
    }

    private void setInputText(CharSequence charSequence) {
        // Null or whitespace-only text is replaced by "", so whitespace never reaches the input.
        if (charSequence == null || TextUtils.isEmpty(charSequence.toString().trim())) {
            charSequence = "";
        }
        try {
            if (editText != null) {
                editText.setText(charSequence);
                // Moves the caret to the end; any exception from setting the text or selection is
                // logged and not rethrown.
                editText.setSelection(editText.getText().length());
            }
        } catch (Exception e) {
            Debugger.logError(CaptionInputDialogFragment.class.getSimpleName(), "setText, text = " + charSequence + ", error:" + e);
        }
    }

    public void showSoftInput() {
        // Does nothing unless the dialog is showing; after 400 ms it requests focus and shows the
        // keyboard, but only if the input method is not already active for this field.
        if (editText != null && isDialogShowing()) {
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager inputMethodManager = (InputMethodManager) context.
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (editText != null && inputMethodManager != null) {
                        if (!inputMethodManager.isActive(editText)) {
                            editText.requestFocus();
                            inputMethodManager.showSoftInput(editText, 0);
                        }

                    }
                }
            }, 400);
        }
    }

    public void hideSoftInput() {
        // Only clears focus and makes no call to the input method manager.
        if (editText != null && isDialogShowing()) {
            editText.clearFocus();
        }
    }

    public boolean isDialogShowing() {
        if (getDialog() != null) {
            return getDialog().isShowing();
        }
        return false;
    }

    private void showUpdateConfirm() {
        // Built once. Neutral closes the prompt and asks the callback to update the audio,
        // positive dismisses this input dialog, and negative only closes the prompt.
        if (updateDialog == null) {
            updateDialog = CustomAlertDialog.createDeleteDialog(context, 5);
            updateDialog.setMessage(this.getString(R.string.editor_text_read_text_update))
                    .setNeutralButton(R.string.editor_text_read_update_audio, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            updateDialog.dismiss();
                            if (inputCallback != null) {
                                inputCallback.onUpdateAudio();
                            }
                        }
                    })
                    .setPositiveButton(R.string.editor_text_read_withhold_update, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismiss();
                        }
                    })
                    .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            updateDialog.dismiss();
                        }
                    });

        }
        updateDialog.show();
        // The button colors are applied again after every show.
        updateDialog.setPositiveTextColor(getResources().getColor(R.color.white));
        updateDialog.setNeutralTextColor(getResources().getColor(R.color.white));
    }

    private void setApplyAllEnabled(boolean enabled) {
        // The meaning is inverted: true makes the row unclickable and dims it to 0.3 alpha; false
        // makes it clickable at full opacity.
        applyAllLayout.setClickable(!enabled);
        if (enabled) {
            applyAllContainer.setAlpha(0.3f);
        } else {
            applyAllContainer.setAlpha(1f);
        }
    }

    public int getSoftInputMode() {
        // Adjust-nothing combined with always-visible keyboard; setWindowHeight applies it only
        // when the input is empty.
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;

    }

}
