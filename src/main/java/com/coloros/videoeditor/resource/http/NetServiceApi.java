/*
 * Builds and sends the app's requests to its resource server: music and sound effects, subtitles,
 * stickers, video effects, templates, activities, account sign-in and user info, plus plain file
 * downloads. Every method except downloadFile first calls failsWithoutKeys, so a missing key
 * library fails the caller at once. Each then hands NetSend a URL from SubPath, the shared query
 * values from getCommonParams, its own parameters, and a converter built from a Gson TypeToken and
 * the current AES key. Results come back through handleResponse, which sends failures to onError
 * and logs each one as a statistics event. The URLs and device values in SubPath and Param are
 * interface constants, so each is read once, when its interface is first loaded.
 */
package com.coloros.videoeditor.resource.http;

import android.text.TextUtils;

import androidx.core.util.Preconditions;

import com.coloros.common.environment.EnvironmentManager;
import com.coloros.common.networklib.NetSend;
import com.coloros.common.networklib.ResponseBean;
import com.coloros.common.networklib.callback.AppResultCallback;
import com.coloros.common.networklib.callback.AppResultCallbackProxy;
import com.coloros.common.networklib.callback.ProgressListener;
import com.coloros.common.networklib.callback.ProgressListenerProxy;
import com.coloros.common.networklib.callback.ResultCallback;
import com.coloros.common.networklib.convert.FileResponseConvert;
import com.coloros.common.networklib.param.FormRequestParam;
import com.coloros.common.networklib.param.TextRequestParam;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.EncryptUtils;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.TimeUtil;
import com.coloros.common.webservice.EncryptKeyHolder;
import com.coloros.oversea.main.pojo.SubtitleVO;
import com.coloros.videoeditor.cartoon.CartoonResponseBean;
import com.coloros.videoeditor.editor.ui.MusicRecommendTipView;
import com.coloros.videoeditor.mine.data.AccountRequest;
import com.coloros.videoeditor.mine.data.AccountSignPointInfo;
import com.coloros.videoeditor.mine.data.AccountSignStatusInfo;
import com.coloros.videoeditor.music.data.base.NarratorListBean;
import com.coloros.videoeditor.music.data.category.MusicCategoryInfo;
import com.coloros.videoeditor.music.data.category.MusicCategoryResponseData;
import com.coloros.videoeditor.music.data.category.MusicCategoryStrategyInfo;
import com.coloros.videoeditor.music.data.category.NarratorCategoryInfo;
import com.coloros.videoeditor.music.data.category.NarratorCategoryResponseData;
import com.coloros.videoeditor.music.data.netxpage.MusicNextPageInfo;
import com.coloros.videoeditor.music.data.netxpage.MusicResponseData;
import com.coloros.videoeditor.music.data.report.ReportData;
import com.coloros.videoeditor.resource.data.ActivityResponseData;
import com.coloros.videoeditor.resource.data.CaptionStyleResponseData;
import com.coloros.videoeditor.resource.data.HttpResponseData;
import com.coloros.videoeditor.resource.data.ProportionFrameData;
import com.coloros.videoeditor.resource.data.ResourceStatusResponseBean;
import com.coloros.videoeditor.resource.data.TxSongDownloadBean;
import com.coloros.videoeditor.resource.data.VideoTemListResponseData;
import com.coloros.videoeditor.resource.data.report.ResourceStatusRequest;
import com.coloros.videoeditor.sticker.data.StickerCategoryBean;
import com.coloros.videoeditor.sticker.data.StickerCategoryInfo;
import com.coloros.videoeditor.sticker.data.StickerListBean;
import com.coloros.videoeditor.sticker.data.StickerResponseData;
import com.coloros.videoeditor.user.UserInfoHelper;
import com.coloros.videoeditor.user.pojo.UserBasicInfo;
import com.coloros.videoeditor.user.pojo.UserSoloopInfo;
import com.coloros.videoeditor.videofx.data.FxCategoryBean;
import com.coloros.videoeditor.videofx.data.FxCategoryInfo;
import com.coloros.videoeditor.videofx.data.FxListBean;
import com.coloros.videoeditor.videofx.data.FxResponseData;
import com.google.gson.reflect.TypeToken;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.BackStageStatistics;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 服务端网络请求接口
 *
 */
public class NetServiceApi {
    /**
    * 所有协议的接口路由
    */
    public interface SubPath {
        /**
        * 服务端域名
        */
        String baseUrl = EnvironmentManager.getInstance().getHost();
        /**
        * 音乐
        */
        String getSongsPath = baseUrl + "/video/getSongs";
        /**
        * 音乐
        */
        String getSongsAltPath = baseUrl + "/video/getSongs";
        /**
        * 音乐
        */
        String getSongPath = baseUrl + "/video/getSong";
        /**
        * 模板
        */
        String getTemplatesPath = baseUrl + "/video/getTemplates";
        /**
        * 模板推荐
        */
        String getVideoTemplatePath = baseUrl + "/recommendation/getVideoTemplate";
        /**
        * 滤镜
        */
        String getFiltersPath = baseUrl + "/video/getFilters";
        /**
        * 转场
        */
        String getTransitionsPath = baseUrl + "/video/getTransitions";
        /**
        * 获取密钥
        */
        String getAppSecretPath = baseUrl + "/video/getAppSecretNew";

        /**
        * 获取字幕数据
        */
        String getSubtitlesPath = baseUrl + "/video/getSubtitles";

        /**
        * 获取字幕数据
        */
        String getSubtitleByIdPath = baseUrl + "/video/getSubtitleBySubtitleId";

        /**
        * 更新音乐
        */
        String getSongsChangedPath = baseUrl + "/video/getSongsChanged";
        /**
        * 获取腾讯音乐下载链接
        */
        String getTencentSongUrlPath = baseUrl + "/video/getTencentSongUrl";
        /**
        * 上报腾讯音乐使用次数
        */
        String reportSongsPath = baseUrl + "/video/wmReportSongs";
        /**
        * 获取比例信息
        */
        String getProposeDataPath = baseUrl + "/video/getProposeData";

        /**
        * 音乐分类列表
        */
        String getTypeCategoriesPath = baseUrl + "/video/getTypeCategorys";
        /**
        * 根据分类获取音乐
        */
        String getSongByCategoryPath = baseUrl + "/video/getSongByCategoryId";
        /**
        * 根据分类获取音效
        */
        String getSoundEffectByCategoryPath = baseUrl + "/video/getSoundEffectByCategoryId";
        /**
        * 音效分类列表
        */
        String getSoundEffectCategoryPath = baseUrl + "/video/getSoundEffectCategory";
        /**
        * 获取资源状态
        */
        String getResourceStatusPath = baseUrl + "/video/getResourceStatus";
        /**
        * 上报任务状态
        */
        String changeTaskStatusPath = baseUrl + "/task/change/status";
        /**
        * 获取视频创作的活动banner
        */
        String getBannersPath = baseUrl + "/video/getBanners";

