/*
 * Declares a service contract, registered through ARouter's IProvider, for managing a draft's
 * resources. It covers resetting and clearing state, checking a draft's resource status against a
 * timeline using a check code, downloading a draft's resources, and updating a caption list. Each
 * call that produces a result reports it through its own listener.
 */
package com.coloros.videoeditor.drafts._api;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.coloros.videoeditor.editor.pojo.ICheckResourceStatusListener;
import com.coloros.videoeditor.editor.pojo.IDraftResourceDownloadListener;
import com.coloros.videoeditor.editor.pojo.IUpdateCaptionListener;
import com.coloros.videoeditor.editor.pojo.drafs.DraftInfo;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;

import java.util.List;

public interface IDraftResourceProvider extends IProvider {

    void reset();

    void clearResources();

    void checkResourceStatus(
            final int checkCode,
            final DraftInfo draftInfo,
            ITimeline timeline,
            ICheckResourceStatusListener listener);

    void downloadResources(final DraftInfo draftInfo, IDraftResourceDownloadListener listener);


    void updateCaptions(final List<BaseCaption> captions, final IUpdateCaptionListener listener);

}
