/*
 * Lazily created singleton that wraps the Retrofit VoiceService made by WebServiceFactory. It
 * exposes the config check and the keyword-based template recommendation as Rx streams for callers
 * to subscribe to.
 */
package com.coloros.videoeditor.voice.download.respository;

import com.coloros.common.networklib.other.MimeType;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.webservice.WebServiceFactory;
import com.coloros.videoeditor.resource.data.RecommendTemplateBean;
import com.google.gson.annotations.SerializedName;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.HashMap;

import okhttp3.RequestBody;

public class VoiceRepository {
    private static volatile VoiceRepository instance;
    private VoiceService service;




    private VoiceRepository() {
        service = WebServiceFactory.getInstance().create(VoiceService.class);
    }

    /**
     * Double-checked locking. instance is volatile so another thread never sees a half-built
     * repository.
     */
    public static VoiceRepository getInstance() {
        if (instance == null) {
            synchronized (VoiceRepository.class) {
                if (instance == null) {
                    instance = new VoiceRepository();
                }
            }
        }
        return instance;
    }


    public Observable<Boolean> requestOneWordConfig(String albumVersion,String voiceVersion,String soloopVersion) {
        return service.requestOneWordConfig(albumVersion,voiceVersion,soloopVersion);
    }

    /**
     * Serializes the VoiceRecommend to JSON and posts it as the raw request body with the TEXT
     * media type.
     */
    public Flowable<RecommendTemplateBean> requestRecommendTemplateListOneWord(VoiceRecommend voiceRecommend) {
        String jsonStr = JsonUtil.toJson(voiceRecommend);
        Debugger.logDebug("VoiceRepository","requestRecommendTemplateListOneWord,jsonStr:" + jsonStr);
        RequestBody body = RequestBody.create(MimeType.TEXT.getMediaType(), jsonStr);
        return service.requestRecommendTemplates(body);
    }

    /**
     * Request payload as filled by RecommendTemplateDownload: keywords holds the voice text from
     * the request extra, and tags maps each picker label to how many selected items carry it.
     */
    public static class VoiceRecommend {
        @SerializedName(value = "keywords")
        public String keywords;

        @SerializedName(value = "tags")
        public HashMap<String, Integer> tags;
    }
}
