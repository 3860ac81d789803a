/*
 * Gson adapter that writes each LabelClip as {"type": n, "clip": {...}} and reads the subclass
 * back from that type. A type of 2 (TYPE_IMAGE) reads an ImageLabelClip and any other value reads
 * a VideoLabelClip. JSON with no "type" member is read as a bare VideoLabelClip, with no wrapper.
 */
package com.coloros.videoeditor.story.data;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Adapter for serialized LabelClip entity
 */
public class LabelClipAdapter implements JsonDeserializer, JsonSerializer<LabelClip> {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        /**
         * {"type":2, "clip":{ class ImageLabelClip }}
         * {"type":4, "clip":{ class VideoLabelClip }}
         */
        return readClip(json, typeOfT, context);
    }

    /**
     * The element must be a JSON object, because Gson's getAsJsonObject throws for any other kind.
     */
    public LabelClip readClip(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();

        // Video is the default, so an unknown type such as 3 also reads as VideoLabelClip.
        Class<? extends LabelClip> wrapperClass = VideoLabelClip.class;

        if (jsonObject.get("type") != null) {
            int typeInt = jsonObject.get("type").getAsInt();
            if (typeInt == LabelClip.TYPE_IMAGE) {
                wrapperClass = ImageLabelClip.class;
            }
            // Deserializes the inner "clip" member with the chosen concrete class.
            return context.deserialize(jsonObject.get("clip"), wrapperClass);
        } else {
            // Use default video class
            return context.deserialize(json, VideoLabelClip.class);
        }
    }

    @Override
    public JsonElement serialize(LabelClip src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.add("type", new JsonPrimitive(src.getType()));
        // Serializes with the runtime class so subclass fields are written, and the type value
        // comes from getType on the same object.
        jsonObject.add("clip", context.serialize(src, src.getClass()));
        return jsonObject;
    }
}
