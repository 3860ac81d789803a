/*
 * Loads the directory list of the media set at the param's path in one call to getDirInfos with
 * start 0 and count -1. Each load registers this loader as a content listener, so a change in the
 * set reloads the list through the base class. There is no paging: append is not read and
 * tryLoadNextPage keeps the base no-op.
 */
package com.coloros.videoeditor.gallery.dataloader.impl;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.gallery.data.DataManager;
import com.coloros.videoeditor.gallery.data.MediaDirInfo;
import com.coloros.videoeditor.gallery.data.MediaSet;
import com.coloros.videoeditor.gallery.dataloader.BaseDataLoader;
import com.coloros.videoeditor.gallery.dataloader.param.MediaLoadParam;

import java.util.List;

public class MediaDirDataLoader extends BaseDataLoader<List<MediaDirInfo>, MediaLoadParam> {
    private com.coloros.videoeditor.gallery.data.MediaSet mediaSet = null;

    @Override
    protected List<MediaDirInfo> loadData(MediaLoadParam loadParam, boolean append) {
        // A load posted without a param yields null instead of failing.
        if (loadParam == null) {
            return null;
        }
        mediaSet = DataManager.getInstance().getMediaSet(loadParam.getPath());
        if (mediaSet != null) {
            mediaSet.addContentListener(this);
            long startTime = System.currentTimeMillis();
            List<MediaDirInfo> list = mediaSet.getDirInfos(0, -1);
            Debugger.logInfo("MediaDirDataLoader",
                    "MediaDataLoader load data use time: " + Debugger.formatElapsed(startTime));
            return list;
        }
        return null;
    }

    @Override
    public void release() {
        super.release();
        // Returns early when no load ever found a set; otherwise it unregisters and drops the
        // reference so a repeat call does nothing.
        if (mediaSet == null) {
            return;
        }
        mediaSet.removeContentListener(this);
        mediaSet = null;
    }
}
