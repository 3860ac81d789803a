/*
 * Camera state message that adds a free-text message string to the inherited state code.
 */
package com.coloros.cameratemplate.viewmodule.message;

/**
 * 相机状态改变时， 接收消息
 */
public class CameraStateMsg extends BaseCameraStateMsg {

    public String message;

    public CameraStateMsg(int state, String message) {
        super(state);
        this.message = message;
    }
}
