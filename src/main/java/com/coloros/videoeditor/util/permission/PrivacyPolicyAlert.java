/*
 * Builds the clickable statement text for the privacy and agreement dialog, and reports the user's
 * choices in that dialog. Each get…Sequence method loads link labels from string resources and
 * formats them into a template string. It then finds each label in the result and wraps it in a
 * CustomClickableSpan, which opens the in-app agreement page or an external form. The statement
 * and privacy builders also attach LinkTypeClickHandler, which stops presses that land off the
 * links. The instance holds the Activity used by the non-static builders and the statistics object
 * that reportSelect needs.
 */
package com.coloros.videoeditor.util.permission;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.setting.WebAgreementActivity;
import com.coloros.videoeditor.util.permission.update.task.ServerConfigManager;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.PopupWindowStatistics;

public class PrivacyPolicyAlert {

    private static final String TAG = "PrivacyPolicyAlert";
    /**
     * Delay in milliseconds before the TextView is redrawn after a press ends.
     */
    private static final int LINK_POST_INVALIDATE_DELAY = 70;
    private static final String STATEMENT_INTENT_FLAG = "statement_intent_flag";

    /**
     * Link type codes switched on in CustomClickableSpan.onClick. The statement builder uses a
     * label's position as its code, so position 0 is the user agreement, 1 the privacy policy and
     * 2 the contact form.
     */
    private static final int LINK_TYPE_PRIVACY_POLICY = 1;
    private static final int LINK_TYPE_UGC_CONTACT_US = 2;
    private static final int LINK_TYPE_USER_AGREEMENT = 0;

    private Activity mActivity;
    private Dialog mDialog;

    private PrivacyPolicyCallback mCallback;
    private PopupWindowStatistics mPermissionPopupWindowStatistics;

    /**
     * Permit allowed callback
     */
    public interface PrivacyPolicyCallback {
        /**
         * After confirm policy statement
         */
        void doAfterPermitted();
    }

    public PrivacyPolicyAlert(Activity activity) {
        mActivity = activity;
    }

    public PrivacyPolicyAlert(Activity activity, PopupWindowStatistics permissionPopupWindowStatistics) {
        mActivity = activity;
        mPermissionPopupWindowStatistics = permissionPopupWindowStatistics;
    }

    /**
     * constructor
     *
     * @param activity                       context
     * @param callback                       callback
     * @param permissionPopupWindowStatistics popup window statistics
     */
    public PrivacyPolicyAlert(Activity activity, PrivacyPolicyCallback callback,
                              PopupWindowStatistics permissionPopupWindowStatistics) {
        mActivity = activity;
        mCallback = callback;
        mPermissionPopupWindowStatistics = permissionPopupWindowStatistics;
    }

    /**
     * Reads the locked state of the app-wide user mode and returns it unchanged.
     */
    public static boolean checkPermitPrivacyPolicy() {
        return AppUtil.getInstance().getAppGlobal().getUserMode().isUserModeLocked();
    }


    /**
     * Uses the instance's Activity and no update data, so each link's type comes only from its
     * label's position.
     */
    public CharSequence getStatementSequence(int intRes, int[] textRes, TextView linkView) {
        return getStatementSequence(mActivity, intRes, textRes, linkView, false, -1);
    }

    /**
     * Builds the same text in update mode; valueKey decides which update type the spans record, as
     * chosen in the full builder below.
     */
    public CharSequence getStatementSequenceSpecial(int intRes, int[] textRes, TextView linkView, int valueKey) {
        return getStatementSequence(mActivity, intRes, textRes, linkView, true, valueKey);
    }

