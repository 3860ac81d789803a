/*
 * Generic wrapper that pairs a payload with an int type code, so that items of different kinds can
 * share one list; both values are fixed at construction.
 */
package com.coloros.videoeditor.editor.data.music;

/**
 * 添加的数据包装一层，用于分辨每个类型的泛型
 *
 */
public class MusicData<T> {
    private T data;

    private int type;

    public MusicData(T data, int type) {
        this.data = data;
        this.type = type;
    }

    public T getData() {
        return data;
    }

    public int getType() {
        return type;
    }
}
