/*
 * Kinds of detection, each with an id that MattingEffectHelper also stores as its busy state,
 * where 0 means idle.
 */
package com.coloros.videoeditor.portrait;

public enum DetectType {
    NONE(-1), Matting(1), HeadAi(2);
    private int id;

    public int getId() {
        return id;
    }

    DetectType(int id) {
        this.id = id;
    }
}
