package com.fenbevex.gocoaching.notice.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.helper.ThemeUtils;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Shows the notice messages the caller passes as the string list extra "message", one per row.
 * The extra "for" names the audience the notices were picked for ("user" from the staff
 * dashboard). With no messages, only the empty text is shown. Back returns to the caller.
 */
public class ViewNotice extends AppCompatActivity {

    ListView noticeList;
    TextView emptyText;
    ArrayList<String> messages;
    String noticeFor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this, "");
        setContentView(R.layout.a_view_notice);

        noticeFor = getIntent().getStringExtra("for");
        messages = getIntent().getStringArrayListExtra("message");

        Objects.requireNonNull(getSupportActionBar()).setTitle("Notice");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        noticeList = findViewById(R.id.lv_notice);
        emptyText = findViewById(R.id.tv_no_notice);

        if (messages == null || messages.isEmpty()) {
            noticeList.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
            noticeList.setVisibility(View.VISIBLE);
            noticeList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, messages));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
