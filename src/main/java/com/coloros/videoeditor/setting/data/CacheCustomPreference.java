/*
 * Settings row that shows how much cache is stored and clears it when tapped. Binding looks up the
 * title, summary and spinner views and fills the summary with the formatted size. A tap on key
 * pref_clean_cache, unless judged too fast, shows a waiting dialog and the spinner, then a
 * thread-pool job clears the cache and posts message 1 on success or 2 on failure, 500 ms later,
 * to the handler. The handler closes the dialog, re-reads the size, swaps the spinner back for the
 * summary and toasts the outcome; it uses the views from the last bind, so a bind must come before
 * a tap.
 */
package com.coloros.videoeditor.setting.data;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.icu.text.DecimalFormat;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.thread.ThreadPool;
import com.coloros.common.ui.CommonCircleProgressBar;
import com.coloros.common.ui.CustomAlertDialog;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.CustomDialogHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.setting.ui.PreferenceClickListener;
import com.coloros.videoeditor.util.CleanCacheUtils;

/**
 * 缓存清理自定义Preference控件
 *
 */
public class CacheCustomPreference extends Preference {
    private SuitableSizeG2TextView titleView = null;
    private SuitableSizeG2TextView summaryView = null;
    private CommonCircleProgressBar progressBar = null;
    private CleanCacheUtils cleanCacheUtils;
    private String title;
    private PreferenceClickListener clickListener;
    /**
     * Built on the first clean and reused by later ones, with only its title reset.
     */
    private CustomAlertDialog loadingDialog;

    public CacheCustomPreference(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        // Title from the custom attribute; null when unset, leaving the layout's own title text in
        // place.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.CustomPreference);
        title = typedArray.getString(R.styleable.CustomPreference_preferenceTitle);
        typedArray.recycle();
    }

    public CacheCustomPreference(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * A no-argument Handler delivers on the looper of the thread that creates the preference.
     * Messages 1 and 2 do the same UI reset and differ only in the toast text.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    dismissDialog();
                    updateCacheSize();
                    progressBar.setVisibility(View.GONE);
                    summaryView.setVisibility(View.VISIBLE);
                    ScreenUtils.showToast(getContext(), R.string.clean_cache_success);
                    break;
                case 2:
                    dismissDialog();
                    updateCacheSize();
                    progressBar.setVisibility(View.GONE);
                    summaryView.setVisibility(View.VISIBLE);
                    ScreenUtils.showToast(getContext(), R.string.clean_cache_fail);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        super.onBindViewHolder(holder);
        // Stored in fields for startClean and the handler, so they always refer to the row from
        // the most recent bind.
        titleView = (SuitableSizeG2TextView) holder.findViewById(R.id.preference_title);
        summaryView = (SuitableSizeG2TextView) holder.findViewById(R.id.title_summary);
        progressBar = (CommonCircleProgressBar) holder.findViewById(R.id.loading_view);
        if (!TextUtil.isEmpty(title)) {
            titleView.setText(title);
        }
        summaryView.setVisibility(View.VISIBLE);
        // The size is read again on every bind, so the row shows the current size whenever it is
        // redrawn.
        updateCacheSize();
    }

    @Override
    protected void onClick() {
        super.onClick();

        String clickedKey = getKey();
        Debugger.logVerbose("VerticalCustomPreference", "onClick(),clickedKey:" + clickedKey);

        // A tap that ClickUtil judges too soon after the previous one for this key is dropped, so
        // one tap starts only one clean.
        if (ClickUtil.isFastClick(clickedKey)) {
            // 快速点击
            return;
        }
        switch (clickedKey) {
            case "pref_clean_cache":
                // The clean is started before the listener is told about the tap.
                startClean();

                if (null != clickListener) {
                    clickListener.onKeyClicked(clickedKey);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 更新缓存文件夹的大小
     *
     */
    private void updateCacheSize() {
        // Also fills the field that the clean job reads, so startClean depends on a bind having
        // run this first.
        cleanCacheUtils = CleanCacheUtils.getInstance();

        //更新缓存文件大小信息
        long cacheSize = cleanCacheUtils.getAllCacheDirSize();
        summaryView.setText(formatSize(cacheSize));
    }

    /**
     * 格式化缓存文件显示规则
     *
     * @param size
     * @return
     */
    public static String formatSize(long size) {
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;
        DecimalFormat df = new DecimalFormat("#.00");
        // Integer division: any size below 1024, including 0 and negative values, returns "0 B".
        if (size / kb == 0) {
            return "0 B";
        } else if (size / kb < 1) {
            return df.format((double) size) + " B";
        } else if (size / mb < 1) {
            return df.format(size / (double) kb) + " KB";
        } else if (size / gb < 1) {
            return df.format(size / (double) mb) + " MB";
        } else {
            return df.format(size / (double) gb) + " GB";
        }
    }

    private void startClean() {
        if (loadingDialog == null) {
            // The first call builds the dialog with the waiting text, and later calls only set
            // that title again.
            loadingDialog = CustomDialogHelper.createDialog(getContext(), getContext().getResources().getString(R.string.clean_cache_waiting), null);
        } else {
            loadingDialog.setTitle(R.string.clean_cache_waiting);
        }

        loadingDialog.show();
        progressBar.setVisibility(View.VISIBLE);
        summaryView.setVisibility(View.GONE);
        // The clearing runs off the UI thread; its outcome reaches the UI only through the handler
        // message.
        BaseApplication.getInstance().getThreadPool().submit(new ThreadPool.Job<Void>() {
            @Override
            public Void run(ThreadPool.JobContext jc) {
                Message msg = new Message();
                //一次性清除缓存
                boolean result = cleanCacheUtils.clearAllCache();
                if (result) {
                    msg.what = 1;
                    // With the 500 ms delay, the dialog and spinner stay up for at least that long
                    // after clearing ends, even when it is instant.
                    handler.sendMessageDelayed(msg, 500L);
                } else {
                    msg.what = 2;
                    handler.sendMessageDelayed(msg, 500L);
                }
                return null;
            }
        });
    }

    /**
     * 取消还未执行的handler消息
     *
     */
    public void cancelPendingMessages() {
        // Removes any outcome not yet delivered, so after this call no dismiss, size refresh or
        // toast happens for it.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void setClickListener(PreferenceClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private void dismissDialog() {
        // The context is cast to Activity, so this preference must live in an Activity; the dialog
        // is closed only while that Activity is neither finishing nor destroyed.
        if (loadingDialog != null && loadingDialog.isShowing() &&
                !((Activity) getContext()).isFinishing() && !((Activity) getContext()).isDestroyed()) {
            loadingDialog.dismiss();
        }
    }
}
