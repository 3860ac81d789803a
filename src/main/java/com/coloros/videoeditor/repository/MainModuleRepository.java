/*
 * Wraps MainModuleService requests for the main module and returns them as Flowables. Most methods
 * serialize a request list to JSON with JsonUtil, send it as a text body and apply
 * SchedulersUtil.flowableIoToMain. getLandingPageById also parses each landing-page item by type
 * into a payload and stores stickers, caption styles, video effects and lock tasks in their local
 * tables before the result reaches the subscriber. queryMusicLibrary encrypts its JSON body with
 * AES/CTR using the key from EncryptKeyHolder and returns the service Flowable without extra
 * schedulers.
 */
package com.coloros.videoeditor.repository;

import android.text.TextUtils;

import androidx.core.util.Preconditions;

import com.coloros.common.mvvm.SchedulersUtil;
import com.coloros.common.networklib.other.MimeType;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.EncryptUtils;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.webservice.EncryptKeyHolder;
import com.coloros.common.webservice.WebServiceFactory;
import com.coloros.videoeditor.activitymessage.ActivityMessageList;
import com.coloros.videoeditor.message.entity.MessageDetailVO;
import com.coloros.videoeditor.music.data.category.MusicLibraryResponseData;
import com.coloros.videoeditor.music.data.category.MusicRequestBody;
import com.coloros.videoeditor.resource.data.CaptionStyleResponseData;
import com.coloros.videoeditor.resource.data.NewSubtitleResponseBean;
import com.coloros.videoeditor.resource.data.ResourceStatusResponseBeanV2;
import com.coloros.videoeditor.resource.data.SmallVersionBean;
import com.coloros.videoeditor.resource.data.TemplateResponseData;
import com.coloros.videoeditor.resource.data.UpdateNewBean;
import com.coloros.videoeditor.resource.data.report.ResourceStatusRequestV2;
import com.coloros.videoeditor.resource.manager.CaptionStyleManager;
import com.coloros.videoeditor.resource.manager.StickerManager;
import com.coloros.videoeditor.resource.manager.VideoFxManager;
import com.coloros.videoeditor.resource.room.entity.CaptionStyleEntity;
import com.coloros.videoeditor.resource.room.entity.FxEntity;
import com.coloros.videoeditor.resource.room.entity.StickerEntity;
import com.coloros.videoeditor.resource.room.helper.CaptionStyleTableHelper;
import com.coloros.videoeditor.resource.room.helper.FxTableHelper;
import com.coloros.videoeditor.resource.room.helper.StickerTableHelper;
import com.coloros.videoeditor.sticker.data.StickerListBean;
import com.coloros.videoeditor.template.pojo.VideoFeedVO;
import com.coloros.videoeditor.templateoperation.data.MultipleTemplateBean;
import com.coloros.videoeditor.util.permission.update.SecrecyPopUpVO;
import com.coloros.videoeditor.video.data.LockTaskBean;
import com.coloros.videoeditor.videofx.data.FxListBean;
import com.coloros.videoeditor.ws.MainModuleService;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.nio.charset.StandardCharsets;
import java.util.List;

import okhttp3.RequestBody;

public class MainModuleRepository {

    private static final String TEA_TAG = "MainModuleRepository";

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile MainModuleRepository instance;
    private MainModuleService service;
    /**
     * One Gson instance is reused for every landing-page item parse.
     */
    private Gson gson;

    private MainModuleRepository() {
        service = WebServiceFactory.getInstance().create(MainModuleService.class);
        gson = new Gson();
    }

    public static MainModuleRepository getInstance() {
        if (instance == null) {
            synchronized (MainModuleRepository.class) {
                if (instance == null) {
                    instance = new MainModuleRepository();
                }
            }
        }
        return instance;
    }

    public Flowable<List<ResourceStatusResponseBeanV2>> queryResourceStatus(List<ResourceStatusRequestV2> requestList) {
        // A null list throws IllegalArgumentException immediately, at call time rather than
        // through the returned Flowable.
        Preconditions.checkArgument(requestList != null);
        String strList = JsonUtil.toJson(requestList);
        // The JSON array string becomes the raw request body with the TEXT media type.
        RequestBody requestBody = RequestBody.create(MimeType.TEXT.getMediaType(), strList);
        return service.getResourceStatus(requestBody)
                .compose(SchedulersUtil.flowableIoToMain());
    }

