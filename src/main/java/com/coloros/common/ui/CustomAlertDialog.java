/*
 * Builds a dialog whose window size, layout resource and view wiring are all chosen by an integer
 * type code fixed at construction, mostly through the static factory methods. Callers first store
 * titles, messages, button texts and listeners through the setters, then call show(). The first
 * show runs onCreate, where setupLayout sizes the window, inflates the layout for the type and
 * calls one init method that copies those stored fields into the found views. Every clickable view
 * is routed to the single onClick, which dispatches by view id to the stored listener and
 * dismisses when auto-dismiss is on. Only a few setters also update views that already exist, so
 * most configuration must happen before show().
 */
package com.coloros.common.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.coloros.common.FolderConstants;
import com.coloros.common.R;
import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FontSizeAdaptiveHelper;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.TextureVideoViewOutlineProvider;
import com.heytap.nearx.uikit.widget.progress.NearHorizontalProgressBar;

/**
 * Acts as the click listener for every button in every layout, so one dispatcher, onClick, serves
 * all types and tells them apart by view id.
 */
public class CustomAlertDialog extends AlertDialog implements View.OnClickListener{
    public static final String TAG = "CustomAlertDialog";
    /**
     * Passed as the "which" argument to the DialogInterface listeners; the values match the
     * platform's BUTTON_NEUTRAL, BUTTON_NEGATIVE and BUTTON_POSITIVE constants.
     */
    protected static final int BUTTON_NEUTRAL = -3;
    protected static final int BUTTON_LEFT = -2;
    protected static final int BUTTON_RIGHT = -1;

    /**
     * Text fields are held here before any view exists and copied into views by the init methods
     * during onCreate.
     */
    private String mTitle;
    /**
     * Added into the R.id.custom container, but only by initTwoButtonViews and initPolicyViews.
     */
    private View mCustomView;
    private String mMessage;
    //文本颜色
    private Integer mTextColor = null;

    /**
     * In most layouts a null positive text hides the positive button; initTwoButtonViews instead
     * falls back to the default OK string.
     */
    private String mPositiveText;
    private String mNegativeText;
    private String mNeutralText;
    private String mTopText;
    /**
     * View references stay null until onCreate finds them, so every live update through a setter
     * checks for null first.
     */
    private Button mNeutralButton;
    private Button mNegativeButton;
    private Button mPositiveButton;
    private Button mTopButton;
    private DialogInterface.OnClickListener mNeutralListener;
    private DialogInterface.OnClickListener mPositiveListener;
    private DialogInterface.OnClickListener mNegativeListener;
    private DialogInterface.OnClickListener mTopListener;
    /**
     * Kept here instead of in the base class; it is called for the cancel-load and close views,
     * and initProgressViews uses its presence to decide whether a cancel button appears.
     */
    private DialogInterface.OnCancelListener mCancelListener;
    private Button mCancelLoadButton;
    private Button mResetButton;
    /**
     * Receives the edit text when the rename dialog's reset button is pressed.
     */
    private OnResetClickListener mResetListener;
    private SuitableSizeG2TextView mExitSoloopView;
    private SuitableSizeG2TextView mAgreeAgreementView;
    private SuitableSizeG2TextView mExitTipTitleView;

    private ViewGroup mVisibleRootLayout;
    private View mTopPanel;
    private ViewGroup mContentPanel;
    private FrameLayout mCustomPanel;
    private FrameLayout mCustomContainer;
    private TextView mMessageView;
    private SuitableSizeG2TextView mTitleView;
    private ImageView mIconView;
    private EditText mRenameEdit;
    /**
     * Handed to addCustomView at the end of setupLayout and cleared in dismiss().
     */
    private View mCustomLayout;
    /**
     * Chooses the window setup and layout in setupLayout; onClick, applyWindowAnimation and
     * several init methods also branch on it.
     */
    private int mDialogType;
    /**
     * Shown over the bottom dialog's message only once the message reaches two or more lines.
     */
    private View mMsgGradientCoverView;

    private NearHorizontalProgressBar mProgressBar;
    /**
     * Remembers setProgressVisible calls made before the progress bar exists, so
     * initHorizontalProgressViews can apply them.
     */
    private boolean progressVisible = true;
    private SuitableSizeG2TextView mCloseView;
    /**
     * When true, each button branch in onClick that has a dismiss step closes the dialog after
     * calling its listener.
     */
    private boolean mAutoDismiss = true;

    private View mScrollView;
    /**
     * Encoded image data decoded into the install layout's icon; null leaves the icon as the
     * layout defines it.
     */
    private byte[] mImageBytes;

    private View mClearIcon;
    /**
     * Denominator of the rename counter; at the default of 0 the counter reads e.g. "4/00".
     */
    private int mMaxLength = 0;
    /**
     * Initial text for the rename field, applied last in initRenameViews.
     */
    private String mEditContent;


    /**
     * Only stores the type; no views exist until onCreate.
     */
    public CustomAlertDialog(Context context, int themeResId, int dialogType) {
        super(context, themeResId);
        this.mDialogType = dialogType;
    }

    /**
     * Same as the three-argument constructor, but also keeps the image bytes that initInstallViews
     * decodes.
     */
    public CustomAlertDialog(Context context, int themeResId, int dialogType, byte[] bytes) {
        super(context, themeResId);
        this.mDialogType = dialogType;
        this.mImageBytes = bytes;
    }

    /**
     * Unlike the other factories, the caller picks the type code; only the window style is fixed.
     */
    public static CustomAlertDialog createDeleteDialog(Context context, int dialogType) {
        return new CustomAlertDialog(context, R.style.CustomDeleteDialog, dialogType);
    }

    public static CustomAlertDialog createDefaultDialog(Context context) {
        // Type 3 falls into the first group in setupLayout: the custom_alert_dialog_two layout
        // wired by initTwoButtonViews.
        return new CustomAlertDialog(context, R.style.CustomDialog, 3);
    }

    public static CustomAlertDialog createTwoButtonDialog(Context context) {
        // Type 2 gets the same layout and wiring as type 3, with the same default button texts.
        return new CustomAlertDialog(context, R.style.CustomDialog, 2);
    }

    public static CustomAlertDialog createInfoDialog(Context context) {
        // Type 4 additionally aligns the message by line count and ignores touches outside the
        // window.
        return new CustomAlertDialog(context, R.style.CustomDialog, 4);
    }

    public static CustomAlertDialog createWideDialog(Context context) {
        // Type 7 uses wrap-content width and the rotating progress content from initProgressViews.
        return new CustomAlertDialog(context, R.style.CustomDialog, 7);
    }

    public static CustomAlertDialog createGifDialog(Context context) {
        // Type 15 gets the progress content at the gif width dimension.
        return new CustomAlertDialog(context, R.style.CustomDialog, 15);
    }

    public static CustomAlertDialog createType27Dialog(Context context) {
        return new CustomAlertDialog(context, R.style.CustomDialog, 27);
    }

