/*
 * Gson adapter that chooses the concrete strategy class from each JSON object's object_type field
 * and lets Gson fill that class.
 */
package com.coloros.videoeditor.captiontemplate.strategy;

import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class CaptionTemplateStrategyParseAdapter implements JsonDeserializer<CaptionTemplateStrategy>,
        JsonSerializer<CaptionTemplateStrategy> {

    @Override
    public CaptionTemplateStrategy deserialize(JsonElement json, Type typeOfT,
                                               JsonDeserializationContext context) throws JsonParseException {
        // Stays at the abstract class unless object_type is sticker or caption, which select the
        // sticker strategy and the caption list strategy.
        Class parseTo = CaptionTemplateStrategy.class;
        JsonObject object = json.getAsJsonObject();
        if (object != null) {
            JsonElement objTypeElement = object.get("object_type");
            if (objTypeElement != null) {
                if (TextUtils.equals(objTypeElement.getAsString(),
                        "sticker")) {
                    parseTo = CaptionStickerStrategy.class;
                } else if (TextUtils.equals(objTypeElement.getAsString(),
                        "caption")) {
                    parseTo = CaptionListStrategy.class;
                }
            }
        }
        // A missing or any other object_type is rejected here with a parse exception.
        if (parseTo == CaptionTemplateStrategy.class) {
            throw new JsonParseException("Missing or unknown object_type for caption template strategy");
        }
        // The chosen subclass is parsed by the context, so its own SerializedName fields apply.
        return context.deserialize(json, parseTo);
    }

    @Override
    public JsonElement serialize(CaptionTemplateStrategy src, Type typeOfSrc,
                                 JsonSerializationContext context) {
        // Serialization is handed to the context with the object alone.
        return context.serialize(src);
    }
}
