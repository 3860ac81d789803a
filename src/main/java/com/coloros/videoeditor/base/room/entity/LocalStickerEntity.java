/*
 * Holds a sticker kept in the local sticker table, filled by copying a shared sticker record field
 * by field through copyFrom.
 */
package com.coloros.videoeditor.base.room.entity;

import com.coloros.videoeditor.resource.room.entity.StickerEntity;

/**
 * 本地贴纸表
 */
public class LocalStickerEntity extends StickerEntity {


    /**
     * 从贴纸数据拷贝
     */
    public void copyFrom(StickerEntity sticker){
        setCategoryId(sticker.getCategoryId());
        setDownloadState(sticker.getDownloadState());
        setDuration(sticker.getDuration());
        setFilePath(sticker.getFilePath());
        setFileUrl(sticker.getFileUrl());
        setIconUrl(sticker.getIconUrl());
        // The favorite flag is not copied: the copy always gets 1, so a source sticker whose flag
        // is 0 is still stored as favorited here.
        setIsFavorited(1);//本地存储的，对应的收藏状态为true
        setStickerId(sticker.getStickerId());
        setIsShowTaskIcon(sticker.getIsShowTaskIcon());
        setPathwayIconUrl(sticker.getPathwayIconUrl());
        setSubscriptType(sticker.getSubscriptType());
        setVersion(sticker.getVersion());
        setUpdateTime(sticker.getUpdateTime());
    }
}
