/*
 * Callback that receives a loaded list of beans in a single call.
 */
package com.coloros.videoeditor.sticker;

import java.util.List;

public interface ListDataLoadListener<Bean> {
    void onDataLoaded(List<Bean> beanList);
}
