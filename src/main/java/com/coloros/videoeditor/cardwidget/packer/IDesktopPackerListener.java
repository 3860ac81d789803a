/*
 * Callback through which viewModel.loadData hands back the loaded card data list, wrapped in a
 * Resource.
 */
package com.coloros.videoeditor.cardwidget.packer;

import com.coloros.common.mvvm.Resource;
import com.coloros.videoeditor.cardwidget.data.BaseDesktopCardData;

import java.util.List;

public interface IDesktopPackerListener {
    void onDataLoaded(Resource<List<BaseDesktopCardData>> listResource);
}
