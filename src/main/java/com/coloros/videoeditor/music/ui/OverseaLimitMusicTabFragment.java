/*
 * Shows only the music categories that have a nonzero material task id, removing the rest from the
 * response list before it replaces the adapter's categories.
 */
package com.coloros.videoeditor.music.ui;

import com.coloros.common.mvvm.Resource;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.editor.data.music.CategoryVO;
import com.coloros.videoeditor.editor.data.music.MusicMapCategory;
import com.coloros.videoeditor.music.data.category.MusicLibraryResponseData;

import java.util.Iterator;
import java.util.List;

public class OverseaLimitMusicTabFragment extends OverseaMusicTabFragment {
    private static final String TAG = "OverseaLimitMusicTabFragment";

    @Override
    protected void showContent(Resource<MusicLibraryResponseData> categoryList) {
        // Status views are hidden before the null checks, so an empty or malformed response leaves
        // neither status views nor updated content.
        hideStatusViews();
        MusicLibraryResponseData responseBean = categoryList.data;
        if (responseBean == null) {
            Debugger.logDebug(TAG, "showContent bean null");
            return;
        }

        MusicMapCategory musicMapCategory = responseBean.getCategory();
        if (musicMapCategory == null) {
            Debugger.logDebug(TAG, "showContent musicMapCategory null");
            return;
        }
        List<CategoryVO> list = musicMapCategory.getCategoryVOList();
        if (list == null || list.size() == 0) {
            Debugger.logDebug(TAG, "showContent categoryVOList null");
            return;
        }
        // The iterator allows removal during the loop; it edits the response's own list in place.
        Iterator<CategoryVO> iterator = list.iterator();
        while (iterator.hasNext()) {
            CategoryVO categoryVO = iterator.next();
            if (categoryVO.getMaterialTaskId() == 0) {
                iterator.remove();
            }
        }
        Debugger.logDebug(TAG, "showContent categoryVOList" + list.toString());
        categories.clear();
        categories.addAll(list);
        // The footer appears only when four or more categories remain; for example, five
        // categories of which two have task id 0 leave three, and no footer is shown.
        coverAdapter.setFooterVisible(list.size() >= 4);
        coverAdapter.notifyDataSetChanged();
    }
}
