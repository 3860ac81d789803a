/*
 * Turns each template strategy JSON object into a concrete strategy class. It reads the object's
 * "class_name" field and looks it up in a table of names to classes, built once in the
 * constructor. It then hands the field mapping back to the Gson context for the chosen class.
 * Objects with no "class_name", or with a name missing from the table, become UnsupportedStrategy
 * instead of failing the lookup. Serialization just passes the strategy back to the context.
 */
package com.coloros.videoeditor.template.parse;

import com.coloros.videoeditor.template.strategy.CaptionStrategy;
import com.coloros.videoeditor.template.strategy.ClipFxStrategy;
import com.coloros.videoeditor.template.strategy.CompoundCaptionStrategy;
import com.coloros.videoeditor.template.strategy.ImageStrategy;
import com.coloros.videoeditor.template.strategy.StickerStrategy;
import com.coloros.videoeditor.template.strategy.TemplateStrategy;
import com.coloros.videoeditor.template.strategy.TimeCaptionStrategy;
import com.coloros.videoeditor.template.strategy.TimelineFxStrategy;
import com.coloros.videoeditor.template.strategy.TransformStrategy;
import com.coloros.videoeditor.template.strategy.TransitionStrategy;
import com.coloros.videoeditor.template.strategy.UnsupportedStrategy;
import com.coloros.videoeditor.template.strategy.VideoAsideFxStrategy;
import com.coloros.videoeditor.template.strategy.VideoCartoonFxStrategy;
import com.coloros.videoeditor.template.strategy.VideoFxStrategy;
import com.coloros.videoeditor.template.strategy.VideoStickerFxStrategy;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * The raw JsonDeserializer makes deserialize return Object. TemplateParser registers this adapter
 * against TemplateStrategy.class, so Gson calls it wherever a field or element is declared as
 * TemplateStrategy.
 */
public class StrategyParseAdapter implements JsonDeserializer, JsonSerializer<TemplateStrategy> {

    /**
     * Keys are matched as exact, case-sensitive strings. The map is filled only by
     * registerStrategies and each adapter instance builds its own.
     */
    private HashMap<String, Class> strategyClassMap;

    public StrategyParseAdapter() {
        registerStrategies();
    }

    @Override
    public JsonElement serialize(TemplateStrategy strategy, Type type, JsonSerializationContext context) {
        // The context serializes by the object's runtime class. For a concrete strategy subclass
        // that class is not TemplateStrategy itself, so this adapter is not entered again for it.
        return context.serialize(strategy);
    }


    /**
     * 注册class_name与策略类的对应关系
     */
    private void registerStrategies() {
        // Adding a new strategy kind means adding a put here. Reusing a key would silently replace
        // the earlier class.
        strategyClassMap = new HashMap<>();
        strategyClassMap.put("clip_fx",           ClipFxStrategy.class);
        strategyClassMap.put("transition",        TransitionStrategy.class);
        strategyClassMap.put("timeline_fx",       TimelineFxStrategy.class);
        strategyClassMap.put("caption",           CaptionStrategy.class);
        strategyClassMap.put("compound_caption",  CompoundCaptionStrategy.class);
        strategyClassMap.put("time_caption",      TimeCaptionStrategy.class);
        strategyClassMap.put("sticker",           StickerStrategy.class);
        strategyClassMap.put("imagemove",         ImageStrategy.class);
        strategyClassMap.put("transform",         TransformStrategy.class);
        strategyClassMap.put("video_fx",          VideoFxStrategy.class);
        strategyClassMap.put("video_sticker_fx", VideoStickerFxStrategy.class);
        strategyClassMap.put("video_cartoon_fx", VideoCartoonFxStrategy.class);
        strategyClassMap.put("video_aside_fx", VideoAsideFxStrategy.class);
    }

    /**
     * 从模板的json中解析出TemplateStrategy，未注册的class_name解析为UnsupportedStrategy
     * @param json json
     * @param type type
     * @param context context
     */
    public TemplateStrategy parseStrategy(JsonElement json, Type type,
                                          JsonDeserializationContext context) throws JsonParseException {
        // This default covers three cases: the class_name field is missing, its value is
        // unregistered, or there is no object to read.
        Class strategyClass = UnsupportedStrategy.class;
        // Gson's getAsJsonObject throws IllegalStateException when the element is not a JSON
        // object, for example an array or a primitive.
        JsonObject jsonObject = json.getAsJsonObject();
        if (jsonObject != null) {
            JsonElement className = jsonObject.get("class_name");
            if (className != null) {
                // For example, "caption" resolves to CaptionStrategy. "unknown_kind" yields null,
                // so strategyClass stays UnsupportedStrategy.
                Class clz = strategyClassMap.get(className.getAsString());
                if (clz != null) {
                    strategyClass = clz;
                }
            }
        }
        // Deserializing with the concrete class rather than TemplateStrategy keeps Gson from
        // routing back into this adapter, which would recurse.
        return context.deserialize(json, strategyClass);
    }

    @Override
    public Object deserialize(JsonElement json, Type type,
                              JsonDeserializationContext context) throws JsonParseException {
        // The declared type argument is ignored. The concrete class is chosen only from the JSON
        // content.
        return parseStrategy(json, type, context);
    }
}
