/*
 * Abstract holder pairing an int type code with a payload of type T and a mutable position; each
 * subclass decides how getData exposes the payload.
 */
package com.coloros.videoeditor.template.search.data.base;

/**
 * 描述：搜索item所需的具体数据
 */

public abstract class SearchBaseData<T> {
    protected int type;
    /**
     * Not set by the constructor, so it stays 0 until setPosition is called.
     */
    protected int position;
    protected T data;

    public SearchBaseData(int type, T data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public abstract T getData();

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "SearchBaseData{"
                + "mType=" + type + '\''
                + ", mPosition=" + position + '\''
                + ", mData=" + data + '\''
                + '}';
    }
}
