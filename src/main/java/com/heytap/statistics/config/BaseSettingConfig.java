package com.heytap.statistics.config;

/**
 * 类描述: SDK的配置信息
 *
 */

public class BaseSettingConfig {
    /**
     * 默认值false，如果开启则统计，否则不统计
     */
    public static boolean sIsSwitchOn;
    /**
     * 默认值true，表示CTA检查结果
     */
    public static boolean sIsCtaCheckPass = true;
    /**
     * 默认值false 如果开启则上报数据时上报时间戳
     */
    public static boolean sIsTimeSwitchOn;

    /**
     * 默认值false,如果需要关闭IMEI的采集打开此开关
     */

    public static boolean sIsCloseImeI;
    /**
     * 唯一标识采集逻辑中的配置字段
     */
    public static String sStringConfig;
    /**
     * 默认值true
     *
     */
    public static boolean sFirstUseOutOpenId = true;

}