    /**
     * The template's placeholders are filled with the labels in textRes order, and then each
     * label's first occurrence is made clickable. Example: a textRes with two entries yields spans
     * of type 0 and 1 over those two labels. Returns null for a null or empty textRes or a null
     * activity. Each call replaces the linkView's touch listener.
     */
    public CharSequence getStatementSequence(Activity activity, int intRes, int[] textRes, TextView linkView,
                                             boolean isUpdate, int valueKey) {
        if (textRes == null || textRes.length == 0 || activity == null) {
            return null;
        }
        final int length = textRes.length;
        String[] urlType = new String[length];
        int[] mTermsIndex = new int[length];
        int[] mTermsLength = new int[length];
        for (int i = 0; i < length; i++) {
            urlType[i] = activity.getString(textRes[i]);
        }
        String statementString = activity.getString(intRes, (Object[]) urlType);
        Debugger.logDebug(TAG, "getStatementSequence statementString:" + statementString);
        SpannableStringBuilder statement = new SpannableStringBuilder(statementString);
        CustomClickableSpan[] linkTypeSpans = new CustomClickableSpan[length];
        for (int j = 0; j < length; j++) {
            mTermsIndex[j] = statementString.indexOf(urlType[j]);
            mTermsLength[j] = urlType[j].length();
            // In update mode with the contact key, each span's update type equals its position.
            // With the agreement or privacy key, every span records that key. In any other case,
            // including update mode with any other key, the span carries no update data.
            if (isUpdate && valueKey == LINK_TYPE_UGC_CONTACT_US) {
                linkTypeSpans[j] = new CustomClickableSpan(activity, j, j, isUpdate);
            } else if (isUpdate && (valueKey == LINK_TYPE_USER_AGREEMENT || valueKey == LINK_TYPE_PRIVACY_POLICY)) {
                linkTypeSpans[j] = new CustomClickableSpan(activity, j, valueKey, isUpdate);
            } else {
                linkTypeSpans[j] = new CustomClickableSpan(activity, j);
            }
            statement.setSpan(linkTypeSpans[j], mTermsIndex[j], mTermsIndex[j] + mTermsLength[j],
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The offset and length arrays are handed to the handler, so it tests touches against the
        // same ranges the spans cover.
        linkView.setOnTouchListener(new LinkTypeClickHandler(linkView, mTermsIndex, mTermsLength));
        return statement;
    }

    /**
     * Span that opens the document for its link type when tapped, and draws its text in the
     * agreement color with no underline.
     */
    private static class CustomClickableSpan extends ClickableSpan {

        private Activity mActivity = null;

        private int mLinkType;

        private boolean isUpdate = false;

        /**
         * -1 when no update type was given; the value is passed to the agreement page as is.
         */
        private int updateType = -1;

        public CustomClickableSpan(Activity activity, int linkType) {
            mLinkType = linkType;
            mActivity = activity;
        }

        public CustomClickableSpan(Activity activity, int linkType, int upDateType, boolean isUpdate) {
            mLinkType = linkType;
            this.updateType = upDateType;
            mActivity = activity;
            this.isUpdate = isUpdate;
        }

        @Override
        public void onClick(View widget) {
            if (ClickUtil.isFastClick()) {
                return;
            }
            if (mActivity != null) {
                Intent intent;
                switch (mLinkType) {
                    // Both document types open WebAgreementActivity with the update flag and
                    // update type. Only the showDocumentType.key extra, 0 or 1, differs between
                    // them.
                    case LINK_TYPE_USER_AGREEMENT:
                        intent = new Intent(mActivity, WebAgreementActivity.class);
                        intent.putExtra("showDocumentType.isUpdate", isUpdate);
                        intent.putExtra("showDocumentType.upDateType", updateType);
                        intent.putExtra("showDocumentType.key", 0);
                        mActivity.startActivity(intent);
                        break;

                    case LINK_TYPE_PRIVACY_POLICY:
                        intent = new Intent(mActivity, WebAgreementActivity.class);
                        intent.putExtra("showDocumentType.isUpdate", isUpdate);
                        intent.putExtra("showDocumentType.upDateType", updateType);
                        intent.putExtra("showDocumentType.key", 1);
                        mActivity.startActivity(intent);
                        break;
                    // The contact link hands a fixed form URL to whichever app handles
                    // ACTION_VIEW, instead of opening the in-app page.
                    case LINK_TYPE_UGC_CONTACT_US:
                        Uri uri = Uri.parse("https://docs.google.com/forms/d/e/FORM_ID_PLACEHOLDER/viewform");
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                        mActivity.startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Color, shadow and underline are set after the superclass call so they override its
            // default link styling. This requires mActivity to be non-null.
            super.updateDrawState(ds);
            ds.setColor(mActivity.getColor(R.color.agreement_color));
            ds.clearShadowLayer();
            ds.setUnderlineText(false);
        }
    }

    /**
     * Touch filter for the statement TextView. A press outside every link range is consumed.
     * Presses on a link, and all other actions, fall through to the view's own handling, with
     * redraws around the press.
     */
    private static class LinkTypeClickHandler implements View.OnTouchListener {
        private TextView mLinkView;
        private int[] mTermsIndex;
        private int[] mTermsLength;

        public LinkTypeClickHandler(TextView linkView, int[] mTermsIndex, int[] mTermsLength) {
            mLinkView = linkView;
            this.mTermsIndex = mTermsIndex;
            this.mTermsLength = mTermsLength;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getActionMasked();
            float x = event.getX();
            float y = event.getY();
            // The touch point becomes the nearest character offset, which is then checked against
            // each link's range; the loop stops at the first match.
            int index = mLinkView.getOffsetForPosition(x, y);

            boolean isLinkTypeTouch = false;
            if (mTermsIndex != null && mTermsIndex.length > 0) {
                for (int i = 0; i < mTermsIndex.length; i++) {
                    isLinkTypeTouch = false;
                    if (index > mTermsIndex[i] && index < mTermsIndex[i] + mTermsLength[i]) {
                        isLinkTypeTouch = true;
                    }
                    if (isLinkTypeTouch) {
                        break;
                    }
                }
            }
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    if (!isLinkTypeTouch) {
                        // Returning true claims the press, so a press on plain text never reaches
                        // the view's own link handling.
                        return true;
                    } else {
                        if (mLinkView != null) {
                            mLinkView.invalidate();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mLinkView != null) {
                        // On release or cancel, the redraw is posted LINK_POST_INVALIDATE_DELAY
                        // milliseconds later instead of at once.
                        mLinkView.postInvalidateDelayed(LINK_POST_INVALIDATE_DELAY);
                    }
                    break;
            }
            return false;
        }
    }

    /**
     * Static variant in which every label, whatever its position, opens the privacy policy. When
     * ServerConfigManager reports that the privacy text needs updating, the spans carry the update
     * flag with the privacy type.
     */
    public static CharSequence getPrivateSequence(Activity activity, int intRes, int[] textRes, TextView linkView) {
        if (textRes == null || textRes.length == 0 || activity == null) {
            return null;
        }
        final int length = textRes.length;
        String[] urlType = new String[length];
        int[] mTermsIndex = new int[length];
        int[] mTermsLength = new int[length];
        for (int i = 0; i < length; i++) {
            urlType[i] = activity.getString(textRes[i]);
        }
        String statementString = activity.getString(intRes, (Object[]) urlType);
        Debugger.logDebug(TAG, "getStatementSequence statementString:" + statementString);
        SpannableStringBuilder statement = new SpannableStringBuilder(statementString);
        CustomClickableSpan[] linkTypeSpans = new CustomClickableSpan[length];
        for (int j = 0; j < length; j++) {
            mTermsIndex[j] = statementString.indexOf(urlType[j]);
            mTermsLength[j] = urlType[j].length();
            if (ServerConfigManager.isNeedUpdateSecrecy()) {
                linkTypeSpans[j] = new CustomClickableSpan(activity, LINK_TYPE_PRIVACY_POLICY, LINK_TYPE_PRIVACY_POLICY, true);
            } else {
                linkTypeSpans[j] = new CustomClickableSpan(activity, LINK_TYPE_PRIVACY_POLICY);
            }
            statement.setSpan(linkTypeSpans[j], mTermsIndex[j], mTermsIndex[j] + mTermsLength[j],
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        linkView.setOnTouchListener(new LinkTypeClickHandler(linkView, mTermsIndex, mTermsLength));
        return statement;
    }

    /**
     * Every label links to the contact form. Unlike the other builders, this one returns null only
     * for an empty textRes, needs mActivity to be non-null and attaches no touch listener, so the
     * caller's view keeps its own touch handling.
     */
    public CharSequence getUGCSequence(int intRes, int[] textRes, TextView linkView) {
        if (textRes == null || textRes.length == 0) {
            return null;
        }
        final int length = textRes.length;
        String[] urlType = new String[length];
        int[] mTermsIndex = new int[length];
        int[] mTermsLength = new int[length];
        for (int i = 0; i < length; i++) {
            urlType[i] = mActivity.getString(textRes[i]);
        }
        String statementString = mActivity.getString(intRes, (Object[]) urlType);
        SpannableStringBuilder statement = new SpannableStringBuilder(statementString);
        CustomClickableSpan[] linkTypeSpans = new CustomClickableSpan[length];
        for (int j = 0; j < length; j++) {
            mTermsIndex[j] = statementString.indexOf(urlType[j]);
            mTermsLength[j] = urlType[j].length();

            linkTypeSpans[j] = new CustomClickableSpan(mActivity, LINK_TYPE_UGC_CONTACT_US);
            statement.setSpan(linkTypeSpans[j], mTermsIndex[j], mTermsIndex[j] + mTermsLength[j],
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return statement;
    }

    /**
     * 上报点击弹窗
     *
     * @param itemId      item id
     * @param valueSelect value select
     * @param guideStatus is guide popupWindow
     */
    public void reportSelect(String itemId, String valueSelect, String guideStatus) {
        // Needs an instance built with a PopupWindowStatistics. Each null argument is left out of
        // the popup event rather than sent.
        StatisticsEvent event = mPermissionPopupWindowStatistics.createEvent("popup");
        if (itemId != null) {
            event.putParam("item_id", itemId);
        }
        if (valueSelect != null) {
            event.putParam("value_select", valueSelect);
        }
        if (guideStatus != null) {
            event.putParam("guide_status", guideStatus);
        }
        mPermissionPopupWindowStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }
}
