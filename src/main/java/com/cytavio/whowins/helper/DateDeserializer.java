package com.cytavio.whowins.helper;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the server's dates: "/Date(<epoch millis>)/", an offset suffix such as "+0530" being
 * ignored, or else "yyyy-MM-dd'T'HH:mm:ss" with optional fractional seconds. Null or empty gives null.
 */
public class DateDeserializer implements JsonDeserializer<Date> {

    private static final Pattern WIRE_DATE = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        String _value = json.getAsString().trim();
        if (_value.length() == 0) {
            return null;
        }
        Matcher _matcher = WIRE_DATE.matcher(_value);
        if (_matcher.matches()) {
            return new Date(Long.parseLong(_matcher.group(1)));
        }
        try {
            // Text after the seconds, such as fractional seconds, is ignored by parse.
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(_value);
        } catch (ParseException e) {
            throw new JsonParseException("Unparseable date: " + json.getAsString(), e);
        }
    }
}
