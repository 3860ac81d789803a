/*
 * Gson adapter that deserializes every element as MeicamAnimatedSticker, ignoring the requested
 * type, and serializes through Gson's default path.
 */
package com.coloros.videoeditor.engine.module;

import com.coloros.videoeditor.engine.meicam.data.MeicamAnimatedSticker;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * json解析辅助类，用于解析MeicamAnimatedSticker
 */
public class BaseStickerAdapter<T> implements JsonDeserializer<T>, JsonSerializer<T> {
    @Override
    public T deserialize(JsonElement element, Type type,
                         JsonDeserializationContext context)
            throws JsonParseException {
        Class targetClass = MeicamAnimatedSticker.class;
        // Unlike TimelineEffectAdapter, no class_type tag is read here, so JSON carrying another
        // effect's tag is still read as an animated sticker.
        return context.deserialize(element, targetClass);
    }

    @Override
    public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
        // context.serialize(src) with no type argument uses the runtime class of src, so subclass
        // fields are written too.
        return context.serialize(src);
    }
}
