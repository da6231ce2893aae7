/*
 * Reads a JsonResult from a response body in two passes. First the envelope is read into
 * TempJsonResult with data held as a raw JsonElement, then that element is converted to T with the
 * adapter for T. actualTypeArgument is the declared T, and it decides whether a primitive data
 * value is taken as it is or parsed as embedded JSON text. Any failure is rethrown as
 * MalformedJsonException, and the reader is closed in every case.
 */
package com.drateto.xiangin.desktop.quote.api.jsonconverter;

import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.MalformedJsonException;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Type;

import retrofit.Converter;

final class ResponseBodyToJsonResultConverter<T> implements Converter<ResponseBody, JsonResult<T>> {

    private final TypeAdapter<TempJsonResult> tempJsonResultTypeAdapter;
    /**
     * The declared element type of JsonResult, consulted only by isPrimitiveType.
     */
    private final Type actualTypeArgument;
    private final TypeAdapter<T> typeAdapter;

    ResponseBodyToJsonResultConverter(TypeAdapter<TempJsonResult> tempJsonResultTypeAdapter,
                                      Type actualTypeArgument, TypeAdapter<T> typeAdapter) {

        this.tempJsonResultTypeAdapter = tempJsonResultTypeAdapter;
        this.actualTypeArgument = actualTypeArgument;
        this.typeAdapter = typeAdapter;
    }

    @Override

    public JsonResult<T> convert(ResponseBody body) throws IOException {
        Reader in = body.charStream();
        try {
            // from json to Java
            TempJsonResult tempJsonResult = tempJsonResultTypeAdapter.fromJson(in);

            JsonResult<T> result = new JsonResult<>();
            result.setSuccess(tempJsonResult.isSuccess());
            result.setMessage(tempJsonResult.getMessage());

            JsonElement tempJsonResultData = tempJsonResult.getData();
            // When the reply has no data, the result's data stays unset and only success and
            // message are copied.
            if (tempJsonResultData != null) {

                // Handles data sent as a JSON string holding JSON text. For example, data
                // "{\"id\":1}" with a bean type gives getAsString() the text {"id":1}, which
                // fromJson parses into the bean. With T as String or Integer, the value instead
                // goes through fromJsonTree unchanged.
                if (tempJsonResultData.isJsonPrimitive() && !isPrimitiveType()) {

                    T data = typeAdapter.fromJson(tempJsonResultData.getAsString());
                    result.setData(data);
                } else {
                    T data = typeAdapter.fromJsonTree(tempJsonResultData);
                    result.setData(data);
                }

            }

            return result;

        } catch (Exception e) {
            // any parse failure is reported as malformed JSON
            throw new MalformedJsonException(e);
        } finally {
            // Close errors are swallowed, so they cannot replace a parsed result or the
            // MalformedJsonException being thrown.
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Only exactly String, or a class whose direct superclass is Number, counts. Integer and Long
     * qualify, but Boolean and parameterized types such as List&lt;X&gt; do not.
     */
    private boolean isPrimitiveType() {
        return actualTypeArgument == String.class
                || (actualTypeArgument instanceof Class && ((Class) actualTypeArgument).getSuperclass() == Number.class);
    }

}
