package com.coloros.oversea.category.sticker;

import com.coloros.videoeditor.sticker.data.StickerCategoryBean;

import io.reactivex.Single;

import java.util.List;

import retrofit2.http.GET;

/**
 * Sticker分类业务服务配置类
 */
public interface StickerCategoryService {
    /**
     * 获得所有贴纸分类
     */
    @GET("/video/getDecalCategorys")
    Single<List<StickerCategoryBean>> getCategories();
}
