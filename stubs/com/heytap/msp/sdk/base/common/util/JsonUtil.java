// Stand-in for the phone maker's mobile-services SDK (com.heytap.msp, not served by any registry).
package com.heytap.msp.sdk.base.common.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

public class JsonUtil {
    public static String beanToJson(Object bean) {
        return bean == null ? null : JSON.toJSONString(bean);
    }

    public static <T> T jsonToBean(String json, Class<T> clazz) {
        return json == null ? null : JSON.parseObject(json, clazz);
    }

    public static <T> T json2Bean(String json, TypeReference<T> type) {
        return json == null ? null : JSON.parseObject(json, type);
    }
}