        /**
        * 获取活动信息
        */
        String getActivitiesPath = baseUrl + "/video/getActivitys";
        /**
        * 创作者积分-签到
        */
        String signPointsPath = baseUrl + "/points/sign";
        /**
        * 创作者积分-签到状态接口信息
        */
        String getSignStatusPath = baseUrl + "/points/todaySigned/info";
        /**
        * 获取贴纸分类信息
        */
        String getDecalCategoriesPath = baseUrl + "/video/getDecalCategorys";
        /**
        * 根据分类获取镜头
        */
        String getLensByCategoryPath = baseUrl + "/video/getLensByCategoryId";
        /**
        * 获取镜头详情内容
        */
        String getLensByIdPath = baseUrl + "/video/getLensById";
        /**
        * 根据分类获取贴纸
        */
        String getDecalsByCategoryPath = baseUrl + "/video/getDecalsByCategoryId";
        /**
        * 获取视频模板列表
        */
        String getVideoTemListPath = baseUrl + "/video/getVideoTemList";
        /**
        * 推荐音乐
        */
        String getRecommendSongsPath = baseUrl + "/recommendation/getRecomSongs";
        /**
        * 视频特效分类
        */
        String getSpecialEffectCategoriesPath = baseUrl + "/video/getSpecialEffectCategory";
        /**
        * 视频特效分类对应的特效
        */
        String getSpecialEffectByCategoryPath = baseUrl + "/video/getSpecialEffectByCategoryId";
        /**
        * 获取动画效果清单
        */
        String getAnimationPath = baseUrl + "/video/getAnimation";
        /**
        * 根据播放类型获取动画效果
        */
        String getAnimationByPlayTypePath = baseUrl + "/video/getAnimationByPlayType";
        /**
        * 获取贴纸详情内容
        */
        String getDecalByIdPath = baseUrl + "/video/getDecalById";
        /**
        * 获取视频特效详情内容
        */
        String getSpecialEffectByIdPath = baseUrl + "/video/getSpecialEffectById";
        /**
        * 获取动画效果详情内容
        */
        String getAnimationByIdPath = baseUrl + "/video/getAnimationById";
        /**
        * 获取音效详情内容
        */
        String getSoundEffectByIdPath = baseUrl + "/video/getSoundEffectById";

        /**
        * 服务端上传文件
        */
        String uploadFilePath = baseUrl + "/upload/uploadFile";

        /**
        * 获取用户信息
        */
        String getUserInfoPath = baseUrl + "/user/v1/getSoloopUserInfo";
        /**
        * 获取海外字幕
        */
        String getAllOverseasSubtitlesPath = baseUrl + "/overseasHome/getAllOverseasSubtitle";
    }

    /**
    * 所有协议的公共入参
    */
    public interface Param {
        /**
        * 手机型号
        */
        String model = SystemUtils.getProductName();
        /**
        * ota版本
        */
        String otaVersion = SystemUtils.getOtaVersion();

        /**
        * 设备buildDisplayId
        */
        String romVersion = SystemUtils.getBuildDisplayId();
        /**
        * colorOS版本
        */
        String colorOsVersion = SystemUtils.getOplusRomVersion();
        /**
        * androidVersion
        */
        String androidVersion = SystemUtils.getAndroidVersion();
        /**
        * 运营商
        */
        String operator = SystemUtils.getOperator();
        /**
        * 地区标记
        */
        String trackRegion = SystemUtils.getRegionMark();
        /**
        * 用户地区
        */
        String uRegion = SystemUtils.getPersistRegion();
        /**
        * 默认brand
        */
        String defaultBrand = SystemUtils.getBrand();
        /**
        * 当前brand
        */
        String preferredBrand = SystemUtils.getBrandSub();
    }

    /**
     * 根据id获取音乐
    * @param tripartSongId    音乐id
     * @param callback 回调
     * @return 请求ID 用于控制下载的取消
     */
    public static String getSongById(int tripartSongId, final AppResultCallback<HttpResponseData<MusicResponseData>> callback) {
        // The int id is sent as its decimal string, so 42 goes out as id=42. The returned value is
        // the request id from NetSend; null means the key check failed and the callback has
        // already had onError(-1, ...).
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("id", String.valueOf(tripartSongId));
        FormRequestParam param = new FormRequestParam(requestMap);
        // The form is built before this check, but nothing is sent when it fails: the caller gets
        // null and the callback has already been told.
        if (failsWithoutKeys(callback)) {
            return null;
        }
        // The anonymous TypeToken subclass keeps the generic payload type at runtime, which is how
        // Gson learns what to build inside HttpResponseData. The AES key is read now, at send
        // time, not when the class loads.
        return NetSend.getInstance()
                .sendGetAsync(SubPath.getSongPath, getCommonParams(), param,
                        new AesJsonResponseConvert<>(new TypeToken<MusicResponseData>() { },
                                EncryptKeyHolder.getAesKey()),
                        new ResultCallback<HttpResponseData<MusicResponseData>>() {
                            @Override
                            public void onResult(ResponseBean<HttpResponseData<MusicResponseData>> response) {
                                // This overload of handleResponse verifies the business code, so
                                // the callback sees onSuccess only for a transport code of 0 and a
                                // business code of 200.
                                handleResponse(response, callback);
                            }
                        });
    }

    /**
    * 获取视频模板列表
    * @param callback 回调
    * @return 请求ID 用于控制下载的取消
    */
    public static String getVideoTemList(final AppResultCallback<HttpResponseData<VideoTemListResponseData>> callback) {
        // No request-specific parameters are needed; a null form param means only the common query
        // values go with the GET.
        if (failsWithoutKeys(callback)) {
            return null;
        }
        return NetSend.getInstance()
                .sendGetAsync(SubPath.getVideoTemListPath, getCommonParams(), null,
                        new AesJsonResponseConvert<>(new TypeToken<VideoTemListResponseData>() { },
                                EncryptKeyHolder.getAesKey()),
                        new ResultCallback<HttpResponseData<VideoTemListResponseData>>() {
                            @Override
                            public void onResult(ResponseBean<HttpResponseData<VideoTemListResponseData>> response) {
                                // A business code other than 200 arrives here as a success at
                                // transport level, and handleResponse turns it into onError with
                                // that code.
                                handleResponse(response, callback);
                            }
                        });
    }

    /**
     * 活动数据
     * @param callback 回调
     * @return 请求ID 用于控制下载的取消
     */
    public static String getActivities(final AppResultCallback<HttpResponseData<ActivityResponseData>> callback) {
        // Same flow as getVideoTemList: key check, then a GET with only the common parameters.
        if (failsWithoutKeys(callback)) {
            return null;
        }
        return NetSend.getInstance()
            .sendGetAsync(SubPath.getActivitiesPath, getCommonParams(), null,
                new AesJsonResponseConvert<>(new TypeToken<ActivityResponseData>() { },
                    EncryptKeyHolder.getAesKey()),
                new ResultCallback<HttpResponseData<ActivityResponseData>>() {
                    @Override
                    public void onResult(ResponseBean<HttpResponseData<ActivityResponseData>> response) {
                        // A business code other than 200 is logged as a request_fail event before
                        // onError is called.
                        handleResponse(response, callback);
                    }
                });
    }

