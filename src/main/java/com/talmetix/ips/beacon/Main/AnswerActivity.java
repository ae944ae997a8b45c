package com.talmetix.ips.beacon.Main;

import com.talmetix.ips.beacon.R;

public class AnswerActivity extends InfoActivity {

    @Override
    protected int textId() {
        return R.string.answer_text;
    }
}
