package com.coloros.videoeditor.editor.pojo;

import com.coloros.common.data.EditableClipInfo;
import com.coloros.videoeditor.template.pojo.VideoFeedVO;

import java.util.List;

/**
 * 需要更新的资源信息封装
 *
 */

public class ResourceDownloadInfo<T> {
    public String resourceUrl;
    public String videoFileUrl;
    public String feedId;
    /**
     * DownloadTimeLineUtil fills this with the parsed ITimeline. The fields are public and set
     * directly, without copying.
     */
    public T timeline;
    public VideoFeedVO feed;
    public List<EditableClipInfo> editableClipInfos;
    /**
     * force download resource or not
     */
    public boolean forceDownload = false;
    /**
     * Set when the download was started from the camera template flow.
     */
    public boolean isFromCamera;
}
