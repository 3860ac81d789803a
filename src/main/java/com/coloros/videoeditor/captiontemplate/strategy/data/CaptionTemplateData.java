/*
 * Gson-mapped root of a caption template's JSON: version, width, height, ratio and the strategies
 * that render it, plus the entity it was loaded from, attached after parsing. After a download the
 * view model copies a fresh parse into an existing instance through the setters. isUsable decides
 * whether the template can be applied now.
 */
package com.coloros.videoeditor.captiontemplate.strategy.data;

import com.coloros.videoeditor.captiontemplate.pojo.CaptionTemplateEntity;
import com.coloros.videoeditor.captiontemplate.strategy.CaptionTemplateStrategy;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 口令模板数据
 */
public class CaptionTemplateData {

    @SerializedName("version")
    private int version;

    @SerializedName("width")
    private int width;

    @SerializedName("height")
    private int height;

    @SerializedName("ratio")
    private int ratio;

    /**
     * The key "strategy" is singular while the field is a list, and the field stays null when the
     * JSON omits it.
     */
    @SerializedName("strategy")
    private List<CaptionTemplateStrategy> strategies;

    //额外的模板数据，不需要从json中解析
    private transient CaptionTemplateEntity entity;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getRatio() {
        return ratio;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public List<CaptionTemplateStrategy> getStrategies() {
        return strategies;
    }

    public void setStrategies(final List<CaptionTemplateStrategy> strategies) {
        this.strategies = strategies;
    }

    public CaptionTemplateEntity getEntity() {
        return entity;
    }

    public void setEntity(final CaptionTemplateEntity entity) {
        this.entity = entity;
    }

    /**
     * 判断模板是否可用
     *
     * @return 是否可用
     */
    public boolean isUsable() {
        // Null strategies means there was no parse or no strategy key, so the template counts as
        // unusable.
        if (strategies == null) {
            return false;
        }

        // The entity is handed to each strategy before it is null-checked below. Any strategy
        // still missing resources makes the whole template unusable.
        for (CaptionTemplateStrategy strategy : strategies) {
            if (strategy.needDownloadResource(entity)) {
                return false;
            }
        }

        // With an empty strategy list the loop is skipped, so usability then rests only on the
        // entity being present and marked downloaded.
        return entity != null && entity.isDownloaded();
    }

}
