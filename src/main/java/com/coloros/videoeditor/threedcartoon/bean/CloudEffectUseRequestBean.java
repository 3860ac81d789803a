/*
 * Plain mutable holder for a use request: a numeric use type and an effect name.
 */
package com.coloros.videoeditor.threedcartoon.bean;

/**
 * 使用相关的请求参数
 */
public class CloudEffectUseRequestBean {
    public int useType;
    public String effectName;
}
