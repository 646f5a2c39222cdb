// In-memory data of the backend stand-in: table name → rows (JSONObject of string fields), seeded from a JSON file.
package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Thread-safe tables of rows. Rows handed out are copies; change data only through these methods. */
public final class State {

    private final Map<String, List<JSONObject>> tables = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();

    /** Reads a seed file of the form {"table": [ {row}, ... ], ...}. */
    public static State load(String path) throws IOException, JSONException {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        State state = new State();
        for (Iterator<String> it = seed.keys(); it.hasNext(); ) {
            String table = it.next();
            JSONArray rows = seed.getJSONArray(table);
            List<JSONObject> list = state.table(table);
            for (int i = 0; i < rows.length(); i++) {
                list.add(rows.getJSONObject(i));
            }
        }
        return state;
    }

    /** All rows of a table (empty if the table does not exist). */
    public synchronized List<JSONObject> rows(String table) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : table(table)) {
            out.add(copy(row));
        }
        return out;
    }

    /** Rows whose field equals value (as strings). */
    public synchronized List<JSONObject> find(String table, String field, String value) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : table(table)) {
            if (row.optString(field).equals(value)) {
                out.add(copy(row));
            }
        }
        return out;
    }

    /** Adds a row with the next numeric id (as a string) and returns the stored row. */
    public synchronized JSONObject insert(String table, JSONObject row) {
        long max = 0;
        for (JSONObject r : table(table)) {
            try {
                max = Math.max(max, Long.parseLong(r.optString("id")));
            } catch (NumberFormatException ignored) {
                // non-numeric ids do not take part in numbering
            }
        }
        JSONObject stored = copy(row);
        try {
            stored.put("id", String.valueOf(max + 1));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        table(table).add(stored);
        return copy(stored);
    }

    /** Sets the given fields on the row with this id; false if there is no such row. */
    public synchronized boolean update(String table, String id, JSONObject fields) {
        for (JSONObject row : table(table)) {
            if (row.optString("id").equals(id)) {
                try {
                    for (Iterator<String> it = fields.keys(); it.hasNext(); ) {
                        String key = it.next();
                        row.put(key, fields.get(key));
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                return true;
            }
        }
        return false;
    }

    /** Removes the row with this id; false if there is no such row. */
    public synchronized boolean delete(String table, String id) {
        return table(table).removeIf(row -> row.optString("id").equals(id));
    }

    /** Stores an uploaded file (a picture sent as Base64 text) under a new name with this prefix; returns the name. */
    public synchronized String saveUpload(String prefix, String base64) {
        String name = prefix + "_" + (files.size() + 1) + ".png";
        files.put(name, java.util.Base64.getMimeDecoder().decode(base64));
        return name;
    }

    /** Stores an uploaded file (Base64 text) under this exact name, as the app asks for it (e.g. "7-id1.jpg"). */
    public synchronized void saveUploadAs(String name, String base64) {
        files.put(name, java.util.Base64.getMimeDecoder().decode(base64));
    }

    /** The bytes uploaded under this file name, or null. */
    public synchronized byte[] file(String name) {
        return files.get(name);
    }

    private List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    private static JSONObject copy(JSONObject row) {
        try {
            return new JSONObject(row.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
