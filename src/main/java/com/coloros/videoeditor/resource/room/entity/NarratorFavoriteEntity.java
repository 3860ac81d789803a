/*
 * Pairs a favorite record id with a sound effect id, as a plain bean with no logic of its own.
 */
package com.coloros.videoeditor.resource.room.entity;

/**
 * 深度创声收藏bean类
 *
 */
public class NarratorFavoriteEntity {

    private int mId;
    private int mSoundEffectId;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public int getSoundEffectId() {
        return mSoundEffectId;
    }

    public void setSoundEffectId(int songId) {
        this.mSoundEffectId = songId;
    }
}
