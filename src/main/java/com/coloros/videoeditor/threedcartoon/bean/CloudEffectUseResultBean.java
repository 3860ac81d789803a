/*
 * Plain mutable holder for the outcome of a use call. It holds codes, a message, a success flag, a
 * URL and an optional database entity for the processing result.
 */
package com.coloros.videoeditor.threedcartoon.bean;

import com.coloros.videoeditor.resource.room.entity.CloudEffectDealResultEntity;

/**
 * 使用返回相关结果
 */
public class CloudEffectUseResultBean {
    public int resultCode;
    public int status;
    public String message;
    public boolean success;
    public String url;
    public CloudEffectDealResultEntity dealResultEntity;
}
