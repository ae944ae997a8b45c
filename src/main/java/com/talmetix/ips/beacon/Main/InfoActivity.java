package com.talmetix.ips.beacon.Main;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.talmetix.ips.beacon.R;

/** A plain screen that shows one text; Spec, Help and Answer show theirs the same way. */
public class InfoActivity extends Activity {

    protected int textId() {
        return R.string.info_text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_page);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33B5E5")));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.page_text)).setText(textId());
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