    public static CustomAlertDialog createSubtitleDialog(Context context) {
        // Type 9 behaves like type 4 in initTwoButtonViews.
        return new CustomAlertDialog(context, R.style.CustomDialog, 9);
    }

    public static CustomAlertDialog createSingleButtonDialog(Context context) {
        // Type 1 shares a layout with type 10 but hides the close view.
        return new CustomAlertDialog(context, R.style.CustomDialog, 1);
    }

    public static CustomAlertDialog createCardDialog(Context context) {
        // Type 11 is the full-width bottom layout whose positive button always gets the warning
        // text color.
        return new CustomAlertDialog(context, R.style.CustomDialog, 11);
    }

    public static CustomAlertDialog createType12Dialog(Context context) {
        return new CustomAlertDialog(context, R.style.CustomDialog, 12);
    }

    public static CustomAlertDialog createType13Dialog(Context context) {
        return new CustomAlertDialog(context, R.style.CustomDialog, 13);
    }

    public static CustomAlertDialog createProgressDialog(Context context) {
        // Type 14 uses the horizontal progress style and layout; its progress bar is driven by
        // setProgress.
        return new CustomAlertDialog(context, R.style.HorizontalProgressDialogStyle, 14);
    }

    public static CustomAlertDialog createTaskTipDialog(Context context) {
        // Type 17 is a centered tip with only a negative button.
        return new CustomAlertDialog(context, R.style.CustomDialog, 17);
    }


    public static CustomAlertDialog createMatchDialog(Context context) {
        // Type 18 shows a progress bar and an animated image; its only button is the close view.
        return new CustomAlertDialog(context, R.style.CustomDialog, 18);
    }

    public static CustomAlertDialog createRenameDialog(Context context) {
        // Type 20 is the rename layout with an edit field, a length counter and a reset button.
        return new CustomAlertDialog(context, R.style.CustomDialog, 20);
    }

    public static CustomAlertDialog createTaskGiftDialog(Context context) {
        return new CustomAlertDialog(context, R.style.CustomDialog, 23);
    }

    public static CustomAlertDialog createImageDialog(Context context, byte[] bytes) {
        // Type 25 is the install layout; the bytes are decoded into its icon.
        return new CustomAlertDialog(context, R.style.CustomDialog, 25, bytes);
    }

    public static CustomAlertDialog createPolicyDialog(Context context) {
        // Type 26 is the policy layout with the keep-use and no-use buttons.
        return new CustomAlertDialog(context, R.style.CustomDialog, 26);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs on the first show(); texts and listeners set before show() are what the views
        // receive here.
        Debugger.logDebug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setupLayout();
    }

