/*
 * Reads typed values out of org.json trees without throwing. Each reader first checks its
 * container for null, then uses an org.json opt lookup, which gives null or a fallback instead of
 * an exception. The other-named methods forward unchanged to getString, getInt, getDouble,
 * getArray or getObject, so a change to one of those reaches all of its aliases.
 */
package app.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Null-safe readers over org.json: a missing object, key or JSON null gives "" / 0 / null.
 */
public class JsonUtils {

    /** A non-string value (object, array, number) comes back as its JSON text. */
    public static String getString(JSONObject object, String key) {
        return getString(object, key, "");
    }

    public static String getString(JSONObject object, String key, String def) {
        // opt gives null only for a missing key; a JSON null is the separate JSONObject.NULL
        // sentinel, so it needs its own identity check or it would come back as the text "null".
        Object value = object == null ? null : object.opt(key);
        // For example, {"n":5} gives "5" and {"o":{"b":1}} gives the text {"b":1}.
        return value == null || value == JSONObject.NULL ? def : value.toString();
    }

    public static String getStringValue(JSONObject object, String key) {
        return getString(object, key);
    }

    public static String getJsonString(JSONObject object, String key) {
        return getString(object, key);
    }

    public static String optString(JSONObject object, String key) {
        return getString(object, key);
    }

    /** Numbers may arrive as numbers or as numeric strings. */
    public static int getInt(JSONObject object, String key) {
        return getInt(object, key, 0);
    }

    public static int getInt(JSONObject object, String key, int def) {
        // optInt falls back to def when the key is missing or the value can't be read as a number;
        // a double is cut down, so 3.9 gives 3.
        return object == null ? def : object.optInt(key, def);
    }

    public static int getIntOrDefault(JSONObject object, String key, int def) {
        return getInt(object, key, def);
    }

    public static double getDouble(JSONObject object, String key) {
        // A missing or non-numeric value gives 0, so 0 can't be told apart from an absent value.
        return object == null ? 0 : object.optDouble(key, 0);
    }

    public static float getFloat(JSONObject object, String key) {
        // Narrowing to float keeps only about seven significant digits.
        return (float) getDouble(object, key);
    }

    public static JSONArray getArray(JSONObject object, String key) {
        // The result is also null when the value is present but isn't an array, so callers must
        // check it.
        return object == null ? null : object.optJSONArray(key);
    }

    public static JSONArray getJSONArray(JSONObject object, String key) {
        return getArray(object, key);
    }

    public static JSONArray getJsonArray(JSONObject object, String key) {
        return getArray(object, key);
    }

    public static JSONObject getObject(JSONObject object, String key) {
        // As with arrays, a value that isn't an object gives null.
        return object == null ? null : object.optJSONObject(key);
    }

    public static JSONObject getObject(JSONArray array, int index) {
        // An index out of range or an element that isn't an object gives null.
        return array == null ? null : array.optJSONObject(index);
    }

    public static JSONObject getJSONObject(JSONObject object, String key) {
        return getObject(object, key);
    }

    public static JSONObject getJSONObject(JSONArray array, int index) {
        return getObject(array, index);
    }

    public static JSONObject getJsonObject(JSONObject object, String key) {
        return getObject(object, key);
    }

    public static JSONObject getJsonObject(JSONArray array, int index) {
        return getObject(array, index);
    }

    public static JSONObject optObject(JSONObject object, String key) {
        return getObject(object, key);
    }

    public static JSONObject getObjectAt(JSONArray array, int index) {
        return getObject(array, index);
    }

    public static JSONObject getJSONObjectAt(JSONArray array, int index) {
        return getObject(array, index);
    }

    public static JSONObject getJsonObjectAt(JSONArray array, int index) {
        return getObject(array, index);
    }
}
