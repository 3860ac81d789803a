package com.coloros.videoeditor.editor.pojo.cloudeffect;

/**
 * class :CloudEffectBean.
 */
public class CloudEffectBean {
    /**
     * Copied into the request: effectName as is, effectType becomes useType.
     */
    public String effectName;
    public int effectType;
    /**
     * Source file and cloud effect id of the clip the effect is applied to (set by the template preview).
     */
    public String filePath;
    public int cloudEffectId;

}
