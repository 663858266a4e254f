package app.ui;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;

/**
 * JSON helpers over Gson.
 */
public class JsonUtils {

    /**
     * One shared instance; Gson is thread-safe.
     */
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    public static <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }

    /**
     * The value under key of a JSON object: a plain value as its text, an object or array as JSON
     * text; null when the text is null or empty, or the key is missing or JSON null.
     */
    public static String getString(String json, String key) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        // Throws when the text is not JSON or not a JSON object.
        JsonObject object = JsonParser.parseString(json).getAsJsonObject();
        JsonElement value = object.get(key);
        if (value == null || value.isJsonNull()) {
            return null;
        }
        // A number or boolean comes back as its text, e.g. 12 gives "12".
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }
}
