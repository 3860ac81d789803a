package com.heytap.speechassist.conversation

/**
 * Both methods are called from ContentObserver callbacks created without a Handler, so not on the
 * main thread.
 */
interface ISpeechAssistConversationCallBack {

    /**
     * SpeechAssist sdk 部分 ui 的数据回调
     * @param payload ui展示数据
     * @param errorCode 错误码
     */
    fun onPayloadReceived(payload: String, errorCode: Int)

    /**
     * SpeechAssist sdk 浮窗状态更改回调
     */
    fun onFloatStateChanged(state: Int)
}
