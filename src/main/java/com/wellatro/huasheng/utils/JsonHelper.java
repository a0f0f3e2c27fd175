/*
 * Converts between org.json values and plain Java maps and lists. toMap and fromJson call each
 * other to walk nested objects and arrays, turning JSONObject.NULL into Java null. toDrawMaps and
 * toAudioMaps build on toMap for objects whose every value is itself an object. toJSON and
 * mapToJSON go the other way.
 */
package com.wellatro.huasheng.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * org.json to maps and lists and back; nested objects become maps, nested arrays lists.
 */
public class JsonHelper {

    public static JSONObject stringToJson(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            // Text that does not parse gives null rather than an exception, unlike
            // stringToJsonArray, which throws.
            return null;
        }
    }

    public static JSONArray stringToJsonArray(String json) throws JSONException {
        return new JSONArray(json);
    }

    public static JSONObject mapToJSON(HashMap<String, Object> map) throws JSONException {
        return new JSONObject(map);
    }

    public static HashMap<String, Object> toMap(JSONObject json) {
        HashMap<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // opt returns the raw value and fromJson converts it. Nested objects and arrays are
            // therefore copied into maps and lists rather than kept as org.json types.
            map.put(key, fromJson(json.opt(key)));
        }
        return map;
    }

    /**
     * @return maps as JSONObject and lists as JSONArray, nested ones too
     */
    public static Object toJSON(Object value) throws JSONException {
        // JSONObject.wrap returns null for a value it cannot convert instead of throwing.
        return JSONObject.wrap(value);
    }

    /**
     * @return {key: {name: value}} as maps
     */
    public static HashMap<String, HashMap<String, Object>> toDrawMaps(JSONObject json) throws JSONException {
        HashMap<String, HashMap<String, Object>> maps = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // getJSONObject throws JSONException when any top-level value is not an object, so one
            // such entry fails the whole conversion.
            maps.put(key, toMap(json.getJSONObject(key)));
        }
        return maps;
    }

    /**
     * @return {key: {name: value}} as maps of the values' texts
     */
    public static HashMap<String, HashMap<String, String>> toAudioMaps(JSONObject json) throws JSONException {
        HashMap<String, HashMap<String, String>> maps = new HashMap<>();
        for (Map.Entry<String, HashMap<String, Object>> entry : toDrawMaps(json).entrySet()) {
            HashMap<String, String> map = new HashMap<>();
            for (Map.Entry<String, Object> value : entry.getValue().entrySet()) {
                // Values become their toString text. A number 5 gives "5" and a nested map gives
                // the map's text, while JSON null stays null.
                map.put(value.getKey(), value.getValue() == null ? null : value.getValue().toString());
            }
            maps.put(entry.getKey(), map);
        }
        return maps;
    }

    @SuppressWarnings("unchecked")
    public static List<HashMap<String, Object>> toList(JSONArray array) throws JSONException {
        // The cast assumes every element is a JSON object. Elements of other types come back as
        // they are, and the mismatch only shows when such an element is read as a map.
        return (List<HashMap<String, Object>>) fromJson(array);
    }

    private static Object fromJson(Object value) {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.opt(i)));
            }
            return list;
        }
        // Numbers, strings and booleans pass through unchanged. Only the JSONObject.NULL marker
        // turns into null.
        return value == JSONObject.NULL ? null : value;
    }
}
