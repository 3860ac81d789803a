/*
 * Sends publish-related requests through a lazily created singleton that wraps a PublishService
 * built by WebServiceFactory. Both upload methods follow one path: they check the info object,
 * serialize it to JSON, and return an error Flowable if EncryptKeyHolder reports a key load error.
 * Otherwise they encrypt the JSON with AES/CTR/NoPadding into a Base64 string and post it as a
 * text body. queryPublishData passes its two strings straight to the service. Every returned
 * Flowable has the SchedulersUtil.flowableIoToMain transformer applied, so nothing is sent until a
 * caller subscribes.
 */
package com.coloros.videoeditor.repository;

import android.text.TextUtils;

import androidx.core.util.Preconditions;

import com.coloros.common.mvvm.SchedulersUtil;
import com.coloros.common.networklib.other.MimeType;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.EncryptUtils;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.webservice.EncryptKeyHolder;
import com.coloros.common.webservice.WebServiceFactory;
import com.coloros.videoeditor.publish.pojo.release.UploadTaskVideoInfo;
import com.coloros.videoeditor.publish.pojo.release.UploadTopicVideoInfo;
import com.coloros.videoeditor.ws.PublishService;

import io.reactivex.Flowable;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import okhttp3.RequestBody;

public class PublishRepository {

    private PublishService service;

    /**
     * Volatile so that a thread seeing a non-null value in the unlocked first check also sees
     * every write made by the constructor.
     */
    private static volatile PublishRepository instance;

    public static PublishRepository getInstance() {
        if (instance == null) {
            synchronized (PublishRepository.class) {
                // The second check inside the lock stops two threads that both passed the first
                // check from each building a repository.
                if (instance == null) {
                    instance = new PublishRepository();
                }
            }
        }
        return instance;
    }

    private PublishRepository() {
        service = WebServiceFactory.getInstance().create(PublishService.class);
    }

    public Flowable<String> uploadTopicVideo(UploadTopicVideoInfo uploadTopicVideoInfo, String from,
                                             int videoWidth, int videoHeight) {
        // Throws IllegalArgumentException for a null info before any field is set or any request
        // is built.
        Preconditions.checkArgument(null != uploadTopicVideoInfo);
        // Only for one specific from value, matched ignoring case, is the source set to "1" and
        // the given width and height written into the info, so these fields appear in the
        // serialized JSON; for every other caller the info is sent as passed.
        if ("oppo_community_h5".equalsIgnoreCase(from) && null != uploadTopicVideoInfo) {
            Debugger.logDebug("PublishRepository", "mozi h5 videoWidth：" + videoWidth + " videoHeight：" + videoHeight);
            uploadTopicVideoInfo.setVideoSource("1");
            uploadTopicVideoInfo.setVideoWidth(videoWidth);
            uploadTopicVideoInfo.setVideoHeight(videoHeight);
        }
        String json = JsonUtil.toJson(uploadTopicVideoInfo);
        // The key error is checked before encrypting, so a failed key load reaches the subscriber
        // as onError and no request is sent.
        if (EncryptKeyHolder.getLoadError() != null) {
            return Flowable.error(EncryptKeyHolder.getLoadError());
        }
        // An empty JSON string is sent as an empty body. Otherwise the stored key string is
        // Base64-decoded to raw key bytes, the UTF-8 JSON is encrypted with the IV from
        // getIvKeyBytes, and the Base64 output is turned back into a String.
        String encryptStr = TextUtils.isEmpty(json) ? "" :
            new String(EncryptUtils.encryptAesToBase64(json.getBytes(StandardCharsets.UTF_8),
            EncryptUtils.base64Decode(EncryptKeyHolder.getAesKey().getBytes(StandardCharsets.UTF_8)),
            "AES/CTR/NoPadding", EncryptUtils.getIvKeyBytes()), StandardCharsets.UTF_8);

        return service.publishTopic(RequestBody.create(MimeType.TEXT.getMediaType(), encryptStr))
                .compose(SchedulersUtil.flowableIoToMain());
    }

    public Flowable<String> uploadTaskVideo(UploadTaskVideoInfo uploadTaskVideoInfo) {
        Preconditions.checkArgument(null != uploadTaskVideoInfo);
        String json = JsonUtil.toJson(uploadTaskVideoInfo);
        if (EncryptKeyHolder.getLoadError() != null) {
            return Flowable.error(EncryptKeyHolder.getLoadError());
        }
        String encryptStr = TextUtils.isEmpty(json) ? "" :
            new String(EncryptUtils.encryptAesToBase64(json.getBytes(StandardCharsets.UTF_8),
            EncryptUtils.base64Decode(EncryptKeyHolder.getAesKey().getBytes(StandardCharsets.UTF_8)),
            "AES/CTR/NoPadding", EncryptUtils.getIvKeyBytes()), StandardCharsets.UTF_8);

        return service.completeTask(RequestBody.create(MimeType.TEXT.getMediaType(), encryptStr))
                .compose(SchedulersUtil.flowableIoToMain());
    }


    /**
     * No key check or encryption here: playType and articleId go to getTaskConfig unchanged.
     */
    public Flowable<Map<String,String>> queryPublishData(String playType,String articleId) {
        return service.getTaskConfig(playType,articleId)
                .compose(SchedulersUtil.flowableIoToMain());
    }

}
