/*
 * Message with an optional link URL. TextMessageViewHolder shows its button only when the link is
 * non-empty and passes the link to BridgeDeeplinkUtil when the row is clicked.
 */
package com.coloros.videoeditor.message.data;

public class TextMessageDetailVO extends BaseMessageVO {

    /**
     * 消息的详情地址,点击的时候需要跳转网页
     */
    private String linkUrl;

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    @Override
    public String toString() {
        // Same layout as the parent's string, but labelled MessageDetailVO and with mLinkUrl
        // placed before mIconUrl.
        return "MessageDetailVO {"
                + "mId='" + messageId + "'"
                + "msgType='" + msgType + "'"
                + "mPublishTime='" + publishTime + "'"
                + "mTitle='" + title + "'"
                + "mContent='" + content + "'"
                + "mLinkUrl='" + linkUrl + "'"
                + "mIconUrl='" + iconUrl + "'"
                + "mReadStatus='" + readStatus + "'"
                + "}";
    }
}
