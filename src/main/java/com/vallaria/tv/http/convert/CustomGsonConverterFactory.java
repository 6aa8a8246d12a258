/*
 * Hands response body conversion to a stock Gson factory. requestBodyConverter is not overridden,
 * so the base Converter.Factory returns null for it.
 */
package com.vallaria.tv.http.convert;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Reads responses with Gson.
 */
public class CustomGsonConverterFactory extends Converter.Factory {

    /**
     * One delegate is created per factory instance and reused for every response type.
     */
    private final Converter.Factory gson = GsonConverterFactory.create();

    public static CustomGsonConverterFactory create() {
        return new CustomGsonConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return gson.responseBodyConverter(type, annotations, retrofit);
    }
}
