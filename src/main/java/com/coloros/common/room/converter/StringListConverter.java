/*
 * Supplies the TypeToken that lets AbsTypeConverter turn a list of strings into JSON and back.
 */
package com.coloros.common.room.converter;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Description : StringListConverter
 */
public class StringListConverter extends AbsTypeConverter<List<String>> {

    @Override
    public TypeToken<List<String>> getTypeToken() {
        return new TypeToken<List<String>>() {
        };
    }
}
