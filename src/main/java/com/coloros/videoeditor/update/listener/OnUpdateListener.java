package com.coloros.videoeditor.update.listener;

/**
 * 版本更新监听器
 */
public interface OnUpdateListener {
    /**
     * 显示更新
     * @param isForceUpgrade 是否是强制升级
     */
    public void onShowUpdate(boolean isForceUpgrade);

    /**
     * 稍后更新
     * @param showUpdateLaterReminder 是否显示稍后更新提醒
     */
    public void onDismissUpdate(boolean showUpdateLaterReminder);
}
