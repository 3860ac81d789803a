/*
 * Modal dialog reporting a sign-in result. It shows a four-column grid of day items through
 * AccountAdapter, the total points, today's earned points, and an exchange button that opens the
 * credit market and sends a statistics event. Callers construct it, call setData, setDialogState
 * and setStatistics, then call show(). The first super.show() runs onCreate and initViews, so the
 * view fields exist before show() fills in text and visibility. Only dialog state 2 is treated as
 * the force-sign mode, which reveals the total, title, grid and bottom area; any other state hides
 * them.
 */
package com.coloros.videoeditor.setting.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.DeviceUtil;
import com.coloros.common.utils.SystemUtils;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.mine.data.BaseAccountInfoItem;
import com.coloros.videoeditor.setting.adapter.AccountAdapter;
import com.coloros.videoeditor.ui.webview.MallJsApiExecutor;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.MainMineFragmentPageStatistics;

import java.util.List;

public class AccountSignSuccessDialog extends Dialog implements View.OnClickListener {

    /**
     * Created with the dialog, so setData can fill it before onCreate; initViews attaches it to
     * the grid later.
     */
    private AccountAdapter adapter = new AccountAdapter();

    private SuitableSizeG2TextView totalPointView;
    private SuitableSizeG2TextView currentPointView;

    private SuitableSizeG2TextView titleView;

    private ImageView closeButton;
    private RecyclerView recyclerView;

    private List<BaseAccountInfoItem> infoItems;
    private int totalPoint = 0;
    private int currentPoint = 0;
    /**
     * Only the value 2 has an effect, in show(); the default 1 and any other value select the
     * reduced layout.
     */
    private int dialogState = 1;

    private boolean signedToday = false;
    private ViewGroup signInfoContainer = null;
    private ViewGroup bottomContainer = null;
    private Button exchangeButton = null;
    private MainMineFragmentPageStatistics statistics = null;
    public AccountSignSuccessDialog(Context context) {
        super(context, R.style.SupportForceDarkStyle);

        // With cancel disabled, Back does not close the dialog; only the close and exchange
        // buttons call dismiss().
        setCancelable(false);
        setOnCancelListener(null);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().setGravity(Gravity.CENTER);

        // requestWindowFeature must come before setContentView, or Android throws
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.account_sign_success_dialog_layout);
        setCanceledOnTouchOutside(false);

