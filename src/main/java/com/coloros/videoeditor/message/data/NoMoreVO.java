/*
 * Footer-marker message whose getMsgType always returns -2, ignoring any stored msgType.
 */
package com.coloros.videoeditor.message.data;

public class NoMoreVO extends BaseMessageVO {

    @Override
    public int getMsgType() {
        return -2;
    }
}