    /**
     * Each branch sets the window attributes before setContentView so the window is sized before
     * content is inflated, then runs the init method that matches the inflated layout.
     */
    private void setupLayout() {
        Window window = getWindow();
        // A transparent window background lets the rounded shapes drawn by each layout show
        // without a rectangular frame behind them.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = getWindow().getAttributes();

        // Centered dialogs that all use custom_alert_dialog_two; the width starts as full screen
        // and is adjusted per type below.
        if (mDialogType == 2
                || mDialogType == 3
                || mDialogType == 7
                || mDialogType == 4
                || mDialogType == 9
                || mDialogType == 12
                || mDialogType == 13
                || mDialogType == 15) {
            //宽度设置，默认占满全屏
            params.width = WindowManager.LayoutParams.MATCH_PARENT;

            // On wide screens the dialog is held to 360dp instead of spanning the whole width.
            if (FolderConstants.isWideScreen()) {
                params.width = getContext().getResources().getDimensionPixelSize(R.dimen.dp_360);
            } else {
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
            }
            // Applied once here, then applied again after the overrides for types 15 and 7, so
            // those two end up with their own widths.
            getWindow().setAttributes(params);

            // Type 15 replaces the width chosen above with the gif width dimension.
            if (mDialogType == 15) {
                params.width = getContext().getResources().getDimensionPixelSize(R.dimen.support_dialog_gif_width_major);
            }
            if (mDialogType == 7) {
                params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            }
            getWindow().setAttributes(params);

            setContentView(R.layout.custom_alert_dialog_two);

            // Two-button types get their texts and buttons wired; types 7 and 15 get the rotating
            // progress content instead.
            if (mDialogType == 2
                    || mDialogType == 3
                    || mDialogType == 4
                    || mDialogType == 9
                    || mDialogType == 12
                    || mDialogType == 13) {
                initTwoButtonViews(mDialogType);
            } else if (mDialogType == 7
                        || mDialogType == 15) {
                //主要是用户不点击dialog的透明区域弹层不消失
                setCanceledOnTouchOutside(false);
                // Types 7 and 15 reach this call with touches outside the window already set not
                // to cancel.
                initProgressViews();
            }
        } else if (mDialogType == 5 || mDialogType == 6 || mDialogType == 19) {
            if (FolderConstants.isUnfolded()) {
                window.setWindowAnimations(R.style.ColorDialogAnimation);
                params.width = getContext().getResources().getDimensionPixelSize(R.dimen.dp_360);
                params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            } else {
                window.setWindowAnimations(R.style.ColorDialogAnimation);
                params.gravity = Gravity.FILL_HORIZONTAL | Gravity.BOTTOM;
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
            }

            getWindow().setAttributes(params);
            setContentView(R.layout.custom_alert_dialog_bottom);
            initBottomViews();
        } else if (mDialogType == 11 || mDialogType == 24) {
            //宽度设置，默认占满全屏
            params.width = WindowManager.LayoutParams.MATCH_PARENT;

            // Types 11 and 24 always fill the width at the bottom, with no folded or unfolded
            // variant.
            window.setWindowAnimations(R.style.ColorDialogAnimation);
            params.gravity = Gravity.FILL_HORIZONTAL | Gravity.BOTTOM;
            getWindow().setAttributes(params);
            setContentView(R.layout.template_delete_dialog_bottom);
            initDeleteBottomViews();
        } else if (mDialogType == 17) {
            // Type 17 keeps the default width but uses the progress-dialog background and centered
            // gravity.
            getWindow().setAttributes(params);
            getWindow().setBackgroundDrawableResource(R.drawable.horizontal_progress_dialog_bg);
            getWindow().setGravity(Gravity.CENTER);
            setContentView(R.layout.dialog_task_tip_layout);
            initTaskTipViews();
        } else if (mDialogType == 14) {
            // 点击窗口外部是否可以关闭窗口
            getWindow().setBackgroundDrawableResource(R.drawable.horizontal_progress_dialog_bg);
            // Type 14 ignores touches outside the window, so only a button or the back key ends
            // it.
            getWindow().setGravity(Gravity.CENTER);
            setContentView(R.layout.dialog_horizontal_progress_layout);
            setCanceledOnTouchOutside(false);
            initHorizontalProgressViews();
        } else if (mDialogType == 20) {
            // Rename and match dialogs use the fixed major width and are centered.
            params.width = getContext().getResources().getDimensionPixelSize(R.dimen.support_dialog_fixed_width_major);
            getWindow().setAttributes(params);
            getWindow().setGravity(Gravity.CENTER);
            setContentView(R.layout.custom_alert_dialog_rename);

            // Touches outside the window do not cancel, so text being typed is not lost by a stray
            // tap.
            setCanceledOnTouchOutside(false);
            initRenameViews();
        } else if (mDialogType == 18) {
            params.width = getContext().getResources().getDimensionPixelSize(R.dimen.support_dialog_fixed_width_major);
            getWindow().setAttributes(params);
            getWindow().setGravity(Gravity.CENTER);
            setContentView(R.layout.templat_match_dialog_bg);
            setCanceledOnTouchOutside(false);
            initMatchViews();
        } else if (mDialogType == 21) {
            //宽度设置，默认占满全屏
            window.setWindowAnimations(R.style.ColorDialogAnimation);
            // Type 21 spans the full width at the bottom with dimAmount 0, so the content behind
            // stays undimmed.
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.FILL_HORIZONTAL | Gravity.BOTTOM;
            params.dimAmount = 0f;
            getWindow().setAttributes(params);
            setContentView(R.layout.dialog_template_like);
            initLikeViews();
        } else if (mDialogType == 16) {
            // Type 16 clears the dim flag entirely and uses its own exit animation.
            window.setWindowAnimations(R.style.ExitAppDialogStyle);
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.FILL_HORIZONTAL | Gravity.BOTTOM;
            getWindow().setAttributes(params);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            setContentView(R.layout.dialog_exit_tip);
            initExitTipViews();
        } else if (mDialogType == 22) {
            // Type 22 changes only gravity; width comes from the theme.
            window.setGravity(Gravity.CENTER);
            setContentView(R.layout.custom_alert_dialog_centre_loading);
            initLoadingViews();
        } else if (mDialogType == 23) {
            // The gift dialog is centered at a fixed 320dp width with height following its
            // content.
            window.setGravity(Gravity.CENTER);
            params.width = getContext().getResources().getDimensionPixelSize(R.dimen.dp_320);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            setContentView(R.layout.custom_dialog_task_gift);
            initTaskGiftViews();
        } else if (mDialogType == 23) {
            getWindow().setAttributes(params);
            getWindow().setBackgroundDrawableResource(R.drawable.horizontal_progress_dialog_bg);
            getWindow().setGravity(Gravity.CENTER);
            setContentView(R.layout.dialog_unable_edit);
            initUnableEditViews();
        } else if (mDialogType == 25) {
            // The install dialog is 320dp wide and anchored to the bottom of the screen.
            window.setGravity(Gravity.BOTTOM);
            params.width = getContext().getResources().getDimensionPixelSize(R.dimen.dp_320);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            setContentView(R.layout.custom_dialog_install);
            initInstallViews();
        } else if (mDialogType == 26) {
            // The policy dialog is centered at 360dp with height following its content.
            window.setGravity(Gravity.CENTER);
            params.width = getContext().getResources().getDimensionPixelSize(R.dimen.dp_360);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            setContentView(R.layout.custom_alert_policy_dialog);
            initPolicyViews(mDialogType);
        } else if (mDialogType == 10 || mDialogType == 1) {
            // Types 10 and 1 share a layout; initOpenWechatViews then shows or hides the close
            // view by type.
            getWindow().setAttributes(params);
            setContentView(R.layout.custom_alert_dialog_open_wechat);
            initOpenWechatViews();
        } else if (mDialogType == 8
                || mDialogType == 27) {
            // Types 8 and 27 share the go-to-setting layout and its single positive button.
            getWindow().setAttributes(params);
            setContentView(R.layout.custom_alert_dialog_go_to_setting);
            initGoToSettingViews();
        }

        // A type that matches no branch gets no content view, so every view lookup finds nothing.
        // A color set before show() found no button then, so it is applied here; for types 11 and
        // 24 this overrides the warning color set in initDeleteBottomViews.
        if (mPositiveButton != null && mTextColor != null) {
            mPositiveButton.setTextColor(mTextColor);
        }

        // Layouts without a custom_panel id give null here, which makes addCustomView do nothing.
        mCustomPanel = findViewById(R.id.custom_panel);
        Debugger.logDebug(TAG, "initView, mCustomLayout null:" + (mCustomPanel == null));
        addCustomView(mCustomLayout);
    }

    /**
     * Title and message are set even when null, unlike layouts that guard each text.
     */
    private void initTaskGiftViews() {
        mTitleView = findViewById(R.id.alert_title);
        mMessageView = findViewById(R.id.message);
        mNegativeButton = findViewById(R.id.btn_negative);
        mPositiveButton = findViewById(R.id.btn_postive);
        mIconView = findViewById(R.id.custom_icon);
        mCustomPanel = findViewById(R.id.custom_panel);

        mMessageView.setText(mMessage);
        mTitleView.setText(mTitle);

        // Without a caller-supplied text, the negative button shows the default cancel string.
        if (mNegativeButton != null) {
            mNegativeButton.setOnClickListener(this);
            if (mNegativeText == null) {
                mNegativeText = getContext().getString(R.string.dialog_cancel_text);
            }
            mNegativeButton.setText(mNegativeText);
        }

        if (mPositiveButton != null) {
            mPositiveButton.setOnClickListener(this);
            // A null positive text hides the button; the following setText still runs on the
            // hidden view.
            if (mPositiveText == null) {
                mPositiveButton.setVisibility(View.GONE);
            }
            mPositiveButton.setText(mPositiveText);
        }

        if (mCustomPanel != null) {
            // The custom panel is clipped to an outline built from the 12dp dimension, so its
            // content follows the dialog's rounded corners.
            TextureVideoViewOutlineProvider textureVideoViewMediaRipple = new TextureVideoViewOutlineProvider(getContext().getResources().getDimensionPixelSize(R.dimen.dp_12));
            mCustomPanel.setOutlineProvider(textureVideoViewMediaRipple);
            mCustomPanel.setClipToOutline(true);
        }
    }

