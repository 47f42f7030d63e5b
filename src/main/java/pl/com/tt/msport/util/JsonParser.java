package pl.com.tt.msport.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * Reads the web service's JSON into the models and writes request bodies, with Gson. JSON keys
 * are the Java field names; dates are read as ISO 8601 ("2016-03-01T18:00:00Z", UTC). Malformed
 * JSON throws com.google.gson.JsonParseException; an empty body gives null.
 */
public class JsonParser {

    private static final JsonParser INSTANCE = new JsonParser();

    private final Gson gson = new Gson();

    private JsonParser() {
        // single instance
    }

    public static JsonParser getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the stream as UTF-8.
     */
    public <T> T fromJson(InputStream in, TypeToken<T> type) throws UnsupportedEncodingException {
        return gson.fromJson(new InputStreamReader(in, "UTF-8"), type);
    }

    /**
     * Same as fromJson.
     */
    public <T> T parse(InputStream in, TypeToken<T> type) throws UnsupportedEncodingException {
        return fromJson(in, type);
    }

    public String toJson(Object src) {
        return gson.toJson(src);
    }
}
