package com.coloros.videoeditor.template.listener;

import com.coloros.videoeditor.template.pojo.MatchStrategInfo;

/**
 * Callbacks for strategy matching. onStrategyMatched reports one strategy with its own result;
 * onMatchComplete, onMatchCancel and onMatchError end the whole run.
 */
public interface StrategyMatchListener {
    /**
     * 策略数据应用进度回调
     * @param totalSize totalSize
     * @param matchedSize matchedSize
     */
    void onMatchProgress(int totalSize, int matchedSize);

    /**
     * 策略数据重置回调
     */
    void onMatchStart();

    /**
     * 策略数据匹配完成回调
     */
    void onMatchComplete();
    /**
     * 策略数据匹配取消回调
     */
    void onMatchCancel();

    /**
     * 策略数据应用错误回调
     *
     * @param errCode errCode
     */
    void onMatchError(int errCode);

    /**
     * 策略数据应用完成回调
     *
     * @param info 对应策略信息
     * @param isMatched 是否匹配成功
     */
    void onStrategyMatched(MatchStrategInfo info, boolean isMatched);
}
