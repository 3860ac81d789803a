/*
 * Builds the ordered list of quality nodes for a NodeSeekBar, lowest first, capped by a maximum
 * quality string. The string is mapped to an index and the index to a node count. Then 480P, 720P,
 * 1080P and 2K/4K nodes are built in that order, with texts from the resources of
 * BaseApplication.getAppContext(), and each is appended only while the list is below the count.
 */
package com.coloros.common.ui.data;

import android.content.Context;
import android.content.res.Resources;

import com.coloros.common.R;
import com.coloros.common.base.BaseApplication;
import com.coloros.common.ui.NodeSeekBar;

import java.util.ArrayList;

/**
 * 自定义控件的数据生成
 */
public class NodeSeekBarDataHelper {

    /**
     * 生成质量参数
     * @param maxQuality 最大质量
     * @return ArrayList<NodeSeekBar.NodeInfo>
     */
    public static ArrayList<NodeSeekBar.NodeInfo> createQualityNodes(
            String maxQuality) {

        int index;
        // A Java switch on a null String throws NullPointerException, so maxQuality must be
        // non-null.
        switch (maxQuality) {
            case "2K/4K":
                index = 0;
                break;
            case "1080P":
                index = 1;
                break;
            case "720P":
                index = 2;
                break;
            case "480P":
                index = 3;
                break;
            case "error":
                index = 4;
                break;
            default:
                index = -1;
                break;
        }

        // 计算数组的长度
        int size = 2;
        // Only the first three cases change the count: "2K/4K" gives 4 nodes and "1080P" gives 3.
        // "720P", "480P", "error" or any other string keep the default 2.
        switch (index) {
            case 0:
                size = 4;
                break;
            case 1:
                size = 3;
                break;
            case 2:
                size = 2;
                break;
            default:
                break;
        }

        // 数据源
        ArrayList<NodeSeekBar.NodeInfo> mData = new ArrayList<>();

        Context appContext = BaseApplication.getAppContext();
        Resources res = appContext.getResources();


        NodeSeekBar.NodeInfo node480p = new NodeSeekBar.NodeInfo();
        // Each node's index is the list size before it is added, so kept nodes are numbered 0, 1,
        // 2 in order. For "1080P" the list is 480P(0), 720P(1), 1080P(2), and the 2K/4K node is
        // built but not added.
        node480p.setIndex(mData.size());
        node480p.setText("480P");
        node480p.setDescription(res
                .getString(R.string.editor_quality_smooth));
        node480p.setSubText(res
                .getString(R.string.editor_quality_description_smooth));
        if (mData.size() < size) {
            mData.add(node480p);
        }

        NodeSeekBar.NodeInfo node720p = new NodeSeekBar.NodeInfo();
        node720p.setIndex(mData.size());
        node720p.setText("720P");
        node720p.setDescription(res.getString(R.string.editor_quality_sd));
        node720p.setSubText(res
                .getString(R.string.editor_quality_description_sd));
        if (mData.size() < size) {
            mData.add(node720p);
        }

        NodeSeekBar.NodeInfo node1080p = new NodeSeekBar.NodeInfo();
        node1080p.setIndex(mData.size());
        node1080p.setText("1080P");
        node1080p.setDescription(res.getString(R.string.editor_quality_hd));
        node1080p.setSubText(res
                .getString(R.string.editor_quality_description_hd));
        if (mData.size() < size) {
            mData.add(node1080p);
        }

        NodeSeekBar.NodeInfo node2k4k = new NodeSeekBar.NodeInfo();
        node2k4k.setIndex(mData.size());
        node2k4k.setText("2K/4K");
        // Unlike the other nodes, the description here is the literal label, not a string
        // resource.
        node2k4k.setDescription("2K/4K");

        node2k4k.setSubText(res
                .getString(R.string.editor_quality_description_ultra_hd));
        if (mData.size() < size) {
            mData.add(node2k4k);
        }

        return mData;
    }
}
