/*
 * Callbacks for a conversion run from its start to finish, cancel or error.
 */
package com.coloros.videoeditor.editor.pojo;

import java.util.ArrayList;

/**
 * 转码进度接口
 *
 */
public interface IConvertUtileListion {
    void onStart();

    void onFinish(ArrayList<SimplePickerItem> select);

    void onCancel();

    void onError();

}
