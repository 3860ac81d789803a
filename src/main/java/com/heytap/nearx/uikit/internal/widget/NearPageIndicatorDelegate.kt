package com.heytap.nearx.uikit.internal.widget

/**
 * 导航点指示器的外观委托接口。
 */
interface NearPageIndicatorDelegate {

}