    public Flowable<NewSubtitleResponseBean> queryNewSubtitles(List<String> requestList) {
        Preconditions.checkArgument(requestList != null);
        String strList = JsonUtil.toJson(requestList);
        RequestBody requestBody = RequestBody.create(MimeType.TEXT.getMediaType(), strList);
        // Same null check and text-body encoding as queryResourceStatus, here for a list of
        // strings.
        return service.getNewSubtitle(requestBody)
                .compose(SchedulersUtil.flowableIoToMain());
    }


    /**
     * Returns a raw Flowable because the map is declared with an Object output, so callers cast
     * elements back to MultipleTemplateBean. The map sits before compose, so parsing and table
     * inserts run upstream of the schedulers that compose adds.
     */
    public Flowable getLandingPageById(int landingPageId) {
        return service.getLandingPage(landingPageId)
                .map(new Function<MultipleTemplateBean, Object>() {
                    @Override
                    public MultipleTemplateBean apply(MultipleTemplateBean multipleTemplateBean) throws Exception {
                        Debugger.logDebug(TEA_TAG, "getLandingPageByIdV2 apply");
                        List<MultipleTemplateBean.LandingPageInfo> landingPageInfoList = multipleTemplateBean.getLandingPageInfo();
                        // With no items, the bean is passed on untouched.
                        if(landingPageInfoList == null || landingPageInfoList.size() == 0){
                            Debugger.logWarn(TEA_TAG, "getLandingPageByIdV2 landingPageInfoList empty");
                            return multipleTemplateBean;
                        }
                        fillLandingPageData(multipleTemplateBean, landingPageInfoList);
                        return multipleTemplateBean;
                    }
                })
                .compose(SchedulersUtil.flowableIoToMain());
    }

    /**
     * Turns each item's JSON into a payload chosen by landing-page type. Type 4 gives a sticker, 9
     * and 11 a caption style and 5 a video effect, and each of these is also stored in its table;
     * 21 (template) and 20 (video feed) are only parsed, and any other type gets a null payload.
     * Each item has its own try, so a malformed item is logged and keeps its previous payload
     * while the rest are still processed.
     */
    private void fillLandingPageData(MultipleTemplateBean multipleTemplateBean, List<MultipleTemplateBean.LandingPageInfo> landingPageInfoList) {
        int size = landingPageInfoList.size();
        for (int i = 0; i < size; i++) {
            MultipleTemplateBean.LandingPageInfo landingPageInfo = landingPageInfoList.get(i);
            JsonObject jsonObject = landingPageInfo.getObjectJson();
            Object payload = null;
            try {
                switch (landingPageInfo.getLandingPageType()) {
                    case 4:
                        StickerListBean stickerListBean = gson.fromJson(jsonObject, StickerListBean.class);
                        payload = stickerListBean;
                        StickerEntity stickerEntity = StickerManager.getInstance().toStickerEntity(stickerListBean);
                        stickerEntity.setCategoryId(landingPageInfo.getCategoryId());
                        StickerTableHelper.getInstance().insert(stickerEntity);
                        LockTaskBean lockTask = landingPageInfo.getLockTask();
                        // A sticker may carry a lock task; it is upserted into the task table so
                        // LimitTaskRepository can later serve it.
                        if(lockTask != null){
                            LimitTaskRepository.getInstance().saveLockTask(lockTask);
                        }
                        break;
                    case 9:
                    case 11:
                        CaptionStyleResponseData.CaptionStyleNetBean captionStyleNetBean = gson.fromJson(jsonObject, CaptionStyleResponseData.CaptionStyleNetBean.class);
                        payload = captionStyleNetBean;
                        CaptionStyleEntity captionStyleEntity = CaptionStyleManager.getInstance().convertToEntity(captionStyleNetBean, -1);
                        CaptionStyleTableHelper.getInstance().insert(captionStyleEntity);
                        break;
                    case 5:
                        FxListBean fxListBean = gson.fromJson(jsonObject, FxListBean.class);
                        payload = fxListBean;
                        // Converted and stored like stickers, with the category id taken from the
                        // landing-page item.
                        FxEntity fxEntity = VideoFxManager.getInstance().toFxEntity(fxListBean);
                        fxEntity.setCategoryId(landingPageInfo.getCategoryId());
                        FxTableHelper.getInstance().insert(fxEntity);
                        break;
                    case 21:
                        payload = gson.fromJson(jsonObject, TemplateResponseData.TemplateListBean.class);
                        break;
                    case 20:
                        payload = gson.fromJson(jsonObject, VideoFeedVO.class);
                        break;
                    // Unknown types fall through with payload still null, so setPayload clears any
                    // earlier value.
                    default:
                        break;
                }
                // Reached only after parsing and any insert succeed; an exception skips it.
                landingPageInfo.setPayload(payload);
            } catch (Exception e) {
                Debugger.logErrorWithThrowable(TEA_TAG, "fromJson parse JsonData, json = " + jsonObject + ", failed:", e);
            }
        }

    }