    /**
     * 字幕样式数据
     * @param subtitleType 字幕分类
     * @param callback 回调
     * @return 请求ID 用于控制下载的取消
     */
    public static String getSubtitlesByType(String subtitleType, final AppResultCallback<HttpResponseData<CaptionStyleResponseData>> callback) {

        // With a null subtitleType the form stays null and the server receives only the common
        // query values, with no type filter.
        FormRequestParam param = null;
        if (subtitleType != null) {
            HashMap<String, Object> requestMap = new HashMap<>();
            // subtitleType must be a decimal integer string: Integer.parseInt throws
            // NumberFormatException for anything else, for example "abc", before the key check or
            // any callback runs. The value goes into the form as an Integer, so "3" is sent as 3.
            requestMap.put("subtitleType", Integer.parseInt(subtitleType));
            param = new FormRequestParam(requestMap);
        }
        // The key check comes after parsing, so a bad type string throws even when the keys are
        // missing.
        if (failsWithoutKeys(callback)) {
            return null;
        }
        return NetSend.getInstance()
            .sendGetAsync(SubPath.getSubtitlesPath, getCommonParams(), param,
                new AesJsonResponseConvert<>(new TypeToken<CaptionStyleResponseData>() { },
                    EncryptKeyHolder.getAesKey()),
                new ResultCallback<HttpResponseData<CaptionStyleResponseData>>() {
                    @Override
                    public void onResult(ResponseBean<HttpResponseData<CaptionStyleResponseData>> response) {
                        handleResponse(response, callback);
                    }
                });
    }


    /**
     * 字幕样式数据
     * @param subtitleId 字幕id
     * @param callback 回调
     * @return 请求ID 用于控制下载的取消
     */
    public static String getSubtitleById(String subtitleId, final AppResultCallback<HttpResponseData<CaptionStyleResponseData>> callback) {

        // Unlike the type lookup, the id is passed through as a string without parsing, so any
        // non-null value is accepted here.
        FormRequestParam param = null;
        if (subtitleId != null) {
            HashMap<String, Object> requestMap = new HashMap<>();
            requestMap.put("subtitleId", subtitleId);
            param = new FormRequestParam(requestMap);
        }
        // On failure this returns null, and the callback has already received onError(-1, ...).
        if (failsWithoutKeys(callback)) {
            return null;
        }
        // The response is decoded into the same CaptionStyleResponseData type as
        // getSubtitlesByType, so callers can share one handler.
        return NetSend.getInstance()
            .sendGetAsync(SubPath.getSubtitleByIdPath, getCommonParams(), param,
                new AesJsonResponseConvert<>(new TypeToken<CaptionStyleResponseData>() { },
                    EncryptKeyHolder.getAesKey()),
                new ResultCallback<HttpResponseData<CaptionStyleResponseData>>() {
                    @Override
                    public void onResult(ResponseBean<HttpResponseData<CaptionStyleResponseData>> response) {
                        handleResponse(response, callback);
                    }
                });
    }


    /**
     * 海外字幕数据
     * @param subtitleType 字幕分类
     * @param callback 回调
     * @return 请求ID 用于控制下载的取消
     */
    public static String getAllOverseasSubtitles(String subtitleType, final AppResultCallback<HttpResponseData<List<SubtitleVO>>> callback) {

        // A null subtitleType sends no filter. Any other value must parse as an int, or
        // NumberFormatException is thrown before the request.
        FormRequestParam param = null;
        if (subtitleType != null) {
            HashMap<String, Object> requestMap = new HashMap<>();
            requestMap.put("subtitleType", Integer.parseInt(subtitleType));

            param = new FormRequestParam(requestMap);
        }
        if (failsWithoutKeys(callback)) {
            return null;
        }
        // The payload is a JSON array. TypeToken<List<SubtitleVO>> keeps the element type, so Gson
        // builds SubtitleVO objects rather than generic maps.
        return NetSend.getInstance()
            .sendGetAsync(SubPath.getAllOverseasSubtitlesPath, getCommonParams(), param,
                new AesJsonResponseConvert<>(new TypeToken<List<SubtitleVO>>() { },
                    EncryptKeyHolder.getAesKey()),
                new ResultCallback<HttpResponseData<List<SubtitleVO>>>() {
                    @Override
                    public void onResult(ResponseBean<HttpResponseData<List<SubtitleVO>>> response) {
                        handleResponse(response, callback);
                    }
                });
    }

    /**
    * 根据工程文件中的原始id查询是否有变化
    * @param readInfo 工程参数
    * @param callback 回调
    * @return 请求ID 用于控制下载的取消
    */
    public static String getSongsChanged(final MusicNextPageInfo readInfo, final AppResultCallback<HttpResponseData<MusicResponseData>> callback) {
        // The info is logged before the null check, so a null input shows up in the debug log as
        // "getSongsChanged null".
        Debugger.logDebug("NetServiceApi", "getSongsChanged " + readInfo);
        // A null info returns null without touching the callback, unlike the key failure below,
        // which does report through onError.
        if (readInfo == null) {
            Debugger.logError("NetServiceApi", "getSongsChanged info is null.");
            return null;
        }
        // The bean goes through JSON and back into a flat String map, so its serialized fields
        // become form parameters. For example, a bean serialized as {"a":"1","b":"x"} is sent as
        // a=1 and b=x.
        String json = JsonUtil.toJson(readInfo);

        Map<String, String> requestMap = JsonUtil.fromJsonType(json, new TypeToken<HashMap<String, String>>() { });
        // The map is copied into a new HashMap so its value type matches what FormRequestParam
        // takes; the parsed map itself is not handed over.
        FormRequestParam param = new FormRequestParam(new HashMap<>(requestMap));

        if (failsWithoutKeys(callback)) {
            return null;
        }
        // The reply is read as MusicResponseData, the same type getSongById uses, so changed songs
        // come back in the same shape as a single song lookup.
        return NetSend.getInstance()
                .sendGetAsync(SubPath.getSongsChangedPath, getCommonParams(), param,
                        new AesJsonResponseConvert<>(new TypeToken<MusicResponseData>() { },
                                EncryptKeyHolder.getAesKey()),
                        new ResultCallback<HttpResponseData<MusicResponseData>>() {
                            @Override
                            public void onResult(ResponseBean<HttpResponseData<MusicResponseData>> response) {
                                // 获取响应结果
                                handleResponse(response, callback);
                            }
                        });
    }

    /**
    * 获取腾讯音乐下载链接
    * @param tjMusicId 腾讯音乐id
    * @param callback 回调
    * @return 请求ID 用于控制下载的取消
    */
    public static String getTencentSongUrl(String tjMusicId, final AppResultCallback<HttpResponseData<TxSongDownloadBean>> callback) {
        // The song id is sent as given, as a string, with no parsing.
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("tripartSongId", tjMusicId);
        // identityId is the app's channel id, the same value getCommonParams sends as openId and
        // duId.
        requestMap.put("identityId", AppUtil.getInstance().getAppGlobal().getChannelId());
        FormRequestParam param = new FormRequestParam(requestMap);
        // The form is built first; when the keys are missing, nothing is sent and null is returned
        // after onError(-1, ...).
        if (failsWithoutKeys(callback)) {
            return null;
        }
        // The reply is decoded into TxSongDownloadBean with the AES key current at send time.
        return NetSend.getInstance()
                .sendGetAsync(SubPath.getTencentSongUrlPath, getCommonParams(), param,
                        new AesJsonResponseConvert<>(new TypeToken<TxSongDownloadBean>() { },
                                EncryptKeyHolder.getAesKey()),
                        new ResultCallback<HttpResponseData<TxSongDownloadBean>>() {
                            @Override
                            public void onResult(ResponseBean<HttpResponseData<TxSongDownloadBean>> response) {
                                // 获取响应结果
                                handleResponse(response, callback);
                            }
                        });
    }

