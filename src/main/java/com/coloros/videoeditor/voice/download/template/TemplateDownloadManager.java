/*
 * Builds the chain of template download steps, in a fixed order, through a lazily created
 * singleton.
 */
package com.coloros.videoeditor.voice.download.template;

import com.coloros.videoeditor.voice.download.chain.DownloadChain;

public class TemplateDownloadManager {

    private TemplateDownloadManager() {

    }

    public static TemplateDownloadManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The holder class creates the instance only when getInstance() first touches it.
     */
    private static final class Holder {
        private static final TemplateDownloadManager INSTANCE = new TemplateDownloadManager();
    }

    /**
     * The steps are added as recommendation, list top-up, smart download, then safeguard. The list
     * and smart steps report their weight (5 and 90) as their progress amount.
     */
    public DownloadChain createChain(Request request, Download.IChainListener listener, int templateType) {
        return new DownloadChain()
                .setRequest(request)
                .setChainListener(listener)
                .addDownload(new RecommendTemplateDownload(5, templateType))
                .addDownload(new TemplateListDownload(5, templateType))
                .addDownload(new SmartTemplateDownload(90))
                .addDownload(new SafeguardTemplateDownload(0, templateType));
    }

}