    /**
     * Same text and button rules as initTaskGiftViews, plus an icon decoded from the constructor
     * bytes.
     */
    private void initInstallViews() {
        mTitleView = findViewById(R.id.alert_title);
        mMessageView = findViewById(R.id.message);
        mNegativeButton = findViewById(R.id.btn_negative);
        mPositiveButton = findViewById(R.id.btn_postive);
        mCustomPanel = findViewById(R.id.custom_panel);
        ImageView iconView = findViewById(R.id.iv_icon);
        mMessageView.setText(mMessage);
        mTitleView.setText(mTitle);

        if (mImageBytes != null) {
            // BitmapFactory returns null when the bytes cannot be decoded, so a bad image leaves
            // the icon view empty rather than throwing.
            Bitmap bitmap = BitmapFactory.decodeByteArray(mImageBytes, 0, mImageBytes.length);
            iconView.setImageBitmap(bitmap);
        }

        if (mNegativeButton != null) {
            mNegativeButton.setOnClickListener(this);
            if (mNegativeText == null) {
                mNegativeText = getContext().getString(R.string.dialog_cancel_text);
            }
            mNegativeButton.setText(mNegativeText);
        }

        if (mPositiveButton != null) {
            mPositiveButton.setOnClickListener(this);
            if (mPositiveText == null) {
                mPositiveButton.setVisibility(View.GONE);
            }
            mPositiveButton.setText(mPositiveText);
        }

        if (mCustomPanel != null) {
            TextureVideoViewOutlineProvider textureVideoViewMediaRipple = new TextureVideoViewOutlineProvider(getContext().getResources().getDimensionPixelSize(R.dimen.dp_12));
            mCustomPanel.setOutlineProvider(textureVideoViewMediaRipple);
            mCustomPanel.setClipToOutline(true);
        }
    }

    private void initUnableEditViews() {
        mTitleView = findViewById(R.id.alert_title);
        mNegativeButton = findViewById(R.id.btn_negative);
        mMessageView = findViewById(R.id.alert_content);

        if (mTitle != null) {
            mTitleView.setText(mTitle);
        }

        if (mNegativeButton != null) {
            mNegativeButton.setText(mNegativeText);
            mNegativeButton.setOnClickListener(this);
        }

        if (mMessage != null) {
            mMessageView.setText(mMessage);
        }
    }


    /**
     * Font sizing of the title is delegated to FontSizeAdaptiveHelper; the cancel button routes to
     * the cancel listener in onClick.
     */
    private void initLoadingViews() {
        mCancelLoadButton = findViewById(R.id.btn_cancel_load);
        mTitleView = findViewById(R.id.alert_title);
        FontSizeAdaptiveHelper.applyAutoSize(mTitleView, 16, 12,
                2, 0, 0, 2);

        mCancelLoadButton.setOnClickListener(this);
        mTitleView.setText(mTitle);
    }

    /**
     * The reset button is enabled and tinted from the field's text length, and a counter in the
     * message view shows the current length against mMaxLength.
     */
    private void initRenameViews() {
        Window window = getWindow();
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the input method attach to the edit field so the
        // soft keyboard can appear.
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }

        mTitleView = findViewById(R.id.alert_title);
        mRenameEdit = findViewById(R.id.edit_rename);
        mClearIcon = findViewById(R.id.icon_clear);
        mMessageView = findViewById(R.id.alert_content);
        mNegativeButton = findViewById(R.id.btn_negative);
        mResetButton = findViewById(R.id.btn_reset_postive);

        // The clear icon empties the field, the negative button cancels, and the reset button
        // hands the text to mResetListener, all through onClick.
        mClearIcon.setOnClickListener(this);
        mNegativeButton.setOnClickListener(this);
        mResetButton.setOnClickListener(this);

        mRenameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty name enables the reset button with the active color; an empty
                // field disables it and grays it.
                String name = s.toString();
                if (null != mResetButton) {
                    if (name.length() > 0) {
                        mResetButton.setClickable(true);
                        mResetButton.setTextColor(getContext().getColor(R.color.go_to_setting_dialog_end));
                    } else {
                        mResetButton.setClickable(false);
                        mResetButton.setTextColor(getContext().getColor(R.color.dialog_rename_postive_gray));
                    }
                }

