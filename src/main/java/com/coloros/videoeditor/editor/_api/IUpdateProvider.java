/*
 * ARouter provider contract for update handling: check for an update, show or dismiss its dialog,
 * ignore a version, attach popup statistics, and read or clear interested-feed info.
 */
package com.coloros.videoeditor.editor._api;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.coloros.videoeditor.editor.pojo.update.InterestedFeedInfo;
import com.pribelio.statistic.impl.PopupWindowStatistics;

public interface IUpdateProvider extends IProvider {
    void checkUpdate();

    void showUpdateDialog(Context context, String type, String from);

    void setStatistics(PopupWindowStatistics presenter);

    void ignoreVersion(String versionName);

    InterestedFeedInfo getInterestedFeedInfo();

    void clearInterestedFeedInfo();

    void dismissUpdate();

}
