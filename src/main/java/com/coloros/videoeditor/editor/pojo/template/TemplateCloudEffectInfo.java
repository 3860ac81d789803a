/*
 * Plain data holder for one cloud effect inside a template: its path, type, timing, name and media
 * types.
 */
package com.coloros.videoeditor.editor.pojo.template;

/**
 * 模板里的云特效
 */
public class TemplateCloudEffectInfo {

    public String path;

    public int type;

    public int startTime;

    public int endTime;

    public int duration;

    public String name;//特效名称

    public int mediaType;

    public int requiredMediaType;
}
