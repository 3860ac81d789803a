/*
 * Plugs Gson into Retrofit in both directions. A Retrofit built with this factory gets the JSON
 * request converter and the decrypting response converter, and both share one Gson instance.
 */
package com.coloros.common.webservice;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Retrofit converters of the app's web services: request bodies are written as JSON
 * (CustomGsonRequestBodyConverter), replies are read as an ApiResponse whose encrypted data is
 * decrypted and parsed into the method's return type (CustomGsonResponseBodyConverter).
 */
public final class CustomGsonConverterFactory extends Converter.Factory {
    private final Gson gson;

    private CustomGsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    /**
     * Uses a Gson with default settings. Pass a configured one to the other overload when field
     * naming or type adapters matter.
     */
    public static CustomGsonConverterFactory create() {
        return create(new Gson());
    }

    public static CustomGsonConverterFactory create(Gson gson) {
        if (gson == null) {
            throw new NullPointerException("gson == null");
        }
        return new CustomGsonConverterFactory(gson);
    }

    /**
     * Returns a converter for every type and never null. Retrofit takes the first factory that
     * answers, so a converter factory added after this one is never asked about response bodies.
     */
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new CustomGsonResponseBodyConverter<>(gson, type);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new CustomGsonRequestBodyConverter<>(gson, adapter);
    }
}
