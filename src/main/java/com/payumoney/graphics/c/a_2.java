package com.payumoney.graphics.c;

import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class a_2 {
    public static HurlStack a() {
        return new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                // The cast assumes an https URL. A plain http URL makes it throw
                // ClassCastException before any request is sent.
                HttpsURLConnection connection = (HttpsURLConnection) super.createConnection(url);
                try {
                    // If installing this factory fails, the error is only printed and the
                    // connection keeps its default socket factory.
                    connection.setSSLSocketFactory(new b_2());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return connection;
            }
        };
    }
}
