/*
 * Serializes a value to a JSON request body: the Gson adapter writes text through a UTF-8 writer
 * into an in-memory okio buffer, and the buffer's bytes become the body, labeled with the JSON
 * media type. JsonConverterFactory uses it for request types other than JsonResult<X>.
 */
package com.drateto.xiangin.desktop.quote.api.jsonconverter;

import com.google.gson.TypeAdapter;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import okio.Buffer;

import retrofit.Converter;

/**
 * Writes any value as a JSON request body through its Gson adapter.
 */
final class GsonRequestBodyConverter<T> implements Converter<T, RequestBody> {

    static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
    static final Charset UTF_8 = Charset.forName("UTF-8");

    private final TypeAdapter<T> typeAdapter;

    GsonRequestBodyConverter(TypeAdapter<T> typeAdapter) {
        this.typeAdapter = typeAdapter;
    }

    @Override public RequestBody convert(T value) throws IOException {
        Buffer buffer = new Buffer();
        Writer writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
        typeAdapter.toJson(writer, value);
        // Without this flush, characters still held by the writer would be missing from the body.
        writer.flush();
        return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
    }

}
