/*
 * Supplies the TypeToken that lets AbsTypeConverter turn a map of string keys to float values into
 * JSON and back.
 */
package com.coloros.common.room.converter;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Description : StringFloatMapConverter
 */
public class StringFloatMapConverter extends AbsTypeConverter<Map<String, Float>> {

    @Override
    public TypeToken<Map<String, Float>> getTypeToken() {
        return new TypeToken<Map<String, Float>>() {
        };
    }
}
