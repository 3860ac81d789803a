/*
 * ARouter provider contract with one method that supplies a list of SimplePickerItem objects.
 */
package com.coloros.videoeditor.editor._api;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.coloros.videoeditor.editor.pojo.SimplePickerItem;

import java.util.List;

public interface IMaterialPickerProvider extends IProvider {
    List<SimplePickerItem> getPickerItems();
}
