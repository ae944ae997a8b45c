package com.talmetix.ips.beacon.Main;

import com.talmetix.ips.beacon.R;

public class SpecActivity extends InfoActivity {

    @Override
    protected int textId() {
        return R.string.spec_text;
    }
}
