/*
 * Gson adapter that reads any JSON as a MainVideoTrack, whatever type was requested, and writes
 * values through the context by their runtime type.
 */
package com.coloros.videoeditor.editor.convert.typeadapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.pribelio.requestconverter.data.track.MainVideoTrack;

import java.lang.reflect.Type;

public class VideoTrackAdapter <T> implements JsonDeserializer<T>, JsonSerializer<T> {
    @Override
    public T deserialize(JsonElement json, Type typeOfT,
                         JsonDeserializationContext context) throws JsonParseException {
        // The track is cast to T unchecked, so the adapter only works when registered for a type
        // MainVideoTrack can be assigned to.
        return context.deserialize(json, MainVideoTrack.class);
    }

    @Override
    public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
        return context.serialize(src);
    }
}
