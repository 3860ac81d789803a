/*
 * Turns a value into a JSON string and back through JsonUtil. The subclass supplies the generic
 * TypeToken, which the constructor reads once, and a null or empty string reverts to null.
 */
package com.coloros.common.room.converter;

import android.text.TextUtils;

import com.coloros.common.utils.JsonUtil;
import com.google.gson.reflect.TypeToken;

public abstract class AbsTypeConverter<T> {
    private final TypeToken<T> mTypeToken;

    public AbsTypeConverter() {
        mTypeToken = getTypeToken();
    }

    public String convert(T t) {
        return JsonUtil.toJson(t);
    }

    public T revert(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        return JsonUtil.fromJsonType(value, mTypeToken);
    }

    public abstract TypeToken<T> getTypeToken();
}
