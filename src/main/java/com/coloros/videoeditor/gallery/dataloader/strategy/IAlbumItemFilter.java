package com.coloros.videoeditor.gallery.dataloader.strategy;

/**
 * Callbacks for deciding on album folders and for observing each scanned item of type T.
 */
public interface IAlbumItemFilter<T> {
    /**
     * 过滤文件夹
     * @param albumFolder 专辑信息
     * @return 满足过滤条件，返回true。
     */
    boolean filterFolder(AlbumFolder albumFolder);

    /**
     * item扫描滤过
     * @param item item
     */
    void onItemScanned(T item);
}
