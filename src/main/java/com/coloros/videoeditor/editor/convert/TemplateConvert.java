/*
 * Resolves the template named in a template JSON request and tells a TemplateApplyListener when it
 * is ready locally or has failed. convertTemplate parses the JSON into a TimeLine and reads the
 * template id. It then either reports onReady at once or, when a network connection exists,
 * registers mProgressListener and starts a download, optionally refreshing the template list
 * first. Download outcomes reach the listener only through mProgressListener, so a listener set
 * before convertTemplate receives them. removeProgressListener unregisters it from the shared
 * TemplateManager.
 */
package com.coloros.videoeditor.editor.convert;

import android.content.Context;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.videoeditor.resource.listener.OnLoadingListener;
import com.coloros.videoeditor.resource.room.entity.TemplateEntity;
import com.coloros.videoeditor.template.TemplateManager;
import com.coloros.videoeditor.template.data.Template;
import com.pribelio.requestconverter.data.Resource;
import com.pribelio.requestconverter.data.TimeLine;
import com.pribelio.requestconverter.data.networkdata.TemplateResponseBean;

import java.util.List;

public class TemplateConvert {
    private static final String TAG = "TemplateConvert";

    /**
     * May be null; every callback checks it, so results are dropped when no listener is set.
     */
    private TemplateApplyListener mListener;

    /**
     * Forwards TemplateManager events. onTemplateReady reports the id of whichever template became
     * ready, and onFinish always reports error 262 whatever errorCode it received; progress is
     * ignored.
     */
    private TemplateManager.UpdateDownloadProgress mProgressListener
            = new TemplateManager.UpdateDownloadProgress() {
        @Override
        public void onProgress(int progress, int templateId) {

        }

        @Override
        public void onTemplateReady(Template template,
                                    TemplateManager.TemplateDownloadInfo templateInfo) {
            if (mListener != null) {
                mListener.onReady(template.getTemplateId());
            }
        }

        @Override
        public void onFinish(int errorCode, int templateId, TemplateManager.TemplateDownloadInfo templateInfo) {
            if (mListener != null) {
                mListener.onError(262);
            }
        }
    };

    public void setListener(TemplateApplyListener listener) {
        mListener = listener;
    }

    public void removeProgressListener() {
        TemplateManager.getInstance().removeProgressListener(mProgressListener);
    }

    /**
     * Use templateJson info to find local template.
     * if not find template, start load template.
     *
     * @param templateJson  the templateJson info
     * @param useLocalCache use local cache do not load.
     */
    public void convertTemplate(String templateJson, boolean useLocalCache) {
        Debugger.logDebug(TAG, "onConvert");

        // Each of the three parse steps (timeline, template resource, its detail) fails with error
        // 262 when its result is null.
        Converter converter = new Converter();
        TimeLine timeLine = converter.parseTimeLine(templateJson);
        if (timeLine == null) {
            if (mListener != null) {
                Debugger.logError(TAG, "onConvert ,timeLine == null");
                mListener.onError(262);
            }
            return;
        }
        Resource<TemplateResponseBean.TemplateListBean> templateResource = timeLine.getTemplateResource();
        if (templateResource == null) {
            if (mListener != null) {
                Debugger.logError(TAG, "onConvert ,templateResource == null");
                mListener.onError(262);
            }
            return;
        }
        TemplateResponseBean.TemplateListBean templateListBean = templateResource.getDetail();
        if (templateListBean == null) {
            if (mListener != null) {
                Debugger.logError(TAG, "onConvert ,templateListBean == null");
                mListener.onError(262);
            }
            return;
        }
        final int templateId = templateListBean.getTemplateId();

        // A template that is already present and needs no download is reported ready immediately,
        // with no network check.
        if (needsDownload(templateId)) {
            Context context = BaseApplication.getAppContext().getBaseContext();
            // The network is checked only when a download is needed; with no connection, error 3
            // is reported.
            if (!NetworkUtils.isConnected(context)) {
                if (mListener != null) {
                    Debugger.logError(TAG, "onConvert ,network disable");
                    mListener.onError(3);
                }
                return;
            }
            // Registered before any download starts, so that ready and finish events reach the
            // listener.
            TemplateManager.getInstance().addProgressListener(mProgressListener);
            if (!useLocalCache) {//refresh the template list before downloading
                // With useLocalCache false, the list is reloaded and the download starts from
                // onLoadingFinish whatever errorCode it carries.
                TemplateManager.getInstance().setLoadingListener(new OnLoadingListener<TemplateEntity>() {
                    @Override
                    public void onLoadingFinish(int errorCode, List<TemplateEntity> appListEntity) {
                        Debugger.logDebug(TAG, "onConvert ,onLoadingFinish");
                        downloadTemplate(templateId);
                    }

                    @Override
                    public void onLoadingError(int errorCode) {
                        // Load errors other than 261 report 262; 261 reports nothing.
                        if (errorCode != 261) {
                            if (mListener != null) {
                                Debugger.logError(TAG, "onConvert ,onLoadingError errCode =" + errorCode);
                                mListener.onError(262);
                            }
                        }
                    }

                    @Override
                    public void onItemUpdated(int errorCode, TemplateEntity appListEntity) {

                    }

                    @Override
                    public void onItemLoaded(TemplateEntity appListEntity) {

                    }
                });
                // Starts the list query whose loading callbacks were set just above.
                TemplateManager.getInstance().buildQueryString(null, false);
            } else {//use local templates
                downloadTemplate(templateId);
            }
        } else {
            if (mListener != null) {
                mListener.onReady(templateId);
            }
        }
    }

    private void downloadTemplate(final int templateId) {
        Template template = findTemplate(templateId);
        // A template unknown to the manager reports error 263.
        if (template == null) {
            if (mListener != null) {
                Debugger.logError(TAG, "downloadTemplate ,template == null");
                mListener.onError(263);
            }
        } else {
            int progress = TemplateManager.getInstance().getDownloadProgress(template);
            // A progress from 0 to 99 is treated as a download already running for this template,
            // so nothing new starts: 40 returns here, while 100 starts a download.
            if (progress >= 0 && progress < 100) {
                Debugger.logError(TAG, "downloadTemplate, template is downloading ,templateId ="
                        + templateId);
                return;
            }
            TemplateManager.getInstance().downloadTemplate(template);
        }
    }

    /**
     * Check the template whether needs download.
     *
     * @param templateId templateId
     * @return true if need downloading
     */
    private boolean needsDownload(int templateId) {
        // A template unknown to the manager always needs a download; otherwise the manager decides
        // from its stored entity.
        Template template = findTemplate(templateId);
        if (template == null) {
            return true;
        }
        return TemplateManager.getInstance().isNeedDownload(template.getEntity());
    }

    /**
     * Find the target template by template id.
     *
     * @param templateId target template id
     * @return template info or null if error occurs
     */
    public Template findTemplate(int templateId) {
        return TemplateManager.getInstance().getTemplate(templateId);
    }

    /**
     * Callback for the template apply result.
     */
    public interface TemplateApplyListener {
        void onReady(int templateId);

        void onError(int errorCode);
    }
}
