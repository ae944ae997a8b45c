package com.talmetix.ips.beacon.Main;

import com.talmetix.ips.beacon.R;

public class HelpActivity extends InfoActivity {

    @Override
    protected int textId() {
        return R.string.help_text;
    }
}
