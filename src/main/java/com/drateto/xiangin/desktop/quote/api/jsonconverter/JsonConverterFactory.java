package com.drateto.xiangin.desktop.quote.api.jsonconverter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.ResponseBody;

import java.io.Reader;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit.Converter;

/**
 * Converters for the api. A {@code JsonResult<X>} is read as the success/message/data envelope
 * with data converted to X. A raw JsonResult keeps its data as a JsonElement. Any other type,
 * e.g. the Map of addToCart, is read by plain Gson.
 */
public final class JsonConverterFactory extends Converter.Factory {

    public static JsonConverterFactory create(Gson gson) {
        return new JsonConverterFactory(gson);
    }

    private final Gson gson;
    private final TypeAdapter<TempJsonResult> tempJsonResultTypeAdapter;

    private JsonConverterFactory(Gson gson) {
        this.gson = gson;
        this.tempJsonResultTypeAdapter = gson.getAdapter(TempJsonResult.class);
    }

    @Override
    public Converter<ResponseBody, ?> fromResponseBody(Type type, Annotation[] annotations) {
        Type dataType = getJsonResultDataType(type);
        if (dataType != null) {
            // The converter compares the data type with String and the Number classes, so it gets
            // the raw class: List for List<SlideVo>.
            return new ResponseBodyToJsonResultConverter<>(tempJsonResultTypeAdapter,
                    TypeToken.get(dataType).getRawType(), gson.getAdapter(TypeToken.get(dataType)));
        }
        if (type == JsonResult.class) {
            return fromJson(tempJsonResultTypeAdapter);
        }
        return fromJson(gson.getAdapter(TypeToken.get(type)));
    }

    @Override
    public Converter<?, RequestBody> toRequestBody(Type type, Annotation[] annotations) {
        Type dataType = getJsonResultDataType(type);
        if (dataType != null) {
            return new JsonResultToRequestBodyConverter<>(tempJsonResultTypeAdapter, gson.getAdapter(TypeToken.get(dataType)));
        }
        return new GsonRequestBodyConverter<>(gson.getAdapter(TypeToken.get(type)));
    }

    /**
     * X of {@code JsonResult<X>}, or null for any other type, the raw JsonResult included.
     */
    private static Type getJsonResultDataType(Type type) {
        if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == JsonResult.class) {
            return ((ParameterizedType) type).getActualTypeArguments()[0];
        }
        return null;
    }

    private static <T> Converter<ResponseBody, T> fromJson(TypeAdapter<T> typeAdapter) {
        return body -> {
            try (Reader in = body.charStream()) {
                return typeAdapter.fromJson(in);
            }
        };
    }

}
