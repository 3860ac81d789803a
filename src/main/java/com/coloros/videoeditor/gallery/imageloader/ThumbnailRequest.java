package com.coloros.videoeditor.gallery.imageloader;

import com.coloros.common.utils.TextUtil;

import java.util.UUID;

/**
 * 缩略图加载请求
 *
 * @param <Data> the type parameter
 */
public class ThumbnailRequest<Data> {
    private Data data;
    private ThumbnailListener listener;
    private IBitmapTransformOption transformOption;
    /**
     * This key identifies the data for cache lookups. setKey replaces an empty key with a random
     * UUID.
     */
    private String key; //用于区分 data 对象

    /**
     * 设置 Data 对象
     *
     * @param data 范型对象
     * @return this request
     */
    public ThumbnailRequest setData(Data data) {
        this.data = data;
        return this;
    }

    /**
     * Gets data.
     *
     * @return the data
     */
    public Data getData() {
        return data;
    }

    /**
     * 设置 监听
     *
     * @param listener 缩略图加载监听
     * @return this request
     */
    public ThumbnailRequest setListener(ThumbnailListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Gets listener.
     *
     * @return the listener
     */
    public ThumbnailListener getListener() {
        return listener;
    }

    /**
     * 获取缩略图处理
     *
     * @return the transform option
     */
    public IBitmapTransformOption getTransformOption() {
        return transformOption;
    }

    /**
     * 设置缩略图处理
     *
     * @param transformOption 缩略图处理
     * @return this request
     */
    public ThumbnailRequest setTransformOption(IBitmapTransformOption transformOption) {
        this.transformOption = transformOption;
        return this;
    }

    /**
     * Gets cache key.
     *
     * @return the cache key
     */
    public String getCacheKey() {
        // Recomputed on every call from the current key and option, so it changes if either is set
        // again.
        return buildCacheKey(key, transformOption);
    }

    /**
     * 生成获取cache key
     *
     * @param key
     * @param transformOption
     * @return the cache key
     */
    public static String buildCacheKey(String key, IBitmapTransformOption transformOption) {
        StringBuilder builder = new StringBuilder();
        builder.append(key);
        if (transformOption != null) {
            // Options are identified by hashCode. Example: key "abc" with an option whose hash is
            // 12345 gives "abc@12345"; with no option it is "abc". Reusing one option instance,
            // such as defaultOption, keeps the keys stable.
            builder.append("@").append(transformOption.hashCode());
        }
        return builder.toString();
    }

    public ThumbnailRequest setKey(String key) {
        // A random UUID means an empty key never matches an earlier cache entry.
        if (TextUtil.isEmpty(key)) {
            this.key = UUID.randomUUID().toString();
        } else {
            this.key = key;
        }
        return this;
    }
}
