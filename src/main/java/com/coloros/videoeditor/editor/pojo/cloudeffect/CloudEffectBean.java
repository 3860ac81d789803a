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

}