    /**
     * 上报腾讯音乐使用数据
     * @param reportData 上报数据
     * @param callback 回调
     */
    public static void reportSongs(ReportData reportData, final AppResultCallback<HttpResponseData<String>> callback) {
        // A null reportData only logs an error and returns; the callback gets neither onSuccess
        // nor onError.
        if (reportData == null) {
            Debugger.logError("NetServiceApi", "reportTxSongData data is null.");
            return;
        }
        // These setters change the caller's own ReportData object. They run before toJson, so the
        // identity id and the formatted current time are part of the payload.
        reportData.setIdentityId(AppUtil.getInstance().getAppGlobal().getChannelId());
        reportData.setTimestamp(TimeUtil.formatDateTime(System.currentTimeMillis()));
        String json = JsonUtil.toJson(reportData);

        // The plain JSON is logged before encryption, so debug logs show what is sent.
        Debugger.logDebug("NetServiceApi", "reportTxSongData, report data : " + json);
        // The key check comes after logging and before the key is read, so getAesKey is not
        // reached when the keys failed to load.
        if (failsWithoutKeys(callback)) {
            return;
        }
        // The key is the Base64-decoded shared AES key. The JSON payload is then encrypted with
        // AES in CTR mode and the shared IV, and sent Base64-encoded.
        byte[] sessionKey = EncryptUtils.base64Decode(EncryptKeyHolder.getAesKey().getBytes(StandardCharsets.UTF_8));
        byte[] encData = EncryptUtils
            .encryptAesToBase64(json.getBytes(StandardCharsets.UTF_8), sessionKey, "AES/CTR/NoPadding", EncryptUtils.getIvKeyBytes());
        // When encryption returns null, the method logs and returns without calling the callback,
        // so the caller receives no result at all.
        if (encData == null) {
            Debugger.logError("NetServiceApi", " data encrypt is failed.");
            return;
        }

        // encryptAesToBase64 returns Base64 text as bytes. Base64 is plain ASCII, so turning it
        // into a UTF-8 String keeps it unchanged as the text body of the POST.
        TextRequestParam param = new TextRequestParam(new String(encData, StandardCharsets.UTF_8));
        // This is a POST with the tag "can_be_canceled". The request id NetSend returns is
        // dropped, since the method is void.
        NetSend.getInstance()
                .sendPostAsync(SubPath.reportSongsPath, getCommonParams(), param, "can_be_canceled",
                        new AesJsonResponseConvert<>(new TypeToken<String>() { },
                                EncryptKeyHolder.getAesKey()),
                        new ResultCallback<HttpResponseData<String>>() {
                            @Override
                            public void onResult(ResponseBean<HttpResponseData<String>> response) {
                                // 获取响应结果
                                handleResponse(response, callback);
                            }
                        });
    }

    /**
     * 获取音乐标签列表
     * @param callback 回调
     * @return 请求ID 用于控制下载的取消
     */
    public static String getMusicCategories(final AppResultCallback<HttpResponseData<MusicCategoryInfo[]>> callback) {
        // Same pattern as getVideoTemList: key check, then a GET with only common parameters.
        if (failsWithoutKeys(callback)) {
            return null;
        }
        // The payload is a JSON array read straight into MusicCategoryInfo[], so there is no
        // wrapper object around the list.
        return NetSend.getInstance()
                .sendGetAsync(SubPath.getTypeCategoriesPath, getCommonParams(), null,
                        new AesJsonResponseConvert<>(new TypeToken<MusicCategoryInfo[]>() { },
                                EncryptKeyHolder.getAesKey()),
                        new ResultCallback<HttpResponseData<MusicCategoryInfo[]>>() {
                            @Override
                            public void onResult(ResponseBean<HttpResponseData<MusicCategoryInfo[]>> response) {
                                handleResponse(response, callback);
                            }
                        });
    }

    /**
    * 根据分类id推荐音乐
    * @param info 策略分类信息
    * @param callback 回调
    * @return 请求ID 用于控制下载的取消
    */
    public static String getSongsByCategory(MusicCategoryStrategyInfo info, final AppResultCallback<HttpResponseData<MusicCategoryResponseData>> callback) {
        // The info is logged before the null check, and a null info returns null without calling
        // the callback.
        Debugger.logDebug("NetServiceApi", "getSongByCategory " + info);
        if (info == null) {
            Debugger.logError("NetServiceApi", "getSongByCategory info is null.");
            return null;
        }
        // Like getSongsChanged, the strategy bean's JSON fields are flattened into a String map
        // and sent as GET form values.
        String json = JsonUtil.toJson(info);

        Map<String, String> requestMap = JsonUtil.fromJsonType(json, new TypeToken<HashMap<String, String>>() { });
        // The parsed map is copied into a HashMap whose value type fits FormRequestParam.
        FormRequestParam param = new FormRequestParam(new HashMap<>(requestMap));
        if (failsWithoutKeys(callback)) {
            return null;
        }
        // The reply is read as MusicCategoryResponseData, and a business code other than 200
        // becomes onError in handleResponse.
        return NetSend.getInstance()
                .sendGetAsync(SubPath.getSongByCategoryPath, getCommonParams(), param,
                        new AesJsonResponseConvert<>(new TypeToken<MusicCategoryResponseData>() { },
                                EncryptKeyHolder.getAesKey()),
                        new ResultCallback<HttpResponseData<MusicCategoryResponseData>>() {
                            @Override
                            public void onResult(ResponseBean<HttpResponseData<MusicCategoryResponseData>> response) {
                                // 获取响应结果
                                handleResponse(response, callback);
                            }
                        });
    }

    /**
     * 获取音效分类列表
     * @param callback 回调
     * @return 请求ID 用于控制下载的取消
     */
    public static String getSoundEffectCategories(final AppResultCallback<HttpResponseData<NarratorCategoryInfo[]>> callback) {
        // No parameters are sent; the categories come back as a NarratorCategoryInfo array.
        if (failsWithoutKeys(callback)) {
            return null;
        }
        return NetSend.getInstance()
           .sendGetAsync(SubPath.getSoundEffectCategoryPath, getCommonParams(), null,
              new AesJsonResponseConvert<>(new TypeToken<NarratorCategoryInfo[]>() { },
                 EncryptKeyHolder.getAesKey()),
              new ResultCallback<HttpResponseData<NarratorCategoryInfo[]>>() {
                 @Override
                 public void onResult(ResponseBean<HttpResponseData<NarratorCategoryInfo[]>> response) {
                     handleResponse(response, callback);
                 }
              });
    }

