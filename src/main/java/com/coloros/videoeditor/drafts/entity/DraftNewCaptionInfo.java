/*
 * Holds one caption text string, which setText stores.
 */
package com.coloros.videoeditor.drafts.entity;

public class DraftNewCaptionInfo {

    private String text;

    // 上层调用setText接口时接收文本数据
    public void setText(String text) {
        this.text = text;
    }
}
