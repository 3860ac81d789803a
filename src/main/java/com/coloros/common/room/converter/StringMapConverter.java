/*
 * Supplies the TypeToken for turning a string-to-string map into JSON and back, as
 * SDKResourceDao_Impl does for resource_map.
 */
package com.coloros.common.room.converter;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Description : StringMapConverter
 */
public class StringMapConverter extends AbsTypeConverter<Map<String, String>> {

    @Override
    public TypeToken<Map<String, String>> getTypeToken() {
        return new TypeToken<Map<String, String>>() {
        };
    }
}
