package com.heytap.statistics.dao;

/**
 * Lets an implementing page report its own name when asked through getPageName.
 */
public interface IPageNameCall {
    /**
     * 获取页面名字
     * @return String
     */
    String getPageName();
}
