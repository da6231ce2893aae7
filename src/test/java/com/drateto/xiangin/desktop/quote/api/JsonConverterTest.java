/*
 * Tests the response-body converter of JsonConverterFactory on the JSON result form (success,
 * message, data) without a network. read wraps a JSON string in an OkHttp ResponseBody and
 * converts it to the requested type. JsonResultFlatFunc is then expected to give the data of a
 * successful result and to raise YMException with the message of a failed one.
 */
package com.drateto.xiangin.desktop.quote.api;

import com.drateto.xiangin.desktop.quote.api.jsonconverter.JsonConverterFactory;
import com.drateto.xiangin.desktop.quote.api.jsonconverter.JsonResult;
import com.drateto.xiangin.desktop.quote.model.SlideVo;
import com.drateto.ymf.YMException;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.ResponseBody;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class JsonConverterTest {

    /**
     * One factory on a default Gson, shared by the tests of this class.
     */
    private final JsonConverterFactory factory = JsonConverterFactory.create(new Gson());

    @SuppressWarnings("unchecked")
    private <T> T read(Type type, String json) throws Exception {
        ResponseBody body = ResponseBody.create(MediaType.parse("application/json"), json);
        // The converter's result is cast to the type the caller asks for, unchecked.
        return (T) factory.fromResponseBody(type, new Annotation[0]).convert(body);
    }

    @Test
    void envelopeIsReadIntoTypedDataAndFailureBecomesYMException() throws Exception {
        // The anonymous TypeToken keeps the generic arguments, so the converter knows to build
        // SlideVo objects.
        JsonResult<List<SlideVo>> ok = read(new TypeToken<JsonResult<List<SlideVo>>>() {}.getType(),
                "{\"success\":true,\"message\":\"\",\"data\":[{\"id\":\"s1\",\"linkurl\":\"http://a\"}]}");
        // single() requires exactly one emitted item, here the list.
        List<SlideVo> slides = new JsonResultFlatFunc<List<SlideVo>>().call(ok).toBlocking().single();
        assertEquals("http://a", slides.get(0).getLinkurl());

        JsonResult<List<SlideVo>> failed = read(new TypeToken<JsonResult<List<SlideVo>>>() {}.getType(),
                "{\"success\":false,\"message\":\"账户或密码错误\"}");
        // The failure is expected to surface as YMException itself, carrying the server's message.
        YMException e = assertThrows(YMException.class,
                () -> new JsonResultFlatFunc<List<SlideVo>>().call(failed).toBlocking().single());
        assertEquals("账户或密码错误", e.getMessage());
    }

    @Test
    void stringDataRawResultAndPlainMap() throws Exception {
        // A string data for an object type is parsed as JSON text; for String it stays text.
        JsonResult<Map<String, Object>> parsed = read(new TypeToken<JsonResult<Map<String, Object>>>() {}.getType(),
                "{\"success\":true,\"data\":\"{\\\"a\\\":1}\"}");
        // Gson reads a JSON number into an Object map as a Double, so 1 becomes 1.0.
        assertEquals(1.0, parsed.getData().get("a"));
        JsonResult<String> text = read(new TypeToken<JsonResult<String>>() {}.getType(),
                "{\"success\":true,\"data\":\"abc\"}");
        assertEquals("abc", text.getData());

        // With the raw JsonResult class and no type argument, the data stays a JsonElement.
        JsonResult<?> raw = read(JsonResult.class, "{\"success\":true,\"data\":{\"b\":2}}");
        assertEquals(2, ((JsonElement) raw.getData()).getAsJsonObject().get("b").getAsInt());

        // A type other than JsonResult is read as plain JSON, so success false is just a map entry
        // here.
        Map<String, Object> plain = read(new TypeToken<Map<String, Object>>() {}.getType(),
                "{\"success\":false,\"message\":\"已在购物车\"}");
        assertEquals("已在购物车", plain.get("message"));
    }
}
