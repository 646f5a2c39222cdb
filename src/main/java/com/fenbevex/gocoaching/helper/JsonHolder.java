package com.fenbevex.gocoaching.helper;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHolder {
    /**
     * Each instance keeps its own text; the parsed object is static and shared by all. On invalid
     * JSON, parseJson returns an empty object.
     */
    String jsonText;
    static JSONObject jsonObject;
    public JsonHolder(String jsonText){
        this.jsonText=jsonText;
    }

    public JSONObject parseJson() {
        try {
            jsonObject = new JSONObject(jsonText);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }

    /**
     * The reply as an object, parsed as by parseJson.
     */
    public JSONObject getJson() {
        return parseJson();
    }

}