    /**
     * 根据分类id获取音效
     *
     * @param info     策略分类信息
     * @param callback 回调
     * @return 请求ID 用于控制下载的取消
     */
    public static String getSoundEffectsByCategory(MusicCategoryStrategyInfo info, final AppResultCallback<HttpResponseData<NarratorCategoryResponseData>> callback) {
        // The same MusicCategoryStrategyInfo type as the song lookup serves as input, but the
        // endpoint and the response type differ.
        Debugger.logDebug("NetServiceApi", "getSongByCategory " + info);
        // A null info logs, returns null and skips the callback.
        if (info == null) {
            Debugger.logError("NetServiceApi", "getSongByCategory info is null.");
            return null;
        }
        // The bean's JSON fields become flat string form values, as in getSongsByCategory.
        String json = JsonUtil.toJson(info);

        Map<String, String> requestMap = JsonUtil.fromJsonType(json, new TypeToken<HashMap<String, String>>() { });
        FormRequestParam param = new FormRequestParam(new HashMap<>(requestMap));
        if (failsWithoutKeys(callback)) {
            return null;
        }
        // The reply type is NarratorCategoryResponseData, the sound-effect counterpart of
        // MusicCategoryResponseData.
        return NetSend.getInstance()
              .sendGetAsync(SubPath.getSoundEffectByCategoryPath, getCommonParams(), param,
                 new AesJsonResponseConvert<>(new TypeToken<NarratorCategoryResponseData>() { },
                    EncryptKeyHolder.getAesKey()),
                 new ResultCallback<HttpResponseData<NarratorCategoryResponseData>>() {
                    @Override
                    public void onResult(ResponseBean<HttpResponseData<NarratorCategoryResponseData>> response) {
                        // 获取响应结果
                        handleResponse(response, callback);
                    }
                 });
    }

    /**
     * 获取贴纸标签列表
     *
     * @param callback 回调
     * @return 请求ID 用于控制下载的取消
     */
    public static String getDecalCategories(final AppResultCallback<HttpResponseData<StickerCategoryBean[]>> callback) {
        // Sticker categories are fetched with only common parameters and decoded as a
        // StickerCategoryBean array.
        if (failsWithoutKeys(callback)) {
            return null;
        }
        return NetSend.getInstance()
                .sendGetAsync(SubPath.getDecalCategoriesPath, getCommonParams(), null,
                        new AesJsonResponseConvert<>(new TypeToken<StickerCategoryBean[]>() { },
                                EncryptKeyHolder.getAesKey()),
                        new ResultCallback<HttpResponseData<StickerCategoryBean[]>>() {
                            @Override
                            public void onResult(ResponseBean<HttpResponseData<StickerCategoryBean[]>> response) {
                                handleResponse(response, callback);
                            }
                        });
    }

    /**
     * 根据分类id获取可推荐的贴纸
     *
     * @param info     分类id
     * @param callback 回调
     * @return 请求ID 用于控制下载的取消
     */
    public static String getDecalsByCategory(StickerCategoryInfo info, final AppResultCallback<HttpResponseData<StickerResponseData>> callback) {
        // The log happens before the null check; a null info returns null with no callback.
        Debugger.logDebug("NetServiceApi", "getStickerByCategory " + info);
        if (info == null) {
            Debugger.logError("NetServiceApi", "getStickerByCategory info is null.");
            return null;
        }
        // The StickerCategoryInfo fields go out as GET form values through the same JSON-to-map
        // round trip used for music.
        String json = JsonUtil.toJson(info);

        Map<String, String> requestMap = JsonUtil.fromJsonType(json, new TypeToken<HashMap<String, String>>() { });
        FormRequestParam param = new FormRequestParam(new HashMap<>(requestMap));
        // The key check comes after the form is built; on failure, null is returned after
        // onError(-1, ...).
        if (failsWithoutKeys(callback)) {
            return null;
        }
        // The reply is StickerResponseData, checked by handleResponse for business code 200.
        return NetSend.getInstance()
                .sendGetAsync(SubPath.getDecalsByCategoryPath, getCommonParams(), param,
                        new AesJsonResponseConvert<>(new TypeToken<StickerResponseData>() { },
                                EncryptKeyHolder.getAesKey()),
                        new ResultCallback<HttpResponseData<StickerResponseData>>() {
                            @Override
                            public void onResult(ResponseBean<HttpResponseData<StickerResponseData>> response) {
                                // 获取响应结果
                                handleResponse(response, callback);
                            }
                        });
    }

    /**
    * 获取视频特效分类信息
    * @param callback 回调
    * @return 请求ID 用于控制下载的取消
    */
    public static String getSpecialEffectCategories(final AppResultCallback<HttpResponseData<FxCategoryBean[]>> callback) {
        // Effect categories are fetched with only common parameters and decoded as an
        // FxCategoryBean array.
        if (failsWithoutKeys(callback)) {
            return null;
        }
        return NetSend.getInstance()
            .sendGetAsync(SubPath.getSpecialEffectCategoriesPath, getCommonParams(), null,
                new AesJsonResponseConvert<>(new TypeToken<FxCategoryBean[]>() { },
                    EncryptKeyHolder.getAesKey()),
                new ResultCallback<HttpResponseData<FxCategoryBean[]>>() {
                    @Override
                    public void onResult(ResponseBean<HttpResponseData<FxCategoryBean[]>> response) {
                        handleResponse(response, callback);
                    }
                });
    }

    /**
    * 根据分类id获取可推荐的特效
    * @param info 分类id
    * @param callback 回调
    * @return 请求ID 用于控制下载的取消
    */
    public static String getSpecialEffectsByCategory(FxCategoryInfo info, final AppResultCallback<HttpResponseData<FxResponseData>> callback) {
        // A null FxCategoryInfo is logged and returns null without calling the callback.
        Debugger.logDebug("NetServiceApi", "getFxByCategory " + info);
        if (info == null) {
            Debugger.logError("NetServiceApi", "getFxByCategory info is null.");
            return null;
        }
        // The category bean is flattened through JSON into string form values, as in the sticker
        // and music lookups.
        String json = JsonUtil.toJson(info);

        Map<String, String> requestMap = JsonUtil.fromJsonType(json, new TypeToken<HashMap<String, String>>() { });
        FormRequestParam param = new FormRequestParam(new HashMap<>(requestMap));
        if (failsWithoutKeys(callback)) {
            return null;
        }
        // The reply is decoded as FxResponseData using the AES key read at send time.
        return NetSend.getInstance()
            .sendGetAsync(SubPath.getSpecialEffectByCategoryPath, getCommonParams(), param,
                new AesJsonResponseConvert<>(new TypeToken<FxResponseData>() { },
                    EncryptKeyHolder.getAesKey()),
                new ResultCallback<HttpResponseData<FxResponseData>>() {
                    @Override
                    public void onResult(ResponseBean<HttpResponseData<FxResponseData>> response) {
                        // 获取响应结果
                        handleResponse(response, callback);
                    }
                });
    }


    /**
    * 获取比例信息
    *
    * @param callback 回调
    * @return 请求ID 用于控制下载的取消
    */

    public static String getProposeData(final AppResultCallback<HttpResponseData<ProportionFrameData>> callback) {
        // The proportion data takes no request parameters beyond the common ones.
        if (failsWithoutKeys(callback)) {
            return null;
        }
        return NetSend.getInstance()
                .sendGetAsync(SubPath.getProposeDataPath, getCommonParams(), null,
                        new AesJsonResponseConvert<>(new TypeToken<ProportionFrameData>() { },
                                EncryptKeyHolder.getAesKey()),
                        new ResultCallback<HttpResponseData<ProportionFrameData>>() {
                            @Override
                            public void onResult(ResponseBean<HttpResponseData<ProportionFrameData>> response) {
                                // Unlike most methods here, the callback reaches handleResponse
                                // wrapped in an AppResultCallbackProxy, not passed directly.
                                handleResponse(response, new AppResultCallbackProxy<>(callback));
                            }
                        });

    }


