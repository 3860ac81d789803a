/*
 * Shows a loading view and an error view over the web page and switches them as the page loads,
 * fails or times out. onCreate must run first, since it inflates both views into the container.
 * onPageStarted shows the loading view and schedules the timeout task; onPageFinished,
 * onReceivedError or the timeout task then ends the load. The state field records the outcome, so
 * a finish that follows an error keeps the error view.
 */
package com.coloros.videoeditor.ui.webview;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.main.R;
import com.heytap.webview.extension.fragment.IStateViewAdapter;
import com.heytap.webview.extension.fragment.WebExtFragment;
import com.heytap.webview.extension.utils.ThreadUtil;

class SoloopStateViewAdapter implements IStateViewAdapter {

    /**
     * 加载中
     */
    private static final int STATE_ING = 1;

    /**
     * 加载完成
     */
    private static final int STATE_SUCCESS = 2;

    /**
     * 加载失败
     */
    private static final int STATE_FAILURE = 3;

    /**
     * 加载超时
     */
    private static final int STATE_TIMEOUT = 4;


    /**
     * 目前状态
     */
    private int state;

    private View errorView;
    private View loadingView;
    private ViewGroup container;
    private WebExtFragment fragment;

    private Runnable timeoutTask;

    SoloopStateViewAdapter(WebExtFragment fragment) {
        this.fragment = fragment;
        // Marks the load as timed out and shows the error view; it is posted on each page start
        // and removed whenever the load ends or the adapter is destroyed.
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                state = STATE_TIMEOUT;
                errorView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
            }
        };
    }


    /**
     * 开始执行
     */
    @Override
    public void onPageStarted() {
        Debugger.logDebug("SoloopStateViewAdapter", "pageStart");
        state = STATE_ING;
        // Removing before posting keeps only one pending timeout, so a new page start restarts the
        // 30000 delay instead of stacking tasks.
        ThreadUtil.INSTANCE.removeFromUI(timeoutTask);
        ThreadUtil.INSTANCE.postToUIThread(30000L, timeoutTask);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * 进度发生变化
     *
     * @param newProgress 新的进度
     */
    @Override
    public void onProgressChanged(int newProgress) {

    }

    /**
     * 完成执行
     */
    @Override
    public void onPageFinished() {
        Debugger.logDebug("SoloopStateViewAdapter", "pageFinish");
        // A page finish can also follow a failed load; returning here keeps the error view visible
        // instead of hiding it.
        if (state == STATE_FAILURE) {
            return;
        }
        state = STATE_SUCCESS;
        ThreadUtil.INSTANCE.removeFromUI(timeoutTask);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * 错误信息
     *
     * @param errorCode 错误码
     * @param message   错误信息
     */
    @Override
    public void onReceivedError(int errorCode, CharSequence message) {
        Debugger.logDebug("SoloopStateViewAdapter", "error:" + errorCode + ", " + message);
        state = STATE_FAILURE;
        ThreadUtil.INSTANCE.removeFromUI(timeoutTask);
        errorView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * 创建状态视图
     *
     * @param container  容器
     * @param bundle 设置
     */
    @Override
    public void onCreate(ViewGroup container, Bundle bundle) {
        //初始化
        Context context = container.getContext();
        // Inflating with the container as root attaches the layout to it and returns the
        // container, so the lookups below search its children.
        View rootView = LayoutInflater.from(context).inflate(R.layout.webview_loading_layout, container);
        this.container = container;
        loadingView = rootView.findViewById(R.id.default_status_loading);
        errorView = rootView.findViewById(R.id.default_status_error);
        // Tapping the error view reloads the fragment's WebView to retry the page.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.getWebView(WebView.class).reload();
            }
        });
        TextView textView = rootView.findViewById(R.id.default_error_title);
        textView.setText(R.string.network_error_and_retry);
    }

    /**
     * 保存状态
     *
     * @param bundle 界面数据
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {

    }

    /**
     * 显示
     */
    @Override
    public void onResume() {

    }

    /**
     * 暂停显示
     */
    @Override
    public void onPause() {

    }

    /**
     * 销毁
     */
    @Override
    public void onDestroy() {
        // Cancelling the timeout stops it from touching the views after the container is emptied;
        // nulling it makes a second call skip this step.
        if (timeoutTask != null) {
            ThreadUtil.INSTANCE.removeFromUI(timeoutTask);
            timeoutTask = null;
        }
        fragment = null;
        container.removeAllViews();
    }
}