                if (null != mMessageView) {
                    // Formats length over limit with the limit padded to two digits: 5 characters
                    // against a limit of 20 gives "5/20", 3 against 8 gives "3/08".
                    String numSpan = String.format("%01d/%02d", s.length(), mMaxLength);
                    mMessageView.setText(numSpan);
                }
            }

        });

        // Each text replaces the layout's own text only when TextUtil reports it non-empty.
        if (!TextUtil.isEmpty(mTitle)) {
            mTitleView.setText(mTitle);
        }

        // When mEditContent is also set, the watcher run triggered below overwrites this message
        // with the counter.
        if (!TextUtil.isEmpty(mMessage)) {
            mMessageView.setText(mMessage);
        }

        if (!TextUtil.isEmpty(mNegativeText)) {
            mNegativeButton.setText(mNegativeText);
        }

        if (!TextUtil.isEmpty(mPositiveText)) {
            mResetButton.setText(mPositiveText);
        }

        // Set after the watcher is attached so the watcher runs at once and sets the counter and
        // reset-button state; with no initial content they keep the layout's defaults until the
        // user types.
        if (!TextUtil.isEmpty(mEditContent)) {
            mRenameEdit.setText(mEditContent);
        }
    }

    /**
     * Null until onCreate has found the message view for the chosen layout.
     */
    public TextView getMessageView() {
        return mMessageView;
    }


    /**
     * The negative text has no default here, so a null text is passed straight to the button.
     */
    private void initTaskTipViews() {
        mTitleView = findViewById(R.id.alert_title);
        mNegativeButton = findViewById(R.id.btn_negative);
        mMessageView = findViewById(R.id.alert_content);

        if (mTitle != null) {
            mTitleView.setText(mTitle);
        }

        if (mNegativeButton != null) {
            mNegativeButton.setText(mNegativeText);
            mNegativeButton.setOnClickListener(this);
        }

        if (mMessage != null) {
            mMessageView.setText(mMessage);
        }
    }

    /**
     * The close view is stored as mPositiveButton, but onClick matches it by the dialog_close id,
     * so it reports to the cancel listener, not the positive one.
     */
    private void initMatchViews() {
        mProgressBar = findViewById(R.id.progress_bar);
        mTitleView = findViewById(R.id.alert_title);
        mPositiveButton = findViewById(R.id.dialog_close);
        mIconView = findViewById(R.id.hiti_img);

        if (mIconView != null) {
            // Loads an animated asset into the icon through the shared ImageLoader.
            ImageLoader.getInstance().loadCenterCrop(getContext(), "file:///android_asset/webp/magic_ball_dialog.webp", mIconView);
        }

        if (mTitle != null) {
            mTitleView.setText(mTitle);
        }

        if (mPositiveButton != null) {
            mPositiveButton.setOnClickListener(this);
        }
    }

    /**
     * Null before onCreate and for layouts that never assign the icon view.
     */
    public ImageView getIconView() {
        return mIconView;
    }

    public boolean isAutoDismiss() {
        return mAutoDismiss;
    }

    public void setAutoDismiss(boolean autoDismiss) {
        mAutoDismiss = autoDismiss;
    }

    /**
     * The color is kept in mTextColor so setupLayout can apply it when the button is created after
     * this call.
     */
    public void setPositiveTextColor(int positiveTextColor) {
        mTextColor = positiveTextColor;
        if (mPositiveButton != null) {
            mPositiveButton.setTextColor(positiveTextColor);
        }
    }

    /**
     * Not stored, so a call made before show() has no effect.
     */
    public void setNeutralTextColor(int neutralTextColor) {
        if (mNeutralButton != null) {
            mNeutralButton.setTextColor(neutralTextColor);
        }
    }

    /**
     * The window exists from construction, but for types whose setupLayout sets an animation, a
     * call before the first show() is replaced when onCreate runs.
     */
    public void useNoAnimation() {
        Window window = getWindow();

        if (window != null) {
            window.setWindowAnimations(R.style.ColorDialogAnimationNone);
        }
    }

    /**
     * Only types 5, 6, 7 and 15 get an animation here; other types keep whatever the window
     * already had.
     */
    public void applyWindowAnimation() {
        Window window = getWindow();

        if (window != null) {
            if (mDialogType == 5
                    || mDialogType == 6) {
                window.setWindowAnimations(R.style.ColorDialogAnimation);
            } else if (mDialogType == 15
                        || mDialogType == 7) {
                window.setWindowAnimations(R.style.ColorDialogAnimationCustom);
            }
        }
    }

    /**
     * Must be called before show(); only the two-button and policy layouts add this view to their
     * container.
     */
    public void setCustomView(View view) {
        mCustomView = view;
    }

    /**
     * The type is read from mDialogType, so the argument does not change the wiring.
     */
    private void initTwoButtonViews(int dialogType) {
        mTitleView = findViewById(R.id.alert_title);
        mTopPanel = findViewById(R.id.top_panel);
        mTopPanel.setVisibility(View.VISIBLE);

        mCustomContainer = findViewById(R.id.custom);
        // The custom view is added once; a view that already has a parent would make addView
        // throw.
        if (mCustomContainer != null && mCustomView != null) {
            mCustomContainer.addView(mCustomView);
        }

        if (mTitle != null) {
            mTitleView.setText(mTitle);
        }
        mMessageView = findViewById(R.id.message);

        mContentPanel = findViewById(R.id.content_panel);
        mContentPanel.setVisibility(View.VISIBLE);
        // Type 12 centers the message horizontally regardless of its line count.
        if (mMessage != null) {
            mMessageView.setText(mMessage);
            if (mDialogType == 12) {
                mMessageView.setGravity(Gravity.CENTER_HORIZONTAL);
            }
        } else {
            // With no message the content panel is hidden and the vertical padding is moved onto
            // the bottom panel, keeping a gap between title and buttons.
            mContentPanel.setVisibility(View.GONE);
            ViewGroup contentPanelBottom = findViewById(R.id.content_bottom_panel);
            contentPanelBottom.setPadding(contentPanelBottom.getPaddingLeft(),
                    getContext().getResources().getDimensionPixelSize(R.dimen.color_alert_dialog_content_panel_padding_vertical),
                    contentPanelBottom.getPaddingRight(),
                    contentPanelBottom.getPaddingBottom());
        }
        // The post runs after layout so getLineCount is known: a message that wraps to two lines
        // is aligned to the start, a single line is centered.
        if (mDialogType == 4
                || mDialogType == 9) {
            mMessageView.post(new Runnable() {
                @Override
                public void run() {
                    if (mMessageView.getLineCount() > 1) {
                        mMessageView.setGravity(Gravity.START);
                    } else {
                        mMessageView.setGravity(Gravity.CENTER_HORIZONTAL);
                    }
                }
            });
            // Types 4 and 9 are not cancelled by touches outside the window.
            setCanceledOnTouchOutside(false);
        }

        mNegativeButton = findViewById(R.id.btn_negative);
        if (mNegativeButton != null) {
            mNegativeButton.setOnClickListener(this);
            if (mNegativeText == null) {
                mNegativeText = getContext().getString(R.string.dialog_cancel_text);
            }
            mNegativeButton.setText(mNegativeText);
        }

        mPositiveButton = findViewById(R.id.btn_postive);
        if (mPositiveButton != null) {
            mPositiveButton.setOnClickListener(this);
            // Here a null positive text falls back to the default OK string instead of hiding the
            // button.
            if (mPositiveText == null) {
                mPositiveText = getContext().getString(R.string.dialog_ok_text);
            }
            mPositiveButton.setText(mPositiveText);
        }
    }

    /**
     * Title and message are set when present; the message is aligned after layout in the same way
     * as types 4 and 9.
     */
    private void initOpenWechatViews() {
        mTitleView = findViewById(R.id.alert_title);
        mTopPanel = findViewById(R.id.top_panel);
        mTopPanel.setVisibility(View.VISIBLE);

        if (mTitle != null) {
            mTitleView.setText(mTitle);
        }

        mMessageView = findViewById(R.id.message);
        mContentPanel = findViewById(R.id.content_panel);
        mContentPanel.setVisibility(View.VISIBLE);
        if (mMessage != null) {
            mMessageView.setText(mMessage);
            mMessageView.post(new Runnable() {
                @Override
                public void run() {
                    if (mMessageView.getLineCount() > 1) {
                        mMessageView.setGravity(Gravity.START);
                    } else {
                        mMessageView.setGravity(Gravity.CENTER_HORIZONTAL);
                    }
                }
            });
        } else {
            mContentPanel.setVisibility(View.GONE);
        }

        mPositiveButton = findViewById(R.id.btn_postive);
        if (mPositiveButton != null) {
            mPositiveButton.setOnClickListener(this);
            // A null positive text hides the button in this layout.
            if (mPositiveText == null) {
               mPositiveButton.setVisibility(View.GONE);
            }
            mPositiveButton.setText(mPositiveText);
        }
        // Type 10 shows the close view and routes it to the cancel listener; type 1 hides it.
        if (mDialogType == 10) {
            mCloseView = findViewById(R.id.dialog_close);
            if (mCloseView != null) {
                mCloseView.setVisibility(View.VISIBLE);
                mCloseView.setOnClickListener(this);
            }
        } else if (mDialogType == 1) {
            View closeView = findViewById(R.id.dialog_close);
            if (closeView != null) {
                closeView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adds the view at full width and wrap-content height; a missing panel or a null view leaves
     * the layout unchanged. Returns this for chaining.
     */
    private CustomAlertDialog addCustomView(View view) {
        Debugger.logDebug(TAG, "addCustomView " + (view != null));

        if (mCustomPanel != null) {
            if (view != null) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                mCustomPanel.addView(view, params);
            }
        }
        return this;
    }

    @Override
    public void show() {
        // Repeated show() calls on a visible dialog return here, so onCreate and the listeners are
        // not disturbed.
        if (isShowing()) {
            return;
        }
        try {
            // Any exception from the base show is logged and swallowed, so callers never see it.
            super.show();
        } catch (Exception exception) {
            Debugger.logError(TAG, "dismiss exception " + exception);
        }
    }

    @Override
    public void dismiss() {
        try {
            // mCustomLayout is cleared before the base dismiss, and any exception from dismissing
            // is logged instead of thrown.
            mCustomLayout = null;
            super.dismiss();
        } catch (Exception exception) {
            Debugger.logError(TAG, "dismiss exception " + exception);
        }
    }


    /**
     * Replaces everything in the bottom panel with the inflated rotating progress layout and sizes
     * its spacing by whether a cancel listener exists.
     */
    private void initProgressViews() {
        mTitleView = findViewById(R.id.alert_title);
        mTopPanel = findViewById(R.id.top_panel);
        mTopPanel.setVisibility(View.VISIBLE);

        if (mTitle != null) {
            mTitleView.setText(mTitle);
        }

        ViewGroup progressParentView = findViewById(R.id.content_bottom_panel);
        if (progressParentView != null) {
            // Removing the existing children makes the progress content the only thing in the
            // bottom panel.
            progressParentView.removeAllViews();
            progressParentView.setVisibility(View.VISIBLE);
        }
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; layout params are given when it is added to the bottom panel
        // below.
        View progressContentView = inflater.inflate(R.layout.custom_progress_dialog_rotating, null);
        Resources res = getContext().getResources();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        // The cancel button appears only if setOnCancelListener was called before show(); a later
        // call does not reveal it.
        boolean hasCancel = mCancelListener != null;
        View loadingView = progressContentView.findViewById(R.id.loading_progress);
        mCancelLoadButton = progressContentView.findViewById(R.id.btn_cancel_load);
        mCancelLoadButton.setVisibility(hasCancel ? View.VISIBLE : View.GONE);
        mCancelLoadButton.setOnClickListener(this);
        LinearLayout.LayoutParams loadingParams = (LinearLayout.LayoutParams) loadingView.getLayoutParams();
        // With a cancel button the loading view gets equal vertical margins; without one its
        // bottom margin uses the loading view size instead, filling the space the button would
        // take.
        if (hasCancel) {
            loadingParams.setMargins(0,
                    res.getDimensionPixelSize(R.dimen.loading_view_margin_vertical),
                    0, res.getDimensionPixelSize(R.dimen.loading_view_margin_vertical));
        } else {
            loadingParams.setMargins(0,
                    res.getDimensionPixelSize(R.dimen.loading_view_margin_vertical),
                    0, res.getDimensionPixelSize(R.dimen.loading_view_size));
        }

        if (progressParentView != null) {
            progressParentView.addView(progressContentView, params);
        }
    }

    /**
     * Title, custom view and message follow the two-button rules; the two buttons below take the
     * positive and negative texts.
     */
    private void initPolicyViews(int dialogType) {
        mTitleView = findViewById(R.id.alert_title);
        mTopPanel = findViewById(R.id.top_panel);
        mTopPanel.setVisibility(View.VISIBLE);

        mCustomContainer = findViewById(R.id.custom);
        if (mCustomContainer != null && mCustomView != null) {
            mCustomContainer.addView(mCustomView);
        }

        if (mTitle != null) {
            mTitleView.setText(mTitle);
        }
        mMessageView = findViewById(R.id.message);

        mContentPanel = findViewById(R.id.content_panel);
        mContentPanel.setVisibility(View.VISIBLE);
        if (mMessage != null) {
            mMessageView.setText(mMessage);
            if (mDialogType == 12) {
                mMessageView.setGravity(Gravity.CENTER_HORIZONTAL);
            }
        } else {
            mContentPanel.setVisibility(View.GONE);
            ViewGroup contentPanelBottom = findViewById(R.id.content_bottom_panel);
            contentPanelBottom.setPadding(contentPanelBottom.getPaddingLeft(),
                    getContext().getResources().getDimensionPixelSize(R.dimen.color_alert_dialog_content_panel_padding_vertical),
                    contentPanelBottom.getPaddingRight(),
                    contentPanelBottom.getPaddingBottom());
        }


        // The keep-use button shows the positive text and calls the positive listener in onClick.
        Button keepUseButton = findViewById(R.id.btn_keep_use);
        keepUseButton.setText(mPositiveText);
        keepUseButton.setOnClickListener(this);

        // mPositiveButton holds the no-use button, which shows the negative text and calls the
        // negative listener; setPositiveTextColor and the color reapplied in setupLayout therefore
        // color this button.
        mPositiveButton = findViewById(R.id.btn_no_use);
        if (mPositiveButton != null) {
            mPositiveButton.setOnClickListener(this);
            mPositiveButton.setText(mNegativeText);
        }
    }

    /**
     * Binds the bottom-sheet views, clips the visible root to rounded corners and, for type 19,
     * starts with the top button shown and the scrolling message hidden.
     */
    private void initBottomViews() {
        mVisibleRootLayout = findViewById(R.id.visible_root_layout);
        mMessageView = findViewById(R.id.message);
        mMsgGradientCoverView = findViewById(R.id.msg_gradient_cover_view);
        mContentPanel = findViewById(R.id.content_panel);
        mTopButton = findViewById(R.id.btn_top);
        mScrollView = findViewById(R.id.scrollView);
        mContentPanel.setVisibility(View.VISIBLE);

        // For type 19 the first positive click only swaps the top button for the scroll view; see
        // onClick.
        if (mDialogType == 19) {
            mTopButton.setOnClickListener(this);
            mTopButton.setVisibility(View.VISIBLE);
            mScrollView.setVisibility(View.GONE);

            if (mTopText != null) {
                mTopButton.setText(mTopText);
            }
        }

        if (mMessage != null) {
            mMessageView.setText(mMessage);
            // The listener removes itself on its first call, so the line check runs once, at the
            // first draw after the text is laid out.
            mMessageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    mMessageView.getViewTreeObserver().removeOnPreDrawListener(this);
                    if (mMsgGradientCoverView == null) {
                        Debugger.logDebug(TAG, "initBottomDialog onPreDraw mMsgGradientCoverView == null");
                    } else {
                        // Two or more lines reveal the gradient cover; a single line leaves it as
                        // the layout defines it.
                        if (mMessageView.getLineCount() >= 2) {
                            mMsgGradientCoverView.setVisibility(View.VISIBLE);
                        }
                    }
                    // Returning false cancels that one drawing pass; the next frame draws with the
                    // cover's new visibility.
                    return false;
                }
            });
        } else {
            mContentPanel.setVisibility(View.GONE);
        }

        mNegativeButton = findViewById(R.id.btn_negative);
        if (mNegativeButton != null) {
            mNegativeButton.setOnClickListener(this);
            if (mNegativeText == null) {
                mNegativeText = getContext().getString(R.string.dialog_cancel_text);
            }
            mNegativeButton.setText(mNegativeText);
        }

        mPositiveButton = findViewById(R.id.btn_postive);
        if (mPositiveButton != null) {
            mPositiveButton.setOnClickListener(this);
            if (mPositiveText == null) {
                mPositiveButton.setVisibility(View.GONE);
            }
            mPositiveButton.setText(mPositiveText);
        }

        mNeutralButton = findViewById(R.id.btn_neutral);
        if (mNeutralButton != null) {
            mNeutralButton.setOnClickListener(this);
            if (mNeutralText == null) {
                mNeutralButton.setVisibility(View.GONE);
            }
            mNeutralButton.setText(mNeutralText);
        }
        // The visible root is clipped to an outline built from the big dialog radius, giving the
        // sheet rounded corners.
        int cornerSize = getContext().getResources().getDimensionPixelSize(R.dimen.common_dialog_radius_big);
        mVisibleRootLayout.setOutlineProvider(new TextureVideoViewOutlineProvider(cornerSize));
        mVisibleRootLayout.setClipToOutline(true);
    }

    /**
     * The positive button always gets the warning color here, unless mTextColor later overrides it
     * in setupLayout.
     */
    private void initDeleteBottomViews() {

        mNegativeButton = findViewById(R.id.btn_negative);
        if (mNegativeButton != null) {
            mNegativeButton.setOnClickListener(this);
            if (mNegativeText == null) {
                mNegativeText = getContext().getString(R.string.dialog_cancel_text);
            }
            mNegativeButton.setText(mNegativeText);
        }

        mPositiveButton = findViewById(R.id.btn_postive);
        if (mPositiveButton != null) {
            mPositiveButton.setOnClickListener(this);
            if (mPositiveText == null) {
                mPositiveButton.setVisibility(View.GONE);
            }
            mPositiveButton.setText(mPositiveText);
            mPositiveButton.setTextColor(this.getContext().getColor(R.color.dialog_warn_txt));
        }

    }

    /**
     * Only a positive button is wired; its click goes to the positive listener through onClick.
     */
    private void initGoToSettingViews() {

        mTitleView = findViewById(R.id.alert_title);
        mTopPanel = findViewById(R.id.top_panel);
        mTopPanel.setVisibility(View.VISIBLE);

        if (mTitle != null) {
            mTitleView.setText(mTitle);
        }

        mMessageView = findViewById(R.id.message);
        mContentPanel = findViewById(R.id.content_panel);
        mContentPanel.setVisibility(View.VISIBLE);
        if (mMessage != null) {
            mMessageView.setText(mMessage);
        } else {
            mContentPanel.setVisibility(View.GONE);
        }
        // When the locale language equals this string, the message is aligned to its text end.
        if ("ug_CN".equals(getContext().getResources().getConfiguration().locale.getLanguage())) {
            mMessageView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
        }

        mPositiveButton = findViewById(R.id.btn_postive);
        if (mPositiveButton != null) {
            mPositiveButton.setOnClickListener(this);
            if (mPositiveText == null) {
                mPositiveButton.setVisibility(View.GONE);
            }
            mPositiveButton.setText(mPositiveText);
        }
    }

    /**
     * The progress bar is hidden at creation if setProgressVisible(false) was called before
     * show().
     */
    private void initHorizontalProgressViews() {
        mProgressBar = findViewById(R.id.progress_bar);
        if (mProgressBar != null && !progressVisible) {
            mProgressBar.setVisibility(View.GONE);
        }

        mTitleView = findViewById(R.id.alert_title);
        mPositiveButton = findViewById(R.id.btn_postive);

        if (mTitle != null) {
            mTitleView.setText(mTitle);
        }

        if (mPositiveButton != null) {
            mPositiveButton.setOnClickListener(this);
            if (mPositiveText == null) {
                mPositiveButton.setVisibility(View.GONE);
            }
            mPositiveButton.setText(mPositiveText);
        }
    }

    /**
     * The exit view reports to the negative listener and the agree view to the positive listener,
     * both in onClick.
     */
    private void initExitTipViews() {
        mExitSoloopView = findViewById(R.id.exit_soloop);
        mAgreeAgreementView = findViewById(R.id.agree_agreement);
        mExitTipTitleView = findViewById(R.id.exit_tip_title);

        if (mAgreeAgreementView != null) {
            mAgreeAgreementView.setOnClickListener(this);
        }

        if (mExitSoloopView != null) {
            mExitSoloopView.setOnClickListener(this);
        }
    }

    /**
     * Only the negative button is wired; other views keep the layout's defaults.
     */
    private void initLikeViews() {
        mNegativeButton = findViewById(R.id.btn_negative);
        if (mNegativeButton != null) {
            mNegativeButton.setOnClickListener(this);
        }
    }


    /**
     * Works before or after show(): the text is stored for onCreate and pushed to the title view
     * if it exists.
     */
    public void setTitleText(String title) {
        this.mTitle = title;
        if (mTitleView != null) {
            mTitleView.setText(mTitle);
        }
    }

    @Override
    public void setTitle(int titleId) {
        mTitle = getContext().getResources().getText(titleId).toString();
        setTitleText(mTitle);
    }

    /**
     * Only stored; after show() the message view is not updated.
     */
    public CustomAlertDialog setMessage(int messageId) {
        this.mMessage = getContext().getResources().getText(messageId).toString();
        return this;
    }

    public CustomAlertDialog setMessage(String message) {
        this.mMessage = message;
        return this;
    }

    /**
     * Changes only the text; the positive listener stays as it was.
     */
    public CustomAlertDialog setPositiveText(int positiveTextId) {
        this.mPositiveText = getContext().getResources().getText(positiveTextId).toString();
        return this;
    }

    /**
     * 设定积极按钮的文本和点击事件,默认点击后弹窗消失
     * @param positiveTextId 按钮文本
     * @param positiveListener 点击事件
     */
    public CustomAlertDialog setPositiveButton(int positiveTextId,
            final DialogInterface.OnClickListener positiveListener) {
        this.mPositiveText = getContext().getResources().getText(positiveTextId).toString();
        this.mPositiveListener = positiveListener;
        return this;
    }

    /**
     * Shares mPositiveText with the positive button; in the rename layout that text labels the
     * reset button.
     */
    public CustomAlertDialog setResetButton(int positiveTextId,
            final OnResetClickListener positiveListener) {
        this.mPositiveText = getContext().getResources().getText(positiveTextId).toString();
        this.mResetListener = positiveListener;
        return this;
    }

    /**
     * 设定积极按钮的文本和点击事件,默认点击后弹窗消失
     * @param positiveText 按钮文本
     * @param positiveListener 点击事件
     */
    public CustomAlertDialog setPositiveButton(String positiveText,
                                               final DialogInterface.OnClickListener positiveListener) {
        return setPositiveButton(positiveText, positiveListener, false);
    }

    /**
     * With changePText true and the view already created, the new text is shown at once; otherwise
     * it waits for onCreate.
     */
    public CustomAlertDialog setPositiveButton(String positiveText,
            final DialogInterface.OnClickListener positiveListener, boolean changePText) {
        this.mPositiveText = positiveText;
        this.mPositiveListener = positiveListener;
        if (changePText && mPositiveButton != null) {
            mPositiveButton.setText(mPositiveText);
        }
        return this;
    }

    /**
     * 设定消极按钮的文本和点击事件,默认点击后弹窗消失
     * @param negativeTextId 按钮文本
     * @param negativeListener 点击事件
     */
    public CustomAlertDialog setNegativeButton(int negativeTextId,
            final DialogInterface.OnClickListener negativeListener) {
        // Like the positive setter, this is only stored and read when the views are created.
        this.mNegativeText = getContext().getResources().getText(
                negativeTextId).toString();
        this.mNegativeListener = negativeListener;
        return this;
    }

    public CustomAlertDialog setNegativeButton(String negativeText, final DialogInterface.OnClickListener negativeListener) {
        this.mNegativeText = negativeText;
        this.mNegativeListener = negativeListener;
        return this;
    }

    /**
     * 设定顶部按钮的文本和点击事件
     * @param topTextId 按钮文本
     * @param topListener 点击事件
     */
    public CustomAlertDialog setTopButton(int topTextId,
            final DialogInterface.OnClickListener topListener) {
        // The top button exists only for type 19, and its click does not dismiss the dialog.
        this.mTopText = getContext().getResources().getText(topTextId).toString();
        this.mTopListener = topListener;
        return this;
    }
    /**
     * 设定中立按钮的文本和点击事件,默认点击后弹窗消失
     * @param neutralTextId 按钮文本
     * @param neutralListener 点击事件
     */
    public CustomAlertDialog setNeutralButton(int neutralTextId,
            final DialogInterface.OnClickListener neutralListener) {
        // A null neutral text hides the neutral button in the bottom layout.
        this.mNeutralText = getContext().getResources().getText(neutralTextId).toString();
        this.mNeutralListener = neutralListener;
        return this;
    }

    /**
     * Shows or hides the progress bar; before show() the choice is kept and applied when the
     * views are created.
     */
    public void setProgressVisible(boolean visible) {
        progressVisible = visible;
        if (this.mProgressBar != null) {
            this.mProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Does nothing until the progress bar exists, so values set before show() are lost.
     */
    public void setProgress(int progress) {
        if (this.mProgressBar != null) {
            this.mProgressBar.setProgress(progress);
        }
    }

    /**
     * Returns 0 when no progress bar exists, e.g. before show() or for layouts without one.
     */
    public int getProgress() {
        if (this.mProgressBar != null) {
            return mProgressBar.getProgress();
        }
        return 0;
    }

    @Override
    public void setOnCancelListener(final DialogInterface.OnCancelListener cancelListener) {
        this.mCancelListener = cancelListener;
    }

    @Override
    public void onClick(View v) {
        // Each layout uses distinct ids, so at most one branch below matches a click.
        int vId = v.getId();

        // This check stands outside the chain below, but since its id differs from all of the
        // chain's ids, only one branch runs per click.
        if (vId == R.id.btn_no_use) {
            if (mNegativeListener != null) {
                mNegativeListener.onClick(this, BUTTON_LEFT);
            }

            if (isAutoDismiss()) {
                dismiss();
            }
        }

        if (vId == R.id.btn_keep_use) {
            if (mPositiveListener != null) {
                mPositiveListener.onClick(this, BUTTON_RIGHT);
            }

            if (isAutoDismiss()) {
                dismiss();
            }
        } else if (vId == R.id.btn_negative) {
            if (mNegativeListener != null) {
                mNegativeListener.onClick(this, BUTTON_LEFT);
            }

            if (isAutoDismiss()) {
                dismiss();
            }
        } else if (vId == R.id.btn_postive) {
            // For type 19, the first positive click while the top button is visible hides it and
            // reveals the scroll view without calling the listener or dismissing; the next click
            // acts normally.
            if (mDialogType == 19
                    && mTopButton.getVisibility() == View.VISIBLE) {
                mTopButton.setVisibility(View.GONE);
                mScrollView.setVisibility(View.VISIBLE);
            } else {
                if (mPositiveListener != null) {
                    mPositiveListener.onClick(this, BUTTON_RIGHT);
                }

                if (isAutoDismiss()) {
                    dismiss();
                }
            }
        } else if (vId == R.id.btn_neutral) {
            if (mNeutralListener != null) {
                mNeutralListener.onClick(this, BUTTON_NEUTRAL);
            }

            if (isAutoDismiss()) {
                dismiss();
            }

        } else if (vId == R.id.btn_cancel_load) {
            // Cancel-load and close views report through the cancel listener, then follow the
            // auto-dismiss rule.
            if (mCancelListener != null) {
                mCancelListener.onCancel(this);
            }

            if (isAutoDismiss()) {
                dismiss();
            }
        } else if (vId == R.id.dialog_close) {
            if (mCancelListener != null) {
                mCancelListener.onCancel(this);
            }

            if (isAutoDismiss()) {
                dismiss();
            }
        } else if (vId == R.id.btn_top) {
            // The top button calls its listener with the neutral code and never dismisses.
            if (mTopListener != null) {
                mTopListener.onClick(this, BUTTON_NEUTRAL);
            }
        } else if (vId == R.id.icon_clear) {
            if (null != mRenameEdit) {
                // Emptying the field fires the watcher, which disables the reset button and resets
                // the counter to "0/...".
                mRenameEdit.setText("");
            }
        } else if (vId == R.id.btn_reset_postive) {
            // The reset button never dismisses; the listener gets the current text and decides
            // what happens next.
            if (null != mRenameEdit) {
                String name = mRenameEdit.getText().toString();
                if (mResetListener != null) {
                    mResetListener.onReset(this, name);
                }
            }
        } else if (vId == R.id.exit_soloop) {
            // The exit view behaves like a negative button.
            if (mNegativeListener != null) {
                mNegativeListener.onClick(this, BUTTON_LEFT);
            }

            if (isAutoDismiss()) {
                dismiss();
            }
        } else if (vId == R.id.agree_agreement) {
            // The agree view behaves like a positive button.
            if (mPositiveListener != null) {
                mPositiveListener.onClick(this, BUTTON_RIGHT);
            }

            if (isAutoDismiss()) {
                dismiss();
            }
        }
    }

    /**
     * No effect before the cancel button exists; disabling also clears its label, and enabling
     * restores the cancel string.
     */
    public void setCancelLoadEnabled(boolean enable) {
        if (mCancelLoadButton != null) {
            mCancelLoadButton.setEnabled(enable);
            if (enable) {
                mCancelLoadButton.setText(getContext().getText(R.string.dialog_cancel));
            } else {
                mCancelLoadButton.setText("");
            }
        }

    }

    /**
     * Read on every text change in the rename field, so it can be set before show() or while the
     * user types.
     */
    public void setMaxLength(int maxLength) {
        this.mMaxLength = maxLength;
    }

    /**
     * Applied only during onCreate, so it must be set before show().
     */
    public void setEditContent(String name) {
        this.mEditContent = name;
    }

    /**
     * Receives the dialog and the current text of the rename field when the reset button is
     * pressed.
     */
    public interface OnResetClickListener {
        void onReset(CustomAlertDialog cd, String name);
    }
}
