package com.heytap.nearx.uikit.internal.widget

/**
 * 导航点指示器主题外观。
 */
class NearPageIndicatorTheme5 : NearPageIndicatorDelegate {

}
