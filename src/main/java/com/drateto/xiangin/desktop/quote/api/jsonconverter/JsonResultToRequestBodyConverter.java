/*
 * Serialises a JsonResult into a JSON request body. It copies success and message into a
 * TempJsonResult, turns the data into a JsonElement with the adapter for T, and then writes the
 * envelope with the TempJsonResult adapter. The media type and charset come from
 * GsonRequestBodyConverter.
 */
package com.drateto.xiangin.desktop.quote.api.jsonconverter;

import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import okio.Buffer;

import retrofit.Converter;

final class JsonResultToRequestBodyConverter<T> implements Converter<JsonResult<T>, RequestBody> {

    private final TypeAdapter<TempJsonResult> tempJsonResultTypeAdapter;
    private final TypeAdapter<T> typeAdapter;

    JsonResultToRequestBodyConverter(TypeAdapter<TempJsonResult> tempJsonResultTypeAdapter, TypeAdapter<T> typeAdapter) {
        this.tempJsonResultTypeAdapter = tempJsonResultTypeAdapter;
        this.typeAdapter = typeAdapter;
    }

    @Override public RequestBody convert(JsonResult<T> value) {

        Buffer buffer = new Buffer();
        Writer writer = new OutputStreamWriter(buffer.outputStream(), GsonRequestBodyConverter.UTF_8);
        try {

            TempJsonResult tempJsonResult = new TempJsonResult();
            tempJsonResult.setSuccess(value.isSuccess());
            tempJsonResult.setMessage(value.getMessage());
            // Null data is never passed to the element adapter, so TempJsonResult keeps its
            // default data value.
            if (value.getData() != null) {

                JsonElement data = typeAdapter.toJsonTree(value.getData());
                tempJsonResult.setData(data);
            }
            tempJsonResultTypeAdapter.toJson(writer, tempJsonResult);
            // Flushing is needed so that characters still held in the OutputStreamWriter reach the
            // buffer before readByteString copies it.
            writer.flush();

        } catch (IOException e) {
            // Writes to an in-memory buffer should never fail.
            throw new AssertionError(e);
        }
        return RequestBody.create(GsonRequestBodyConverter.MEDIA_TYPE, buffer.readByteString());
    }

}
