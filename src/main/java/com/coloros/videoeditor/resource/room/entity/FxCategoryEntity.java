/*
 * Reuses the effect category entity, adding only its table name constant.
 */
package com.coloros.videoeditor.resource.room.entity;

/**
 * 特效类别实体
 */
public class FxCategoryEntity extends EffectCategoryEntity {
    public static final String TABLE_NAME = "fxCategoryEntity";
}
