/*
 * Holds two LiveData values for the font preview page: the caption style list and the currently
 * chosen style. Both are created in the constructor and the getters return the mutable instances,
 * so other code sets the values and the page observes them.
 */
package com.coloros.oversea.preview.font;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.coloros.videoeditor.editor.data.CaptionStyleBean;

import java.util.List;

/**
 * 关注字体或者花字预览页的viewmodel
 */
public class FontPreviewViewModel extends ViewModel {

    private MutableLiveData<List<CaptionStyleBean>> captionStyles;
    private MutableLiveData<CaptionStyleBean> currentStyle;

    public FontPreviewViewModel() {
        captionStyles = new MutableLiveData<>();
        currentStyle = new MutableLiveData<>();
    }

    public MutableLiveData<List<CaptionStyleBean>> getCaptionStyles() {
        return captionStyles;
    }

    public MutableLiveData<CaptionStyleBean> getCurrentStyle() {
        return currentStyle;
    }
}
