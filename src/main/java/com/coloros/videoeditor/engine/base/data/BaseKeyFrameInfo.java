/*
 * Holds the state of one key frame: its time, x and y position, x and y scale and rotation, stored
 * by Gson under the one-letter JSON keys a to f. Because the annotations fix the keys, Java fields
 * can be renamed freely, but changing an annotation value stops matching JSON written with the old
 * key.
 */
package com.coloros.videoeditor.engine.base.data;

import com.google.gson.annotations.SerializedName;

/**
 * 关键帧信息，JSON字段名由SerializedName固定
 */
public class BaseKeyFrameInfo {

    @SerializedName("a")
    private long time;

    @SerializedName("b")
    private float x;

    @SerializedName("c")
    private float y;

    @SerializedName("d")
    private float scaleX;

    @SerializedName("e")
    private float scaleY;

    @SerializedName("f")
    private float rotation;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    /*
     * Read also by their use: the key frame's time is its in point, x and y the translation,
     * rotation the rotation about z.
     */
    public long getInPoint() {
        // These aliases keep no state of their own, so setTime, setX, setY and setRotation are the
        // only way to change what they return.
        return getTime();
    }

    public float getTransX() {
        return getX();
    }

    public float getTransY() {
        return getY();
    }

    public float getRotationZ() {
        return getRotation();
    }
}
