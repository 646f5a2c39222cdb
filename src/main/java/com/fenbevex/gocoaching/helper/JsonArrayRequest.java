/*
 * Volley request that POSTs a form map and parses the reply body as a top-level JSON array for the
 * listener. The map passed in as headers is what getParams returns, so Volley sends it as the
 * form-encoded body, not as HTTP headers.
 */
package com.fenbevex.gocoaching.helper;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArrayRequest extends Request<JSONArray> {
    private Response.Listener<JSONArray> listener;
    private Map<String, String> headers;

    public JsonArrayRequest(String url, Response.Listener<JSONArray> listener,
                            Response.ErrorListener errorListener, Map headers) {
        super(Request.Method.POST, url, errorListener);
        this.listener = listener;
        this.headers = headers;
    }

    @Override
    protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
        return headers;
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is decoded with the charset named in the response's Content-Type. A reply
            // that is a JSON object, or not JSON at all, becomes a ParseError for the error
            // listener.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            return Response.success(new JSONArray(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected void deliverResponse(JSONArray response) {
        listener.onResponse(response);
    }
}
