/*
 * Binds the summary cell of the sign-in grid from an AccountTotalItem's AccountTotalSignInfo: the
 * total day count with a plural unit, today's point amount, text colors, the background and the
 * coin icon, each keyed on signedFlag. Flags 0 and 2 use the un-signed color and show the points.
 * Flag 1 hides the points and shows the success coin. Only flag 2 gets the signed background. Each
 * bind step returns early when its view or the context is null, so a partial layout still binds
 * the parts it has.
 */
package com.coloros.videoeditor.setting.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.mine.data.AccountTotalItem;
import com.coloros.videoeditor.mine.data.AccountTotalSignInfo;
import com.coloros.videoeditor.setting.adapter.AccountAdapter;

public class AccountTotalInfoHolder extends AccountAdapter.AccountBaseViewHolder<AccountTotalItem> {

    private SuitableSizeG2TextView totalDayView;
    private SuitableSizeG2TextView otherDayPointView;
    private SuitableSizeG2TextView totalTitleView;
    private ViewGroup infoLayout = null;
    private ImageView presentIcon;

    public AccountTotalInfoHolder(View itemView) {
        super(itemView);

        totalDayView = itemView.findViewById(R.id.total_sign_day);
        otherDayPointView = itemView.findViewById(R.id.sign_other_day_point);
        infoLayout = itemView.findViewById(R.id.sign_total_info_layout);
        presentIcon = itemView.findViewById(R.id.iv_account_present);
        totalTitleView = itemView.findViewById(R.id.sign_total_title);
    }

    @Override
    public void bind(AccountTotalItem accountTotalItem, int adapterPosition) {
        // All three bind steps read the same signedFlag, so they agree on the displayed state.
        AccountTotalSignInfo signInfo = accountTotalItem.signInfo;
        bindTotalDay(signInfo.totalDay, signInfo.signedFlag);
        bindOtherPoint(signInfo.todayPoint, signInfo.signedFlag);

        bindSignStatus(signInfo.signedFlag);
    }

    private void bindTotalDay(int totalDayCount, int signedFlag) {
        if (totalDayView == null || getContext() == null) {
            return;
        }
        Resources resources = getContext().getResources();
        // The plural form is chosen by the count; e.g. totalDayCount 5 produces "5 " followed by
        // the unit form the resources give for 5.
        String dayUnit = resources.getQuantityString(R.plurals.account_day_unit, totalDayCount);
        String totalSignText = totalDayCount + " " + dayUnit;
        totalDayView.setText(totalSignText);

        int contentColorId = R.color.sign_info_title_sign_text_color;
        // Flags 0 and 2 use the un-signed color for both the count and the title; flag 1 and any
        // other value use the signed color.
        if (signedFlag == 0 || signedFlag == 2) {
            contentColorId = R.color.sign_info_title_un_sign_text_color;
        }
        totalDayView.setTextColor(getContext().getColor(contentColorId));
        if (totalTitleView != null) {
            totalTitleView.setTextColor(getContext().getColor(contentColorId));
        }
    }

    private void bindOtherPoint(int otherDayPoint, int signedFlag) {
        Debugger.logDebug("AccountTotalInfoHolder", "setSignOtherPoint,signTodayPoint: " + otherDayPoint + ", signFlag: " + signedFlag);
        if (otherDayPointView == null || getContext() == null) {
            return;
        }
        otherDayPointView.setText(String.valueOf(otherDayPoint));
        // Points show only for flags 2 and 0; e.g. flag 1 with todayPoint 10 still sets the text
        // "10" but hides the view.
        if (signedFlag == 2 || signedFlag == 0) {
            otherDayPointView.setVisibility(View.VISIBLE);
        } else {
            otherDayPointView.setVisibility(View.GONE);
        }
    }


    private void bindSignStatus(int signedFlag) {
        Context context = getContext();
        if (context == null) {
            Debugger.logError("AccountTotalInfoHolder", "setSignStatus context == null");
            return;
        }
        int signStateBackGroundResId = R.drawable.account_sign_info_item_no_sign_background;
        // Only flag 2 gets the signed background; flag 1 keeps the no-sign background.
        if (signedFlag == 2) {
            signStateBackGroundResId = R.drawable.account_sign_info_item_sign_background;
        }
        if (infoLayout != null) {
            infoLayout.setBackground(context.getDrawable(signStateBackGroundResId));
        }

        int coinSignStateIconResId = R.drawable.account_coin;
        // Unlike AccountDayHolder, where state 2 also gets the success coin, only flag 1 gets it
        // here.
        if (signedFlag == 1) {
            coinSignStateIconResId = R.drawable.account_coin_success;
        }
        if (presentIcon != null) {
            presentIcon.setImageDrawable(context.getDrawable(coinSignStateIconResId));
        }
    }
}
