package com.coloros.videoeditor.faceSticker;

import com.coloros.videoeditor.faceSticker.data.FaceStickerListBean;
import com.coloros.videoeditor.faceSticker.data.FaceStickerResponseData;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * @Des 表情贴纸的网络请求Service类
 */
public interface FaceStickerService {
    /**
     * Fetch face stickers by id from net
     *
     * @param stickerId sticker id
     * @return 返回结果
     */
    @GET("/video/getExpressionDecalById")
    Single<FaceStickerListBean> fetchById(@Query("id") int stickerId);

    /**
     * Fetch face stickers by category from net
     *
     * @param categoryId Sticker categories
     * @param number     Number of returned stickers
     * @param offset     offset
     * @return 返回结果
     */
    @GET("/video/getExpressionDecalByCategoryId")
    Single<FaceStickerResponseData> fetchByCategory(
            @Query("categoryId") int categoryId,
            @Query("number") int number,
            @Query("offset") int offset);
}
