package com.coloros.videoeditor.engine.base.data;

import com.coloros.videoeditor.engine.effect.BaseVideoTimelineEffect;

import java.util.List;

/**
 * 专题信息类
 */
public abstract class BaseCaptionTemplate extends BaseVideoTimelineEffect implements Cloneable{

    /**
     * Both ids start at 0 until the setters are called.
     */
    private long mTemplateId;
    private long mTemplateCategoryId;
    /**
     * Version of the template's configuration file. It starts at 0 until setVersion is called.
     */
    private int mVersion;

    /**
     * 构造方法
     */
    public BaseCaptionTemplate(String id) {
        // The id goes straight to the base effect. The template and category ids must be set
        // separately.
        super(id);
    }

    /**
     * 专题ID
     *
     * @return 专题ID
     */
    public long getTemplateId() {
        return mTemplateId;
    }

    /**
     * 设置专题ID
     *
     * @param id 专题ID
     */
    public void setTemplateId(long id) {
        mTemplateId = id;
    }

    /**
     * 分类ID
     *
     * @return 分类ID
     */
    public long getTemplateCategoryId() {
        return mTemplateCategoryId;
    }

    /**
     * 设置专题分类ID
     *
     * @param categoryId 专题分类ID
     */
    public void setTemplateCategoryId(long categoryId) {
        mTemplateCategoryId = categoryId;
    }

    /**
     * 配置文件版本
     *
     * @return 配置文件版本
     */
    public int getVersion() {
        return mVersion;
    }

    /**
     * 设置配置文件版本
     *
     * @param version 版本
     */
    public void setVersion(int version) {
        mVersion = version;
    }

    /**
     * 获取字幕列表
     *
     * @return 字幕列表
     */
    public abstract List<BaseCaption> getCaptionList();

    /**
     * 获取单个贴纸
     *
     * @return 单个贴纸
     */
    public abstract BaseSticker getSticker();

    /**
     * 添加贴纸
     *
     * @param path 贴纸路径
     * @return 返回贴纸
     */
    public abstract BaseSticker addSticker(String path);

    /**
     * 移除贴纸
     *
     * @param sticker 贴纸信息
     */
    public abstract void removeSticker(BaseSticker sticker);

    /**
     * 添加字幕
     *
     * @param apiPath 字幕资源配置路径
     * @return 字幕信息
     */
    public abstract BaseCaption addCaption(String apiPath);

    /**
     * 移除字幕
     *
     * @param caption 字幕信息
     */
    public abstract void removeCaption(BaseCaption caption);

    /**
     * clone当前对象
     *
     * @return 当前对象
     */
    @Override
    public abstract Object clone();
}
