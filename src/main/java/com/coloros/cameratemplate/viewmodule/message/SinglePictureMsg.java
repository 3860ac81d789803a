/*
 * Camera state message adding a picture path, null until assigned, and a tag that defaults to
 * empty.
 */
package com.coloros.cameratemplate.viewmodule.message;

/**
 * 保存普通照片 - 照片完成通知
 */
public class SinglePictureMsg extends BaseCameraStateMsg {

    public String picturePath;

    public String pictureTag = "";

    public SinglePictureMsg(int state) {
        super(state);
    }
}
