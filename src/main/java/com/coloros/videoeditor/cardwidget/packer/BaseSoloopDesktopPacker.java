/*
 * Base class for the card packers. It holds the card data plus the id, type and host id decoded
 * from a card code, and lets a subclass's onPack share an image Uri with the card's host.
 * grantUriToPackage asks getTargetPackage for the host's package name and grants that package read
 * and write access on the Uri.
 */
package com.coloros.videoeditor.cardwidget.packer;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.cardwidget.data.BaseDesktopCardData;
import com.oplus.cardwidget.domain.pack.BaseDataPack;

/**
 * 基础打包类，完成基本卡片类型标记、Uri权限分发
 */
public abstract class BaseSoloopDesktopPacker<T extends BaseDesktopCardData> extends BaseDataPack {

    private static final String TAG = "BaseSoloopDesktopPacker";

    /**
     * The constructor sets these once, and subclasses read them in onPack to fill views and click
     * params.
     */
    public T cardData;
    public int cardId;
    public int cardType;
    public int cardHostId;

    public BaseSoloopDesktopPacker(T cardData, int cardId, int cardType, int cardHostId) {
        this.cardData = cardData;
        this.cardId = cardId;
        this.cardType = cardType;
        this.cardHostId = cardHostId;
    }

    /**
     * An empty package name stops here after logging, so the Uri is not granted to anyone.
     */
    public void grantUriToPackage(final Uri uri, final int cardHostId) {
        String packName = getTargetPackage(cardHostId);
        if (TextUtils.isEmpty(packName)) {
            Debugger.logError(TAG, "error: packName not allow empty.");
            return;
        }
        getContext().grantUriPermission(packName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    @NonNull
    public String getTargetPackage(int cardHostId) {
        // Host ids 0 and 1 map to fixed packages. Any other id yields an empty string, which makes
        // grantUriToPackage log an error and grant nothing.
        switch (cardHostId) {
            case 0:
                return "com.coloros.assistantscreen";
            // 桌面
            case 1:
                return "com.android.launcher";
            default:
                return "";
        }
    }
}
