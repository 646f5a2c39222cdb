/*
 * Sends a JsonArrayRequest carrying a coaching_id form parameter through a real Volley queue to
 * the test backend, waits for either callback, and checks the tax list that comes back: two
 * entries, the first GST at 18.
 */
package com.fenbevex.gocoaching.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.android.volley.toolbox.Volley;
import com.fenbevex.gocoaching.Waits;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class JsonArrayRequestTest {

    @BeforeClass
    public static void startBackend() {
        // Started once before all tests of the class; this server answers the request below.
        BackendServer.start();
    }

    @Test
    public void postsFormParamsAndHandsTheParsedArrayToItsListener() throws Exception {
        // Each callback stores into its own reference, and the wait ends as soon as either one is
        // set.
        AtomicReference<JSONArray> result = new AtomicReference<>();
        AtomicReference<Object> error = new AtomicReference<>();
        Map<String, String> params = new HashMap<>();
        params.put("coaching_id", "1");
        // The listener and the error listener are the setters of the two references; params are
        // sent as the form fields.
        Volley.newRequestQueue(RuntimeEnvironment.getApplication()).add(new JsonArrayRequest(
                "https://www.tutorhub.example/api_v1/view_tax.php", result::set, error::set, params));

        Waits.until("the reply", () -> result.get() != null || error.get() != null);

        // Checked first, so a failed request shows its error before the null result is looked at.
        assertNull(error.get());
        JSONArray taxes = result.get();
        assertNotNull(taxes);
        assertEquals(2, taxes.length());
        assertEquals("GST", taxes.getJSONObject(0).getString("tax"));
        assertEquals("18", taxes.getJSONObject(0).getString("percentage"));
    }
}