    public Flowable<List<MessageDetailVO>> getMessageList(int page, int pageSize) {
        // page and pageSize are passed straight to the service with no bounds check here.
        return service.getMessageList(page, pageSize)
                .compose(SchedulersUtil.flowableIoToMain());
    }

    public Flowable<Integer> getUnreadMessageCount() {
        // Like the other parameterless getters, this only attaches the io-to-main schedulers to
        // the service call.
        return service.getUnreadCount()
                .compose(SchedulersUtil.flowableIoToMain());
    }

    public Flowable<ActivityMessageList> getActivityMessages() {
        return service.getActivities()
                .compose(SchedulersUtil.flowableIoToMain());
    }

    public Flowable<List<UpdateNewBean>> getUpdateList() {
        return service.getUpdateNew()
                .compose(SchedulersUtil.flowableIoToMain());
    }

    /**
     * Builds the request body synchronously on the calling thread, before any subscription. A
     * key-load failure is returned as Flowable.error, so no request is made, and an empty JSON
     * string is sent as an empty, unencrypted body. No schedulers are applied, so the caller picks
     * the threads.
     */
    public Flowable<MusicLibraryResponseData> queryMusicLibrary(List<MusicRequestBody> requestList) {
        //转字符串再加密
        String strList = JsonUtil.toJson(requestList);
        Debugger.logDebug(TEA_TAG, "music data:" + strList);
        final String encryptedString;
        if (!TextUtils.isEmpty(strList)) {
            if (EncryptKeyHolder.getLoadError() != null) {
                return Flowable.error(EncryptKeyHolder.getLoadError());
            }
            // The stored key is base64-decoded before use, and the IV comes from EncryptUtils.
            byte[] encryptedResultBytes = EncryptUtils.encryptAes(
                    strList.getBytes(StandardCharsets.UTF_8),
                    EncryptUtils.base64Decode(EncryptKeyHolder.getAesKey().getBytes(StandardCharsets.UTF_8)),
                    "AES/CTR/NoPadding",
                    EncryptUtils.getIvKeyBytes());
            encryptedString = new String(encryptedResultBytes, StandardCharsets.UTF_8);
        } else {
            encryptedString = "";
        }
        RequestBody body = RequestBody.create(MimeType.TEXT.getMediaType(), encryptedString);
        return service.getMusicLibraryHome(body);
    }

    public Flowable<SecrecyPopUpVO> getSecrecyPopUp() {
        Debugger.logError(TEA_TAG, AppUtil.getInstance().getAppGlobal().getChannelId());
        // The app's channel id is the only request argument.
        return service.getSecrecyPopUp(AppUtil.getInstance().getAppGlobal().getChannelId())
                .compose(SchedulersUtil.flowableIoToMain());
    }

    public Flowable<SmallVersionBean> querySmallVersions(List<String> searchList) {
        // Same null check and JSON text body as queryResourceStatus, sent through getPopUp.
        Preconditions.checkArgument(searchList != null);
        String strList = JsonUtil.toJson(searchList);
        RequestBody requestBody = RequestBody.create(MimeType.TEXT.getMediaType(), strList);
        return service.getPopUp(requestBody)
                .compose(SchedulersUtil.flowableIoToMain());
    }
}