    /**
    * 获取资源状态
    * @param requestBean 资源状态请求参数
    * @param callback 回调
    */
    public static void getResourceStatus(final ResourceStatusRequest requestBean,
                                         final AppResultCallback<HttpResponseData<List<ResourceStatusResponseBean>>> callback) {
        // The request bean builds its own JSON body. There is no null check on requestBean before
        // buildJsonRequestParam is called.
        if (failsWithoutKeys(callback)) {
            return;
        }
        // This is a POST tagged "can_be_canceled"; the method is void, so the request id NetSend
        // returns is dropped. The reply is a JSON list of ResourceStatusResponseBean.
        NetSend.getInstance()
                .sendPostAsync(SubPath.getResourceStatusPath, getCommonParams(), requestBean.buildJsonRequestParam(), "can_be_canceled",
                        new AesJsonResponseConvert<>(new TypeToken<List<ResourceStatusResponseBean>>() { }, EncryptKeyHolder.getAesKey()),
                        new ResultCallback<HttpResponseData<List<ResourceStatusResponseBean>>>() {
                            @Override
                            public void onResult(ResponseBean<HttpResponseData<List<ResourceStatusResponseBean>>> response) {
                                handleResponse(response, callback);
                            }
                        });


    }

    /**
     * 获取推荐音乐的tips
     * @param requestBean 调用服务端获取推荐音乐是用的入参
     * @param callback 回调
     */
    public static void getRecommendSongs(final MusicRecommendTipView.MusicRecommendRequest requestBean,
                                         final AppResultCallback<HttpResponseData<MusicRecommendTipView.MusicListResponseData>> callback) {
        // Same flow as getResourceStatus: key check, then a POST whose body comes from the request
        // bean.
        if (failsWithoutKeys(callback)) {
            return;
        }
        // The body comes from buildRequestParam, not buildJsonRequestParam as in the account and
        // resource requests.
        NetSend.getInstance()
                .sendPostAsync(SubPath.getRecommendSongsPath, getCommonParams(), requestBean.buildRequestParam(), "can_be_canceled",
                        new AesJsonResponseConvert<>(new TypeToken<MusicRecommendTipView.MusicListResponseData>() { }, EncryptKeyHolder.getAesKey()),
                        new ResultCallback<HttpResponseData<MusicRecommendTipView.MusicListResponseData>>() {
                            @Override
                            public void onResult(ResponseBean<HttpResponseData<MusicRecommendTipView.MusicListResponseData>> response) {
                                handleResponse(response, callback);
                            }
                        });
    }

    /**
    * 同步用户信息
    * @param userBasicInfo 入参
    * @param callback 回调
    */
    public static void getUserInfo(UserBasicInfo userBasicInfo,
                                   final AppResultCallback<HttpResponseData<UserSoloopInfo>> callback) {
        // A null userBasicInfo logs and returns with no callback call.
        if (userBasicInfo == null) {
            Debugger.logError("NetServiceApi", "getUserInfo info is null.");
            return;
        }
        // The JSON is built before the key check, but it is only encrypted once the keys are known
        // to be present.
        String json = JsonUtil.toJson(userBasicInfo);

        if (failsWithoutKeys(callback)) {
            return;
        }
        // This uses the same encryption steps as reportSongs: the decoded shared key, AES in CTR
        // mode and the shared IV.
        byte[] sessionKey = EncryptUtils.base64Decode(EncryptKeyHolder.getAesKey().getBytes(StandardCharsets.UTF_8));
        byte[] encData = EncryptUtils
                .encryptAesToBase64(json.getBytes(StandardCharsets.UTF_8), sessionKey, "AES/CTR/NoPadding", EncryptUtils.getIvKeyBytes());

        // When encryption fails, only an error is logged; the callback is not called.
        if (encData == null) {
            Debugger.logError("NetServiceApi", "getUserInfo, data encrypt is failed.");
            return;
        }

        // The Base64 ciphertext is ASCII, so it becomes the text body unchanged.
        TextRequestParam param = new TextRequestParam(new String(encData, StandardCharsets.UTF_8));

        // Unlike reportSongs, this POST is tagged "cannot_be_canceled".
        NetSend.getInstance()
                .sendPostAsync(SubPath.getUserInfoPath, getCommonParams(), param, "cannot_be_canceled",
                        new AesJsonResponseConvert<>(new TypeToken<UserSoloopInfo>() { }, EncryptKeyHolder.getAesKey()),
                        new ResultCallback<HttpResponseData<UserSoloopInfo>>() {
                            @Override
                            public void onResult(ResponseBean<HttpResponseData<UserSoloopInfo>> response) {
                                handleResponse(response, callback);
                            }
                        });
    }

    /**
     * 上报任务状态
     * @param ssoId 账号id
     * @param taskType 任务类型
     * @param status 任务状态
     * @param callback 回调
     */
    public static void changeTaskStatus(String ssoId, int taskType, int status, final AppResultCallback<HttpResponseData> callback) {
        // Preconditions.checkArgument throws IllegalArgumentException when ssoId is null or empty.
        // This happens before the key check, so the callback is never called for that case.
        Preconditions.checkArgument(!TextUtils.isEmpty(ssoId), "ssoId can not be empty");
        // The common parameters, including ts and sign, are taken before the key check, so a key
        // failure still calls getCommonParams once.
        Map<String, String> paramMap = getCommonParams();
        StringBuffer stringBuffer = new StringBuffer();
        // The task fields go into the URL itself. For example, ssoId "abc", taskType 2 and status
        // 1 give "?ssoid=abc&taskType=2&status=1&country=" followed by SystemUtils.getRegion(), a
        // separate value from trackRegion and uRegion in the common parameters.
        stringBuffer.append("?ssoid=").append(ssoId).append("&taskType=").append(taskType).append("&status=").append(status).append("&country=").append(SystemUtils.getRegion());
        if (failsWithoutKeys(callback)) {
            return;
        }
        // The query string is appended to the path, and the common parameters go in as a separate
        // map. The converter expects a Boolean payload, while the callback is typed with raw
        // HttpResponseData.
        NetSend.getInstance()
                .sendGetAsync(SubPath.changeTaskStatusPath + stringBuffer.toString(), paramMap, null,
                        new AesJsonResponseConvert<>(new TypeToken<Boolean>() { }, EncryptKeyHolder.getAesKey()),
                        new ResultCallback<HttpResponseData>() {
                            @Override
                            public void onResult(ResponseBean<HttpResponseData> response) {
                                // Like getProposeData, the callback is wrapped in
                                // AppResultCallbackProxy before handleResponse.
                                handleResponse(response, new AppResultCallbackProxy<>(callback));
                            }
                        });
    }

    /**
    * 签到
    *
    * @param accountRequest 签到入参
    * @param callback       回调
    */
    public static void signPoints(AccountRequest accountRequest, final AppResultCallback<HttpResponseData<AccountSignPointInfo>> callback) {
        // The body is built by accountRequest; there is no null check on it before the call.
        if (failsWithoutKeys(callback)) {
            return;
        }
        // This is a POST tagged "cannot_be_canceled", with an AccountSignPointInfo payload.
        NetSend.getInstance()
                .sendPostAsync(SubPath.signPointsPath, getCommonParams(), accountRequest.buildJsonRequestParam(), "cannot_be_canceled",
                        new AesJsonResponseConvert<>(new TypeToken<AccountSignPointInfo>() { }, EncryptKeyHolder.getAesKey()),
                        new ResultCallback<HttpResponseData<AccountSignPointInfo>>() {
                            @Override
                            public void onResult(ResponseBean<HttpResponseData<AccountSignPointInfo>> response) {
                                // Verification is turned off. A transport success with any
                                // business code, not just 200, goes to onSuccess, so the caller
                                // must read the code inside HttpResponseData itself. Only
                                // transport failures reach onError.
                                handleResponse(response, callback, false);
                            }
                        });
    }