        initViews();
    }

    public void setData(List<BaseAccountInfoItem> infoItems, int totalPoint, int currentPoint, boolean signedToday) {
        this.infoItems = infoItems;
        // The caller's list is handed straight to the adapter; data set after the dialog is
        // showing only appears if the adapter refreshes.
        adapter.setDataSource(this.infoItems);
        this.totalPoint = totalPoint;
        this.currentPoint = currentPoint;
        this.signedToday = signedToday;
    }

    public void setStatistics(MainMineFragmentPageStatistics s) {
        statistics = s;
    }

    public void setDialogState(int state) {
        dialogState = state;
    }

    @Override
    public void show() {
        // super.show() must come first: on first display it runs onCreate, which finds the views
        // that the calls below need.
        super.show();
        setTotalPointText(String.valueOf(totalPoint));
        // 更新完信息再做显示处理
        if (signedToday) {
            showAlreadySignedInfo();
        } else {
            setCurrentPointText(String.valueOf(currentPoint));
        }
        // For example, state 2 with signedToday false shows every section, while state 1 hides the
        // total, title, grid and bottom area.
        boolean isForceSign = dialogState == 2;
        updateVisibility(isForceSign, signedToday);
        Debugger.logDebug("AccountSignSuccessDialog", "show, mDialogState: " + dialogState);
    }

    private void updateVisibility(boolean isForceSignDialog, boolean isSignToday) {
        // This runs after the text setters, so it overrides them; with force false, the VISIBLE
        // set by setCurrentPointText becomes GONE.
        int state = isForceSignDialog ? View.VISIBLE : View.GONE;
        if (totalPointView != null) {
            totalPointView.setVisibility(state);
        }
        if (titleView != null) {
            titleView.setVisibility(state);
        }
        if (signInfoContainer != null) {
            // Once the user has signed today, the today-points container stays hidden in both
            // modes.
            if (isSignToday) {
                signInfoContainer.setVisibility(View.GONE);
            } else {
                signInfoContainer.setVisibility(state);
            }
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(state);
        }
        if (bottomContainer != null) {
            bottomContainer.setVisibility(state);
        }
        if (isForceSignDialog) {
            // In force mode the main container is resized to wrap its content, so it grows to hold
            // the revealed grid; the layout must contain this id.
            ViewGroup mainContainer = findViewById(R.id.account_main_info_container);
            ViewGroup.LayoutParams layoutParams = mainContainer.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mainContainer.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.account_close) {
            dismiss();
        } else if (v.getId() == R.id.btn_change_present) {
            // The exchange path opens the market and reports the event before closing.
            MallJsApiExecutor.openCreditMarket(getOwnerActivity());
            reportExchangeEvent();
            dismiss();
        }
    }

    private void setTotalPointText(String totalPoint) {
        Debugger.logDebug("AccountSignSuccessDialog", "setSignTotalPoint, mSignTotalPoint" + totalPointView
                + ", signTotalPoint: " + totalPoint);
        if (totalPointView == null) {
            return;
        }

        // The label and the number are joined with no separator, e.g. the label text followed
        // directly by "120".
        String totalSignText = getContext().getString(R.string.account_current_integral) + totalPoint;

        totalPointView.setText(totalSignText);
    }

    private void setCurrentPointText(String currentPoint) {
        // 有积分时这个view显示
        if (signInfoContainer != null) {
            // Shown here because this path runs only when today's points are being displayed.
            signInfoContainer.setVisibility(View.VISIBLE);
        }
        if (currentPointView != null) {
            Debugger.logDebug("AccountSignSuccessDialog", "setSignCurrentPoint,signCurrentPoint: " + currentPoint);
            currentPointView.setText(currentPoint);
        }
        // recyclerview换了放置控件
        if (recyclerView != null && signInfoContainer != null) {
            // The cast requires the grid's parent to be a RelativeLayout; the grid is placed
            // directly under the points container with no top margin.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
            params.addRule(RelativeLayout.BELOW, signInfoContainer.getId());
            params.topMargin = 0;
            recyclerView.setLayoutParams(params);
        }
    }

    private void showAlreadySignedInfo() {
        Debugger.logDebug("AccountSignSuccessDialog", "hideSignInfo, mSignCurrentInfoContainer: " + (signInfoContainer == null));
        // 今天点过签到才会隐藏view
        if (signInfoContainer != null) {
            signInfoContainer.setVisibility(View.GONE);
        }
        if (titleView != null) {
            titleView.setText(getContext().getString(R.string.account_already_login_today));
            titleView.setTextSize(getContext().getResources().getDimensionPixelOffset(R.dimen.sign_already_title_text_size));
        }
        if (recyclerView != null && titleView != null) {
            // When already signed, the grid is moved under the title instead, with a dedicated top
            // margin.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
            params.addRule(RelativeLayout.BELOW, titleView.getId());
            params.topMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.account_recycleview_already_sign_marin_top);
            recyclerView.setLayoutParams(params);
        }
    }

    private void initViews() {
        recyclerView = findViewById(R.id.rv_sign_success);
        closeButton = findViewById(R.id.account_close);
        closeButton.setOnClickListener(this);
        recyclerView.setAdapter(adapter);

        totalPointView = findViewById(R.id.sign_success_total_point);
        bottomContainer = findViewById(R.id.sign_bottom_container);
        titleView = findViewById(R.id.sign_success_title);
        currentPointView = findViewById(R.id.sign_current_point);
        exchangeButton = findViewById(R.id.btn_change_present);
        exchangeButton.setOnClickListener(this);
        // The exchange entry is hidden when the gallery app is missing or when either SystemUtils
        // brand check returns true.
        boolean isGalleryInstalled = DeviceUtil.isGalleryInstalled();
        if (!isGalleryInstalled || SystemUtils.isOnePlus() || SystemUtils.isRealmeBrand()) {
            exchangeButton.setVisibility(View.GONE);
        }
        signInfoContainer = findViewById(R.id.sign_success_today_container);

        // Four columns, so adapter positions 0 to 3 form the first row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
        recyclerView.setLayoutManager(gridLayoutManager);

        final int spacing = getContext().getResources().getDimensionPixelSize(R.dimen.sign_item_space);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                //设置padding
                outRect.left = spacing;
                outRect.right = spacing;
                outRect.bottom = spacing;
                // Only rows after the first get a top offset, so rows are separated by bottom plus
                // top spacing; with spacing 8px, that is 16px between rows and 0 above the first
                // row.
                if (parent.getChildAdapterPosition(view) >= 4) {
                    outRect.top = spacing;
                }
            }
        });
    }

    private void reportExchangeEvent() {
        // Without a statistics object, the click is only logged and no event is sent.
        if (null == statistics) {
            Debugger.logDebug("AccountSignSuccessDialog", "signStatistic, null == settingStatistics");
            return;
        }
        StatisticsEvent event = statistics.createEvent("select");
        // The event is named "select" with sign_value "exchange", which marks this report as
        // coming from the exchange button.
        event.putParam("sign_value", "exchange");
        statistics.dispatchReport(new BaseStatistic.EventReport(event));
    }
}
