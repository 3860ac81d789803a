package com.coloros.videoeditor.picker;

import com.pribelio.statistic.impl.MaterialPickStatistics;

/**
 * 素材选择接口
 *
 */
public interface IMaterialPicker {
    // 子类需要实现，获取当前的 statistic 信息，在上报 drag 排序时需要
    MaterialPickStatistics getStatistics();

    // 子类需要实现，返回当前的 picker 名
    String getPickerName();
}
