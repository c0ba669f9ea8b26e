/*
 * Parses the raw JSON config resource once, on the first get(), into two maps keyed by the
 * top-level member names. Array members become lists of rows, and any other member becomes a
 * single row. Lookups take a string resource id, resolve it to the key through the application
 * context, and fall back to an empty row or list when the key is absent, so callers never get
 * null. The constructor reads resources through App.get(), so the first get() must come after the
 * application has been created.
 */
package com.zalralor.config;

import com.blackhole.app_122540.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalralor.helpers.App;
import com.zalralor.models.DataRow;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's configuration, read once from res/raw/config.json: each object section is a DataRow,
 * each array section a list of them.
 */
public class ConfigManager {

    /**
     * Created lazily by get(); the synchronized accessor stops two threads from each building an
     * instance.
     */
    private static ConfigManager instance;

    /**
     * Filled only by the constructor, and a top-level key lands in exactly one of the two maps.
     */
    private final Map<String, DataRow> sections = new HashMap<>();
    private final Map<String, List<DataRow>> lists = new HashMap<>();

    private ConfigManager() {
        try (Reader reader = new InputStreamReader(
                App.get().getResources().openRawResource(R.raw.config), StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                // Each array element must be an object, and so must each non-array member; a
                // string or number there makes getAsJsonObject throw, and the catch below rethrows
                // it.
                if (entry.getValue().isJsonArray()) {
                    List<DataRow> rows = new ArrayList<>();
                    for (JsonElement element : entry.getValue().getAsJsonArray()) {
                        rows.add(new DataRow(element.getAsJsonObject()));
                    }
                    lists.put(entry.getKey(), rows);
                } else {
                    sections.put(entry.getKey(), new DataRow(entry.getValue().getAsJsonObject()));
                }
            }
        } catch (Exception e) {
            // Any failure (a missing resource, malformed JSON or a wrong shape) aborts
            // construction, so instance stays null and the next get() parses again.
            throw new IllegalStateException("config.json cannot be read", e);
        }
    }

    public static synchronized ConfigManager get() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    /**
     * An empty row for a section the config lacks.
     */
    public DataRow getData(int keyResId) {
        DataRow row = sections.get(App.get().getString(keyResId));
        // The fallback row is new on each call and is never stored, so values set on it are not
        // seen by later callers.
        return row == null ? new DataRow() : row;
    }

    public List<DataRow> getList(int keyResId) {
        List<DataRow> rows = lists.get(App.get().getString(keyResId));
        // A present list is returned as stored, so changing it changes what later callers see; the
        // empty fallback is fresh each time.
        return rows == null ? new ArrayList<DataRow>() : rows;
    }

    /**
     * The backend's address for the path, from the api section's url setting.
     */
    public String getApiUrl(String path) {
        // Plain concatenation: a url of base/ and the path comments give base/comments, so the
        // configured url needs its own separator.
        return getData(R.string.K_API_DATA).getValue(R.string.K_API_URL) + path;
    }

    public boolean isSharingFeatureEnabled() {
        // parseBoolean gives true only for the text true, in any case; a missing value or any
        // other text reads as false.
        return Boolean.parseBoolean(getData(R.string.K_FEATURES_DATA).getValue(R.string.K_SHARING_ENABLED));
    }

    public boolean isCommentFeatureEnabled() {
        return Boolean.parseBoolean(getData(R.string.K_FEATURES_DATA).getValue(R.string.K_COMMENTS_ENABLED));
    }
}
