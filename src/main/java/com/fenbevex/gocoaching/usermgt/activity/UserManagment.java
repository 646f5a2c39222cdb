/*
 * Lists the staff users of the coaching chosen in "selectedGym" and deletes them. onCreate reads
 * uid, muid and the permission string from "appSession" and the gym id from "selectedGym", and
 * every request sends these values. loadUsers fetches view_user.php into a new list and adapter.
 * The adapter's delete callback opens a confirm dialog, whose Yes runs deleteUser; a successful
 * delete then calls loadUsers again. The options menu offers an add item only when the user module
 * allows it, and opens AddUser after a short wait dialog.
 */
package com.fenbevex.gocoaching.usermgt.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.android.material.snackbar.Snackbar;
import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.dashborad.activity.MainActivity;
import com.fenbevex.gocoaching.helper.JsonArrayRequest;
import com.fenbevex.gocoaching.helper.JsonHolder;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.helper.ThemeUtils;
import com.fenbevex.gocoaching.student.activity.AddStudent;
import com.fenbevex.gocoaching.usermgt.User;
import com.fenbevex.gocoaching.usermgt.UserAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the staff users of the selected coaching and deletes one after the user confirms it
 * through the adapter's onUserAction callback. Adding and editing happen in AddUser, which comes
 * back here.
 */
public class UserManagment extends AppCompatActivity implements UserAdapter.UserActionListener {
    /**
     * uid is sent as log_by and muid with every request; both are "" when the session lacks them.
     */
    String uid, muid;
    /**
     * Holds the wait dialog of the most recent action. Each callback dismisses whatever dialog
     * this field holds when the callback runs.
     */
    ProgressDialog progressDialog;
    RecyclerView userRecyclerView;
    LinearLayout mainLayout;
    /**
     * Stays null unless the permission string has exactly 11 groups; in that case the options menu
     * shows no add item.
     */
    String addPermission;
    String permission, gymId;
    List<User> users;
    UserAdapter adapter;

    /**
     * Posts the id with the session's ids. On success it shows the server's msg and reloads; a
     * server error shows error_msg in a Snackbar, and a network error shows a generic toast.
     */
    private void deleteUser(final String id) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Deleting...");
        progressDialog.show();

        // As with the other update endpoints, a "delete" key carrying the id removes the row.
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.service.example/api_v1/update_user.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                progressDialog.dismiss();

                // If the "error" or "msg" key is missing, getString throws, and the catch below
                // shows the generic toast.
                JSONObject js = new JsonHolder(response).parseJson();
                try {
                    // Only the exact value "false" counts as success. A successful delete reloads
                    // the whole list from the server.
                    if (js.getString("error").equals("false")) {
                        AddStudent.showToast(UserManagment.this, js.getString("msg"), "s");
                        loadUsers();
                    } else {
                        String msg = js.getString("error_msg");
                        Snackbar.make(mainLayout, msg, Snackbar.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AddStudent.showToast(UserManagment.this, "Something Went Wrong", "e");
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                progressDialog.dismiss();
                AddStudent.showToast(UserManagment.this, "Something Went Wrong", "e");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("delete", id);
                // The session's muid, the signed-in uid as log_by and the selected coaching_id go
                // with the id.
                map.put("muid", muid);
                map.put("log_by", uid);
                map.put("coaching_id", gymId);
                return map;
            }
        };

        // Uses the screen's ScreenRequestQueue field, which is created together with the activity
        // before onCreate runs.
        requestQueue.get().add(request);
    }

