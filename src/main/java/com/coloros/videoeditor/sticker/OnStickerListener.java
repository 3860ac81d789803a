/*
 * Callbacks from a sticker list to its host. onStickerDownloaded is the only method without an
 * empty default, so it is the only one an implementer must supply.
 */
package com.coloros.videoeditor.sticker;

import android.util.SparseArray;

import com.coloros.videoeditor.resource.room.entity.StickerEntity;

public interface OnStickerListener {
    default void onScrollIdle() {
    }

    default void onRetryClick() {
    }

    default void onStickersExposed(SparseArray<StickerEntity> visibleItems) {
    }

    default void onStickerSelected(StickerEntity stickerEntity) {
    }

    /**
     * Called after a download completes, with the refreshed entity and its list position.
     */
    void onStickerDownloaded(StickerEntity stickerEntity, int position);

    default void onStickerClicked(StickerEntity stickerEntity) {
    }

    default void onStickerDownloadProgress(StickerEntity stickerEntity, int position) {

    }

    default void onPageEnter() {

    }

    default void onPageLeave() {

    }

    default void onPageRefresh() {
    }
}
