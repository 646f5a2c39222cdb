package com.fenbevex.gocoaching.helper;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHolder {
    /**
     * Both fields are static, so each new instance overwrites the text shared by all. On invalid
     * JSON, parseJson returns the previous object, or null if nothing was parsed yet.
     */
    static String jsonText;
    static JSONObject jsonObject;
    public JsonHolder(String jsonText){
        this.jsonText=jsonText;
    }

    public JSONObject parseJson() {
        try {
            jsonObject = new JSONObject(jsonText);
        } catch (JSONException e) {
            e.printStackTrace();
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