    /**
     * 查询是否签到信息
     * @param userBasicInfo 查询签到信息入参
     * @param callback 回调
     */
    public static void getSignStatus(AccountRequest userBasicInfo, final AppResultCallback<HttpResponseData<AccountSignStatusInfo>> callback) {
        // Uses the same AccountRequest type as signPoints for its body.
        if (failsWithoutKeys(callback)) {
            return;
        }
        NetSend.getInstance()
                .sendPostAsync(SubPath.getSignStatusPath, getCommonParams(), userBasicInfo.buildJsonRequestParam(), "cannot_be_canceled",
                        new AesJsonResponseConvert<>(new TypeToken<AccountSignStatusInfo>() { }, EncryptKeyHolder.getAesKey()),
                        new ResultCallback<HttpResponseData<AccountSignStatusInfo>>() {
                            @Override
                            public void onResult(ResponseBean<HttpResponseData<AccountSignStatusInfo>> response) {
                                // Unlike signPoints, this path verifies the business code, so a
                                // code other than 200 becomes onError.
                                handleResponse(response, callback);
                            }
                        });
    }

    /**
     * 获取贴纸列表数据
     * @param url url
     * @param id id
     * @param callback 回调
     * @return 请求ID 用于控制下载的取消
     */
    public static String getStickerList(String url, int id, final AppResultCallback<HttpResponseData<StickerListBean>> callback) {
        // The id is put in as an Integer, not a string as in getSongById. The URL comes from the
        // caller, not from SubPath.
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("id", id);
        FormRequestParam param = new FormRequestParam(requestMap);
        if (failsWithoutKeys(callback)) {
            return null;
        }
        // The request goes to the caller-supplied url with the usual common parameters and AES
        // converter.
        return NetSend.getInstance()
                .sendGetAsync(url, getCommonParams(), param,
                        new AesJsonResponseConvert<>(new TypeToken<StickerListBean>() { },
                                EncryptKeyHolder.getAesKey()),
                        new ResultCallback<HttpResponseData<StickerListBean>>() {
                            @Override
                            public void onResult(ResponseBean<HttpResponseData<StickerListBean>> response) {
                                handleResponse(response, callback);
                            }
                        });
    }

    /**
     * 获取叙事列表数据
     * @param url url
     * @param id id
     * @param callback 回调
     * @return 请求ID 用于控制下载的取消
     */
    public static String getNarratorList(String url, int id, final AppResultCallback<HttpResponseData<NarratorListBean>> callback) {
        // Same shape as getStickerList: a caller URL, an integer id, and a NarratorListBean
        // payload.
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("id", id);
        FormRequestParam param = new FormRequestParam(requestMap);
        if (failsWithoutKeys(callback)) {
            return null;
        }
        // The key check has already run, so this GET carries common parameters and the AES
        // converter like the other list calls.
        return NetSend.getInstance()
           .sendGetAsync(url, getCommonParams(), param,
              new AesJsonResponseConvert<>(new TypeToken<NarratorListBean>() {
              },
                 EncryptKeyHolder.getAesKey()),
              new ResultCallback<HttpResponseData<NarratorListBean>>() {
                  @Override
                  public void onResult(ResponseBean<HttpResponseData<NarratorListBean>> response) {
                      handleResponse(response, callback);
                  }
              });
    }

    /**
     * 获取特效列表数据
     * @param url url
     * @param id id
     * @param callback 回调
     * @return 请求ID 用于控制下载的取消
     */
    public static String getFxList(String url, int id, final AppResultCallback<HttpResponseData<FxListBean>> callback) {
        // Same shape as getStickerList, with an FxListBean payload.
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("id", id);
        FormRequestParam param = new FormRequestParam(requestMap);
        if (failsWithoutKeys(callback)) {
            return null;
        }
        // The reply type comes from the TypeToken, so only the payload class differs between these
        // list helpers.
        return NetSend.getInstance()
            .sendGetAsync(url, getCommonParams(), param,
                new AesJsonResponseConvert<>(new TypeToken<FxListBean>() {
                },
                    EncryptKeyHolder.getAesKey()),
                new ResultCallback<HttpResponseData<FxListBean>>() {
                    @Override
                    public void onResult(ResponseBean<HttpResponseData<FxListBean>> response) {
                        handleResponse(response, callback);
                    }
                });
    }

    /**
     * 获取漫画列表数据
     * @param url url
     * @param id id
     * @param callback 回调
     * @return 请求ID 用于控制下载的取消
     */
    public static String getCartoonList(String url, int id, final AppResultCallback<HttpResponseData<CartoonResponseBean>> callback) {
        // Same shape as getStickerList, with a CartoonResponseBean payload.
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("id", id);
        FormRequestParam param = new FormRequestParam(requestMap);
        if (failsWithoutKeys(callback)) {
            return null;
        }
        // The business code is checked in handleResponse like the other list lookups.
        return NetSend.getInstance()
            .sendGetAsync(url, getCommonParams(), param,
                new AesJsonResponseConvert<>(new TypeToken<CartoonResponseBean>() {
                },
                    EncryptKeyHolder.getAesKey()),
                new ResultCallback<HttpResponseData<CartoonResponseBean>>() {
                    @Override
                    public void onResult(ResponseBean<HttpResponseData<CartoonResponseBean>> response) {
                        handleResponse(response, callback);
                    }
                });
    }

    /**
    * 不需要携带公共参数的下载请求
    * @param url       地址
    * @param callback  响应结果回调
    * @return 下载请求的TAG
    */
    public static String downloadFile(String url, String fileFullPath, ProgressListener progressListener,
                                      final AppResultCallback<File> callback) {
        // Delegates with a null header map, so the download carries no extra headers or query
        // values.
        return downloadFile(url, fileFullPath, null, progressListener, callback);
    }

    /**
    * 不需要携带公共参数的下载请求
    * @param url       地址
    * @param callback  响应结果回调
    * @return 下载请求的TAG
    */
    public static String downloadFile(String url, String fileFullPath, Map<String, String> header
            , ProgressListener progressListener, final AppResultCallback<File> callback) {
        // The caller's header map goes where the other methods pass getCommonParams, so no ts,
        // sign or device values are added, and there is no key check. FileResponseConvert writes
        // the body to the file at fileFullPath and reports progress through a
        // ProgressListenerProxy around the given listener.
        return NetSend.getInstance()
                .sendGetAsync(url, header, null,
                        new FileResponseConvert(new File(fileFullPath),
                                new ProgressListenerProxy(progressListener)),
                        new ResultCallback<File>() {
                            @Override
                            public void onResult(ResponseBean<File> responseBean) {
                                // The payload is a File, not an HttpResponseData, so
                                // handleResponse skips the business-code check and calls onSuccess
                                // whenever the transport code is 0.
                                handleResponse(responseBean, new AppResultCallbackProxy<>(callback));
                            }
                        });
    }