    /**
     * Every call starts a fresh list and a new adapter, so a reload replaces the rows instead of
     * appending to them. The list stays hidden until a response arrives.
     */
    private void loadUsers() {
        userRecyclerView.setVisibility(View.GONE);

        // A new list each time, so rows from an earlier load never stay.
        users = new ArrayList<>();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();

        String url = "https://www.service.example/api_v1/view_user.php";
        Map<String, String> params = new HashMap<>();
        params.put("muid", muid);
        params.put("coaching_id", gymId);
        Request<JSONArray> jsonArrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                progressDialog.dismiss();
                userRecyclerView.setVisibility(View.VISIBLE);
                // The fields are the ones AddUser sends: name, phone_no, email, account_type and
                // the '~'-separated permission string.
                for (int i = 0; i < response.length(); i++) {
                    User user = new User();
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        user.setUserId(jsonObject.getString("id"));
                        user.setName(jsonObject.getString("name"));
                        user.setType(jsonObject.getString("account_type"));
                        user.setMobile(jsonObject.getString("phone_no"));
                        user.setEmail(jsonObject.getString("email"));
                        user.setPermissions(jsonObject.getString("permission"));
                        users.add(user);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The adapter gets this activity as its UserActionListener, so delete taps come
                // back to onUserAction.
                adapter = new UserAdapter(UserManagment.this, users, UserManagment.this);
                userRecyclerView.setAdapter(adapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // Any error, including a network failure, keeps the list hidden and reports "No
                // Data Found".
                userRecyclerView.setVisibility(View.GONE);
                AddStudent.showToast(UserManagment.this, "No Data Found", "e");
            }
        }, params);

        // Each attempt may wait up to 50000 ms (50 s).
        jsonArrayRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            // Rethrowing means Volley never retries, so the first timeout or failure goes straight
            // to the error listener.
            @Override
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }
        });

        requestQueue.get().add(jsonArrayRequest);
    }


    /**
     * UserAdapter's delete icon passes the user's name as the action.
     */
    @Override
    public void onUserAction(final String userId, String userName) {
        // The dialog cannot be cancelled, so only Yes or No closes it. No only closes the dialog.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(UserManagment.this);
        alertDialog.setTitle("Confirm?");
        alertDialog.setMessage("Do you want to Delete '" + userName + "' ?");
        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteUser(userId);
            }
        });
        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back always opens the dashboard and finishes this screen.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Although it is declared after the methods, this field is set when the activity is
     * constructed, so it exists before onCreate and every request.
     */
    final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout is inflated under the applied theme.
        ThemeUtils.applyTheme(this, "");
        setContentView(R.layout.a_user_managment);
        // Throws if the activity's theme provides no action bar.
        Objects.requireNonNull(getSupportActionBar()).setTitle("Manage User");
        SharedPreferences pref = getSharedPreferences("appSession", MODE_PRIVATE);
        uid = pref.getString("uid", "");
        muid = pref.getString("muid", "");
        permission = pref.getString("permission", "");

        // The permission string is '~'-separated; the user module is index 2. addPermission is
        // taken only when there are exactly 11 fields.
        String[] split = permission.split("~");
        if (split.length == 11) {
            addPermission = split[2];
        }
        SharedPreferences mPrefs = getSharedPreferences("selectedGym", MODE_PRIVATE);
        // Stays "" when no coaching has been selected, and is then sent as an empty coaching_id.
        gymId = mPrefs.getString("gymId", "");

        mainLayout = findViewById(R.id.mainll);

        userRecyclerView = findViewById(R.id.rv_manageUser);
        userRecyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this.getBaseContext(), RecyclerView.VERTICAL, false);
        userRecyclerView.setLayoutManager(mLayoutManager);

        // Runs after the list is set up, because loadUsers hides, shows and fills
        // userRecyclerView.
        loadUsers();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuinflater = getMenuInflater();
        // The add item is shown only when the second comma-separated field of the user module
        // trims to "1".
        if (addPermission != null) {
            // For example, "1,1,0,0" gives split[1] = "1" and shows the add item, while "1" alone
            // gives a single field and shows none. The menu is displayed either way, because the
            // method returns true.
            String[] split = addPermission.split(",");
            if (split.length > 1 && split[1].trim().equalsIgnoreCase("1")) {
                menuinflater.inflate(R.menu.menu_add_item, menu);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        switch (id) {

            case android.R.id.home:
                // Goes to the parent activity declared for this screen in the manifest.
                NavUtils.navigateUpFromSameTask(this);
                return true;

            case R.id.menu_addItem:
                progressDialog = new ProgressDialog(UserManagment.this);
                progressDialog.setMessage("Please Wait...");
                progressDialog.show();
                // The wait dialog stays up for 1000 ms before AddUser opens.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        Intent intent = new Intent(UserManagment.this.getBaseContext(), AddUser.class);
                        startActivity(intent);
                    }
                }, 1000);

                return true;

            // Returning true marks every other item as handled here.
            default:
                return true;
        }
    }

}
