/*
 * Adapts the request converter's Volume to the engine. The constructors pass straight to the
 * parent, and the gain getters and getVolume read the parent's left and right volumes under other
 * names.
 */
package com.coloros.videoeditor.engine.base.data;

/**
 * Left and right gain of a clip or track. It is the request converter's volume (same fields, same
 * JSON names), read here also as gains.
 */
public class Volume extends com.pribelio.requestconverter.data.Volume {
    public Volume() {
        super();
    }

    public Volume(float left, float right) {
        super(left, right);
    }

    public float getLeftGain() {
        return getLeftVolume();
    }

    public float getRightGain() {
        return getRightVolume();
    }

    /** One value for the whole clip: the left gain (the app sets both channels alike). */
    public float getVolume() {
        return getLeftVolume();
    }

    @Override
    public String toString() {
        // Prints both channels, so a clip whose channels differ shows this even though getVolume
        // reports only the left one.
        return "Volume{left=" + getLeftVolume() + ", right=" + getRightVolume() + "}";
    }
}