    /**
     * 获取标准的参数
     *
     * @return 所有的参数
     */
    private static Map<String, String> getCommonParams() {
        // A new map is built on every call, so ts and sign always match the moment of the request.
        Map<String, String> paramsMap = new HashMap<>();

        // The sub-brand wins when it is non-empty. For example, a preferred brand "X" with a
        // default brand "Y" sends brand=X, and an empty preferred brand sends brand=Y. The default
        // is put in even when it is empty.
        if (!TextUtils.isEmpty(Param.preferredBrand)) {
            paramsMap.put("brand", Param.preferredBrand);
        } else {
            paramsMap.put("brand", Param.defaultBrand);
        }

        // Each of these optional device values is added only when non-empty, so a missing value is
        // left out of the query rather than sent empty.
        if (!TextUtils.isEmpty(Param.model)) {
            paramsMap.put("model", Param.model);
        }

        if (!TextUtils.isEmpty(Param.otaVersion)) {
            paramsMap.put("otaVersion", Param.otaVersion);
        }

        if (!TextUtils.isEmpty(Param.romVersion)) {
            paramsMap.put("romVersion", Param.romVersion);
        }

        if (!TextUtils.isEmpty(Param.colorOsVersion)) {
            paramsMap.put("colorOSVersion", Param.colorOsVersion);
        }

        if (!TextUtils.isEmpty(Param.androidVersion)) {
            paramsMap.put("androidVersion", Param.androidVersion);
        }

        if (!TextUtils.isEmpty(Param.operator)) {
            paramsMap.put("operator", Param.operator);
        }

        if (!TextUtils.isEmpty(Param.trackRegion)) {
            paramsMap.put("trackRegion", Param.trackRegion);
        }

        if (!TextUtils.isEmpty(Param.uRegion)) {
            paramsMap.put("uRegion", Param.uRegion);
        }

        AppUtil.getInstance().getAppGlobal().getContext().getApplicationContext();

        // IMEI不读取，始终为空；buuid为空时回退到该值
        String imei = "";
        if (!TextUtils.isEmpty(imei)) {
            paramsMap.put("imei", imei);
        }

        // buuid is only looked up for overseas users. A "0" value counts as absent and is cleared.
        String buuid = "";
        if (SystemUtils.isOverseaUser()) {
            buuid = SystemUtils.getBuuid();
            if (("0").equals(buuid)) {
                buuid = "";
            }
        }

        //应用内部userId
        paramsMap.put("soloopId", UserInfoHelper.getInstance().getUserInfo().getSoloopId());
        //语言
        paramsMap.put("uLang", getLanguage());
        //apk版本
        paramsMap.put("appVersion", SystemUtils.getVersionName());

        // openId and duId both carry the channel id, the same value used as identityId in the song
        // URL and report requests.
        paramsMap.put("openId", AppUtil.getInstance().getAppGlobal().getChannelId());
        // The timestamp is in whole seconds, with the remainder dropped. For example, 1,234,567 ms
        // becomes "1234".
        long currentTime = System.currentTimeMillis() / 1000;
        paramsMap.put("ts", String.valueOf(currentTime));
        // The signature is made from the same seconds value as ts, so both must come from this one
        // call to stay consistent.
        paramsMap.put("sign", getSign(currentTime));
        paramsMap.put("ouid", AppUtil.getInstance().getAppGlobal().getOuId());
        paramsMap.put("duId", AppUtil.getInstance().getAppGlobal().getChannelId());
        paramsMap.put("auId", AppUtil.getInstance().getAppGlobal().getAuId());
        // With an empty buuid this falls back to imei, which is empty here, so users who are not
        // overseas send buuid as an empty string.
        paramsMap.put("buuid", !TextUtils.isEmpty(buuid) ? buuid : imei);
        return paramsMap;
    }


    /**
     * Returns Locale.toString() of the default locale, for example "en_US". When no locale is
     * found, it falls back to simplified Chinese, which gives "zh_CN".
     */
    private static String getLanguage() {
        Locale locale = Locale.getDefault();
        if (locale == null) {
            locale = Locale.SIMPLIFIED_CHINESE;
        }
        return locale.toString();
    }

    /**
     * 生成签名
     *
     * @param time 时间
     * @return 签名
     */
    private static String getSign(long time) {
        // The signature is computed entirely by EnvironmentManager from the seconds timestamp.
        return EnvironmentManager.getInstance().generateSignature(time);
    }

    /**
     * The keys live in a native library. Where it is missing no key is made and the request is not
     * sent: it fails at once through its callback, with -1 as a request that throws gets.
     */
    private static boolean failsWithoutKeys(AppResultCallback<?> callback) {
        // A null load error means the keys loaded and the request may go ahead.
        Throwable missing = EncryptKeyHolder.getLoadError();
        if (missing == null) {
            return false;
        }
        // The callback is called at once on the calling thread, before any network work, and the
        // caller then returns null or simply returns.
        callback.onError(-1, missing.getMessage());
        return true;
    }

    /**
     * The default path verifies the business code; only signPoints turns verification off.
     */
    private static <T> void handleResponse(ResponseBean<T> responseBean, AppResultCallback<T> callback) {
        handleResponse(responseBean, callback, true);
    }

    /**
     * The rules are these. A transport code of 0 with HttpResponseData and verify on goes to
     * onSuccess only when the business code is 200; any other business code, for example 401, goes
     * to onError(401, message). A transport code of 0 with other data, or with verify off, always
     * goes to onSuccess. Any other transport code goes to onError with that code.
     */
    private static <T> void handleResponse(ResponseBean<T> responseBean, AppResultCallback<T> callback, boolean verify) {
        // 请求成功
        if (responseBean.getCode() == 0) {
            // 校验业务返回码
            if (responseBean.getData() instanceof HttpResponseData && verify) {
                // Only exactly 200 counts as business success; other 2xx values such as 201 take
                // the error branch.
                if (((HttpResponseData) responseBean.getData()).getCode() == 200) {
                    callback.onSuccess(responseBean.getData());
                } else {
                    // A business failure is logged with its code as a string, for example "500",
                    // before the callback runs.
                    reportRequestFailure(String.valueOf(((HttpResponseData) responseBean.getData()).getCode()), ((HttpResponseData) responseBean.getData()).getMessage());
                    callback.onError(((HttpResponseData) responseBean.getData()).getCode(), ((HttpResponseData) responseBean.getData()).getMessage());
                }
            } else {
                // This branch covers File downloads and signPoints, where the business code is not
                // inspected.
                callback.onSuccess(responseBean.getData());
            }
        } else {
            // Transport failures are logged too, using the transport code and message from
            // ResponseBean.
            reportRequestFailure(String.valueOf(responseBean.getCode()), responseBean.getMessage());
            callback.onError(responseBean.getCode(), responseBean.getMessage());
        }
    }

    private static void reportRequestFailure(String errCode, String errMessage) {
        // Each failure becomes a "request_fail" event with err_code and err_msg as string
        // parameters, and is passed to the statistics dispatcher.
        BackStageStatistics barrier = BackStageStatistics.getInstance();
        StatisticsEvent event = barrier.createEvent("request_fail");
        event.putParam("err_code", errCode)
                .putParam("err_msg", errMessage);
        barrier.dispatchReport(new BaseStatistic.EventReport(event));
    }
}
