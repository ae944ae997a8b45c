/*
 * Checks that the length watcher cuts an EditText's text down to its limit, counting each
 * non-ASCII character as two.
 */
package com.talmetix.ips.beacon.Tool;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextLengthWatcherTest {

    @Test
    public void cutsTextPastItsLengthCountingNonAsciiAsTwo() {
        EditText text = new EditText(RuntimeEnvironment.getApplication());
        text.addTextChangedListener(new TextLengthWatcher(6));
        text.setText("abcdefgh");
        assertEquals("abcdef", text.getText().toString());
        // With a limit of 6, 名 and 稱 count 4 and a and b bring it to 6; 測 would reach 8, so the
        // text ends after b.
        text.setText("名稱ab測試");
        assertEquals("名稱ab", text.getText().toString());
    }
}
