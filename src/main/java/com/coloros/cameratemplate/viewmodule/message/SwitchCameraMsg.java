/*
 * Camera state message with no fields beyond the inherited state code.
 */
package com.coloros.cameratemplate.viewmodule.message;

/**
 * 前后摄像头状态切换时
 */
public class SwitchCameraMsg extends BaseCameraStateMsg {

    public SwitchCameraMsg(int state) {
        super(state);
    }
}
