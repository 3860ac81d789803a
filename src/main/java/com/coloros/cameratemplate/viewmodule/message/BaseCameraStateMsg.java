/*
 * Carries an integer camera state code shared by all camera state messages.
 */
package com.coloros.cameratemplate.viewmodule.message;

/**
 * 相机状态改变时， 接收消息 - 基类
 */
public class BaseCameraStateMsg {

    public int state = -1;

    public BaseCameraStateMsg(int state) {
        this.state = state;
    }
}
