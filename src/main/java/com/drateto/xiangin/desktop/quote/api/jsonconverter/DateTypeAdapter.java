package com.drateto.xiangin.desktop.quote.api.jsonconverter;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Reads a Date from epoch milliseconds, as a number or a string, or from a date text such as
 * "2016-03-01 12:30:00". Writes epoch milliseconds. Null and "" read as null, and null is
 * written as null.
 */
public class DateTypeAdapter extends TypeAdapter<Date> {

    /**
     * Longest first, because SimpleDateFormat also accepts a text that only starts with its
     * pattern.
     */
    private static final String[] PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd HH:mm",
            "yyyy-MM-dd",
            "yyyy/MM/dd HH:mm:ss",
            "yyyy/MM/dd HH:mm",
            "yyyy/MM/dd"
    };

    @Override
    public void write(JsonWriter out, Date value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(value.getTime());
        }
    }

    @Override
    public Date read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // nextString also takes a number token, as its text.
        String text = in.nextString().trim();
        if (text.isEmpty()) {
            return null;
        }
        try {
            return new Date(Long.parseLong(text));
        } catch (NumberFormatException notMillis) {
            for (String pattern : PATTERNS) {
                try {
                    return new SimpleDateFormat(pattern).parse(text);
                } catch (ParseException ignored) {
                    // try the next pattern
                }
            }
        }
        throw new JsonSyntaxException("Unparseable date \"" + text + "\" at " + in.getPath());
    }

}
