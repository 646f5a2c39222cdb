package com.fenbevex.gocoaching.helper;

import c.b.b.k_2;
import c.b.b.m;
import c.b.b.n;
import c.b.b.p;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Sends the given headers. The body is decoded with the charset named in the response headers and
 * parsed as a JSON array. Encoding and JSON errors come back as an error result rather than being
 * thrown.
 */
public class JsonArrayRequest extends n<JSONArray> {
    private p.b_2<JSONArray> listener;
    private Map<String, String> headers;

    public JsonArrayRequest(String url, p.b_2<JSONArray> listener,
                            p.a_2 errorListener, Map headers) {
        // 1 is the POST request method
        super(1, url, errorListener);
        this.listener = listener;
        // The raw Map is stored as passed, without copying. A non-String key or value fails with
        // ClassCastException only when read as Map<String, String>.
        this.headers = headers;
    }

    @Override
    protected Map<String, String> O() throws c.b.b.a_2 {
        return headers;
    }

    @Override
    protected p<JSONArray> g0(k_2 response) {
        try {
            String jsonString = new String(response.b,
                    c.b.b.x.g_2.f(response.c));
            return p.c(new JSONArray(jsonString),
                    c.b.b.x.g_2.e(response));
        } catch (UnsupportedEncodingException e) {
            return p.a(new m(e));
        } catch (JSONException je) {
            return p.a(new m(je));
        }
    }

    @Override
    protected void r(JSONArray response) {
        // listener must be non-null; it receives the parsed array.
        listener.a(response);
    }
}
