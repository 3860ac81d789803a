package com.coloros.common.ws;

import com.coloros.common.config.ConfigDataRsp;
import com.coloros.common.data.AbTestResponseBean;
import com.coloros.common.pojo.pictorial.CategoryEntity;
import com.coloros.common.pojo.pictorial.LehuaConfigEntity;
import com.coloros.common.pojo.release.UploadCloudResponseVo;

import io.reactivex.Flowable;

import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * 公共接口
 */
public interface CommonService {

    /**
     * 获取云端上传信息
     */
    @POST("/cloud/urlWhithContentType")
    Flowable<UploadCloudResponseVo> getCloudUploadUrl(@Body RequestBody rsBody);

    /**
     * 通用配置
     */
    @GET("/config/getCommonConfig")
    Flowable<ConfigDataRsp> getCommonConfig(@Query("version") String version);

    /**
     * 下载文件
     */
    @Streaming
    @Headers({"connect_timeout: 60000", "read_timeout: 60000", "write_timeout: 60000"})
    @GET
    Flowable<ResponseBody> downloadFile(@Url String url);

    /**
     * 上传文件到指定 url
     */
    @Headers({"connect_timeout: 60000", "read_timeout: 60000", "write_timeout: 60000"})
    @PUT
    Flowable<String> uploadToUrl(@Url String url, @Body RequestBody file);

    /**
     * 行为回调
     */
    @POST("/action/callback")
    Flowable<String> postActionCallback(@Body RequestBody rsBody);

    /**
     * 获取域名列表
     */
    @GET("/config/domain/all")
    Flowable<List<String>> getDomainList();

    /**
     * 获取 AB TEST 信息
     */
    @POST("/recommendation/abtest")
    Flowable<AbTestResponseBean> getAbTest(@Query("expKey") String expKeyTag);

    /**
     * 提交应用版本资源请求
     */
    @POST("/common/setting/appVersionResources")
    Flowable<String> postAppVersionResources(@Body RequestBody rsBody);

    /**
     * 获取Lehua page分类
     */
    @GET("/common/setting/getLehuaCategory")
    Flowable<List<CategoryEntity>> getLehuaCategories();

    /**
     * 获取Lehua config 数据
     */
    @GET("/common/setting/getLehuaConfig")
    Flowable<LehuaConfigEntity> getLehuaConfig();

    /**
     * 使用统计上报
     */
    @GET("/videoFeed/v1/useStatistics")
    Flowable<String> reportUseStatistics(@Query("feedId") String contentId, @Query("soloopId") String configId);
}
