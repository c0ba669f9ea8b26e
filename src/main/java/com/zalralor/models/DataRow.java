package com.zalralor.models;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalralor.helpers.App;

import java.util.HashMap;
import java.util.Map;

/**
 * One record of values by key name, such as a music item, a comment or a config section. Keys
 * are given as string resources whose values are the key names.
 */
public class DataRow {

    private final Map<String, String> values = new HashMap<>();

    public DataRow() {
    }

    /**
     * Takes the object's plain values; nested objects and arrays are left out.
     */
    public DataRow(JsonObject json) {
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            if (entry.getValue().isJsonPrimitive()) {
                values.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
    }

    public String getValue(String key) {
        return values.get(key);
    }

    public String getValue(int keyResId) {
        return getValue(App.get().getString(keyResId));
    }

    public void setValue(String key, String value) {
        values.put(key, value);
    }

    /**
     * Decimal or 0x-prefixed hex, so colours like 0xFF336699 fit; 0 when absent.
     */
    public int getInt(int keyResId) {
        String value = getValue(keyResId);
        return value == null ? 0 : Long.decode(value).intValue();
    }
}
