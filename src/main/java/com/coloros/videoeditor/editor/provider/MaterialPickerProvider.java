/*
 * Turns the shared picked-media list from PickerUtils into SimplePickerItem objects for the
 * editor. It copies path, source path, media type, duration and size into the constructor, then
 * sets the convert flag, file-system path and label names. When nothing is picked it returns a new
 * empty list, and init does no setup.
 */
package com.coloros.videoeditor.editor.provider;

import android.content.Context;

import com.coloros.videoeditor.editor._api.IMaterialPickerProvider;
import com.coloros.videoeditor.editor.pojo.SimplePickerItem;
import com.coloros.videoeditor.util.PickerUtils;

import java.util.ArrayList;
import java.util.List;

public class MaterialPickerProvider implements IMaterialPickerProvider {
    public MaterialPickerProvider() {
    }

    @Override
    public List<SimplePickerItem> getPickerItems() {
        List<SimplePickerItem> itemList = new ArrayList<>();
        ArrayList<PickerUtils.PickerItemInfo> pickerItems = PickerUtils.getPickedItems();
        // Iterates over a shallow ArrayList clone, so later changes to the shared picked list do
        // not affect this loop; the item objects themselves are still shared.
        List<PickerUtils.PickerItemInfo> folderPickerItemList = (List<PickerUtils.PickerItemInfo>) pickerItems.clone();
        if (!folderPickerItemList.isEmpty()) {
            for (PickerUtils.PickerItemInfo pickerItem: folderPickerItemList) {
                SimplePickerItem simplePickerItem = new SimplePickerItem(
                        pickerItem.path, pickerItem.srcFilePath, pickerItem.mediaType,
                        pickerItem.duration, pickerItem.width, pickerItem.height
                );
                simplePickerItem.needConvert = pickerItem.needConvert;
                simplePickerItem.fileSystemPath = pickerItem.fileSystemPath;
                // The labelNames reference is assigned directly, so the new item and the source
                // item hold the same object.
                simplePickerItem.labelNames = pickerItem.labelNames;
                itemList.add(simplePickerItem);
            }
        }
        return itemList;
    }

    @Override
    public void init(Context context) {

    }
}
