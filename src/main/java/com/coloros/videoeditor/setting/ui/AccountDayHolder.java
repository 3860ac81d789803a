/*
 * Binds one day cell of the sign-in grid from an AccountSingleItem: the day label, coin icon,
 * title color, background and point amount. Two values drive it. signInfo.signedFlag decides
 * whether the point amount is shown, and getIndex() is read as a sign-state code that picks the
 * icon, color and background. When getContext() returns null, the context-dependent steps are
 * skipped, but the point text is still bound.
 */
package com.coloros.videoeditor.setting.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.mine.data.AccountSingleItem;
import com.coloros.videoeditor.setting.adapter.AccountAdapter;

public class AccountDayHolder extends AccountAdapter.AccountBaseViewHolder<AccountSingleItem> {

    private static final String TAG = "AccountDayHolder";

    private SuitableSizeG2TextView titleView;
    private SuitableSizeG2TextView pointView;
    private ImageView statusIcon;

    /**
     * Both bindStatus and bindBackground set this layout's background, using the same rule that
     * state 2 alone gets the signed drawable.
     */
    private ViewGroup infoLayout;

    public AccountDayHolder(View itemView) {
        super(itemView);

        titleView = itemView.findViewById(R.id.sign_title);
        pointView = itemView.findViewById(R.id.sign_point);
        statusIcon = itemView.findViewById(R.id.iv_signed_status);
        infoLayout = itemView.findViewById(R.id.sign_info_layout);
    }

    @Override
    public void bind(AccountSingleItem accountSingleItem, int adapterPosition) {
        Context context = getContext();

        // Only flag 1 counts as signed here, so flags 0 and 2 both leave the point amount visible.
        boolean isSigned = accountSingleItem.signInfo.signedFlag == 1;
        // Without a context no resources can be resolved, so only bindPoint below runs.
        if (context != null) {
            Debugger.logDebug(TAG, "bindData,currentSignState: " + accountSingleItem.getIndex());
            bindTitle(context, accountSingleItem.signInfo.dayIndex);
            bindStatus(context, accountSingleItem.getIndex());
            bindBackground(context, accountSingleItem.getIndex());
        }

        bindPoint(isSigned, String.valueOf(accountSingleItem.signInfo.point));
    }

    private void bindTitle(Context context, int dayIndex) {
        if (titleView != null) {
            // The account_day string is used as a format template that receives the day number.
            String dayIndexString = String.format(context.getString(R.string.account_day), dayIndex);
            titleView.setText(dayIndexString);
        }
    }

    private void bindPoint(boolean isSignedOfToday, String point) {
        if (pointView != null) {
            // The amount is shown only before signing, e.g. flag 0 with point 5 shows "5"; once
            // flag 1 is set, the view is removed from layout.
            if (!isSignedOfToday) {
                pointView.setVisibility(View.VISIBLE);
                pointView.setText(point);
            } else {
                pointView.setVisibility(View.GONE);
            }
        }
    }

    private void bindStatus(Context context, int currentSignState) {
        // States 1 and 2 show the success coin; 0 and any other value show the plain coin.
        int statusSrcId = isSignedState(currentSignState) ? R.drawable.account_coin_success : R.drawable.account_coin;

        if (statusIcon != null) {
            statusIcon.setImageDrawable(context.getDrawable(statusSrcId));
        }

        int titleSignStateTextColorId = R.color.sign_info_title_sign_text_color;
        // States 0 and 2 use the un-signed title color; for example, state 1 gets the signed
        // color, the success coin and the no-sign background.
        if (currentSignState == 2 || currentSignState == 0) {
            titleSignStateTextColorId = R.color.sign_info_title_un_sign_text_color;
        }
        if (titleView != null) {
            titleView.setTextColor(context.getColor(titleSignStateTextColorId));
        }

        int signStateBackGroundResId = R.drawable.account_sign_info_item_no_sign_background;
        // Only state 2 switches to the signed background; every other state keeps the default
        // assigned above.
        if (currentSignState == 2) {
            signStateBackGroundResId = R.drawable.account_sign_info_item_sign_background;
        }
        if (infoLayout != null) {
            infoLayout.setBackground(context.getDrawable(signStateBackGroundResId));
        }
    }

    private void bindBackground(Context context, int currentSignState) {
        int signStateBackGroundResId = R.drawable.account_sign_info_item_no_sign_background;
        if (currentSignState == 2) {
            signStateBackGroundResId = R.drawable.account_sign_info_item_sign_background;
        }
        if (infoLayout != null) {
            infoLayout.setBackground(context.getDrawable(signStateBackGroundResId));
        }
    }

    private boolean isSignedState(int currentSignState) {
        return currentSignState == 2
                || currentSignState == 1;
    }

}
