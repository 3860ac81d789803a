/*
 * Pairs one sign-in record of any type with the view type a list uses to lay it out; both fields
 * are public and mutable.
 */
package com.coloros.videoeditor.mine.data;

/**
 * One entry of the account sign-in list: its sign information and its view type (1: a single
 * day, 2: the total).
 *
 * @param <T> the sign information type
 */
public class BaseAccountInfoItem<T> {
    public T signInfo;
    public int type;

    public BaseAccountInfoItem(T signInfo, int type) {
        this.signInfo = signInfo;
        this.type = type;
    }
}
