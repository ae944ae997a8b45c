/*
 * Shows NFC tag content in a two-tab screen, and builds and writes NDEF text records. onCreate
 * closes the activity when the device has no NFC adapter or NFC is switched off; otherwise it
 * builds the "Read" and "Other" tabs and their pager. Between onResume and onPause, foreground
 * dispatch sends discovered tags to onNewIntent. The selected tab is kept in the static
 * NFC_TAB_STATUS, and onNewIntent checks it so that the first text record is shown in a toast only
 * while "Read" is selected.
 */
package com.talmetix.ips.beacon.NFC;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.talmetix.ips.beacon.R;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class NFCActivity extends Activity
{
    /**
     * Set in onCreate, which finishes the activity when this is null or NFC is disabled; the
     * dispatch helpers use it without a null check.
     */
    private NfcAdapter nfcAdapter;
    private EditText writetext;
    /**
     * Maps each tab title to its pager position. Insertion order fixes the tab order as Read then
     * Other, and instantiateItem searches it in the reverse direction, from position back to
     * title.
     */
    private final Map<CharSequence, Integer> tabmap = new LinkedHashMap<>();
    private TabLayout mTabs;
    private ViewPager mViewPager;
    private static final int NFC_TAB_READ = 0;
    private static final int NFC_TAB_OTHER = 1;
    /**
     * Static, so the value is shared by every instance of this activity and outlives any one of
     * them; initViewPager resets it to the read tab each time the screen is built.
     */
    private static int NFC_TAB_STATUS = NFC_TAB_READ;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nfc_layout);
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter == null)
        {
            Toast.makeText(NFCActivity.this, "此手機不支援NFC！", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        else if (!nfcAdapter.isEnabled())
        {
            Toast.makeText(NFCActivity.this, "請在系統設定中開啟NFC功能。", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        initViewPager();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        enableForegroundDispatchSystem();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        disableForegroundDispatchSystem();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Intents without a tag extra are ignored.
        if (intent.hasExtra(NfcAdapter.EXTRA_TAG))
        {
            if (NFC_TAB_STATUS == NFC_TAB_READ)
            {
                // Only the first NDEF message is read. The extra is absent for tags that carry no
                // NDEF data, which leads to the toast below.
                Parcelable[] parcelables = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
                if (parcelables != null && parcelables.length > 0)
                {
                    readTextFromMessage((NdefMessage) parcelables[0]);
                }
                else
                {
                    Toast.makeText(this, "No NDEF messages found!", Toast.LENGTH_SHORT).show();
                }
            }
            // Formats the tag ID as lowercase hex after its byte count, e.g. bytes {0x04, 0xA1}
            // give "ID(2bytes) : 04a1".
            byte[] ID = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
            StringBuilder sb = new StringBuilder();
            sb.append("ID(" + ID.length + "bytes) : ");
            for (byte id : ID)
            {   // signed byte -128~127 -> unsigned int 0~255
                int uid = id & 0xff;
                sb.append(String.format("%02x", uid));
            }
        }
    }

    private void readTextFromMessage(NdefMessage ndefMessage)
    {
        NdefRecord[] ndefRecords = ndefMessage.getRecords();
        // Only the first record counts, and it must be a well-known text record; the non-empty
        // payload check lets getTextFromNdefRecord read payload[0] safely.
        if (ndefRecords != null && ndefRecords.length > 0 && ndefRecords[0].getTnf() == NdefRecord.TNF_WELL_KNOWN
                && Arrays.equals(ndefRecords[0].getType(), NdefRecord.RTD_TEXT)
                && ndefRecords[0].getPayload().length > 0)
        {
            NdefRecord ndefRecord = ndefRecords[0];
            String tagContent = getTextFromNdefRecord(ndefRecord);
            Toast.makeText(this, tagContent, Toast.LENGTH_SHORT).show();
        }
        else
        {
            Toast.makeText(this, "No NDEF records found!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Decodes an NDEF text payload: the status byte's top bit selects the charset, and its low six
     * bits give the length of the language code, which is skipped. For payload {0x02, 'e', 'n',
     * 'H', 'i'}, bit 7 is clear so UTF-8 is used, the language length is 2, and decoding starts at
     * index 3, giving "Hi". The payload must not be empty; null is returned if the charset is
     * unsupported.
     */
    public String getTextFromNdefRecord(NdefRecord ndefRecord)
    {
        String tagContent = null;
        try
        {
            byte[] payload = ndefRecord.getPayload();
            String textEncoding = ((payload[0] & 128) == 0) ? "UTF-8" : "UTF-16";
            int languageSize = payload[0] & 0x3F;
            tagContent = new String(payload, languageSize + 1,
                    payload.length - languageSize - 1, textEncoding);
        }
        catch (UnsupportedEncodingException e)
        {
            Log.e("getTextFromNdefRecord", e.getMessage(), e);
        }
        return tagContent;
    }

    private void enableForegroundDispatchSystem()
    {
        // SINGLE_TOP makes the dispatched intent reach this running instance through onNewIntent
        // instead of starting a new copy of the activity.
        Intent intent = new Intent(this, NFCActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        IntentFilter[] intentFilters = new IntentFilter[]{};
        // Foreground dispatch only applies while this activity is in the foreground, which is why
        // it is enabled in onResume and disabled again in onPause.
        nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, null);
    }

    private void disableForegroundDispatchSystem()
    {
        nfcAdapter.disableForegroundDispatch(this);
    }

    /**
     * Two-page adapter whose page objects are the inflated views themselves, so isViewFromObject
     * is an identity check and destroyItem removes the view that instantiateItem added.
     */
    private class SamplePagerAdapter extends PagerAdapter
    {
        @Override
        public int getCount()
        {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return object == view;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // The visible tab labels come from tabmap in initViewPager, not from these titles.
            return "Item " + (position + 1);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            Log.e(NFCActivity.this.getClass().getSimpleName(), "pos : " + position);
            View layout = null;
            String title = null;
            // Finds the tab title whose tabmap position matches this page.
            for (CharSequence charSequence : tabmap.keySet())
            {
                if (tabmap.get(charSequence) == position)
                {
                    title = String.valueOf(charSequence);
                    break;
                }
            }
            // "Read" gets the nfc_tab_read_before layout and "Other" gets nfc_tab_other; the added
            // view is also returned as this page's key.
            switch (title)
            {
                case "Read":
                {
                    layout = getLayoutInflater().inflate(R.layout.nfc_tab_read_before, container, false);
                    container.addView(layout);
                    break;
                }
                case "Other":
                {
                    layout = getLayoutInflater().inflate(R.layout.nfc_tab_other, container, false);
                    container.addView(layout);
                    break;
                }
            }
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View) object);
        }
    }

    /**
     * Builds the tabs and the pager. tabmap is filled first because both the tab loop and the
     * adapter's instantiateItem read it. The tab listener is registered before mViewPager is
     * assigned, which is why the listener checks mViewPager for null.
     */
    private void initViewPager()
    {
        tabmap.put("Read", NFC_TAB_READ);
        tabmap.put("Other", NFC_TAB_OTHER);
        NFC_TAB_STATUS = NFC_TAB_READ;
        mTabs = findViewById(R.id.tabs);
        for (CharSequence title : tabmap.keySet())
        {
            mTabs.addTab(mTabs.newTab().setText(title), tabmap.get(title));
        }
        mTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                if (mViewPager != null)
                {
                    // Moves the pager to the page mapped to the tab's title, then records which
                    // tab is active for onNewIntent.
                    mViewPager.setCurrentItem(tabmap.get(tab.getText()));
                }
                String tabName = String.valueOf(tab.getText());
                switch (tabName)
                {
                    case "Read":
                    {
                        NFC_TAB_STATUS = NFC_TAB_READ;
                        break;
                    }
                    case "Other":
                    {
                        NFC_TAB_STATUS = NFC_TAB_OTHER;
                        break;
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {
            }
        });
        mViewPager = findViewById(R.id.viewpager);
        mViewPager.setAdapter(new NFCActivity.SamplePagerAdapter());
        // Selects the matching tab when the user swipes pages, so swiping also updates
        // NFC_TAB_STATUS through the listener above.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabs));
    }

    /**
     * Builds a well-known text record whose payload is a status byte, then the default locale's
     * language code, then the UTF-8 text. With language "en" and text "Hi" the payload is {0x02,
     * 'e', 'n', 'H', 'i'}: bit 7 stays 0 to mark UTF-8, and the low five bits hold the length 2.
     * The record ID is empty, and null is returned if UTF-8 encoding fails.
     */
    private NdefRecord createTextRecord(String payload)
    {
        try
        {
            byte[] languageBytes = Locale.getDefault().getLanguage().getBytes("UTF-8");
            byte[] textBytes = payload.getBytes("UTF-8");
            int languageSize = languageBytes.length;
            int textSize = textBytes.length;
            final int languageIDSize = 1;
            final short type = NdefRecord.TNF_WELL_KNOWN;
            ByteArrayOutputStream payloadBuffer = new ByteArrayOutputStream(languageSize + textSize + languageIDSize);
            int statusByte = 0;
            statusByte |= languageSize & 0x1F;
            payloadBuffer.write((byte) statusByte);
            payloadBuffer.write(languageBytes, 0, languageSize);
            payloadBuffer.write(textBytes, 0, textSize);
            NdefRecord ndefRecord = new NdefRecord(type, NdefRecord.RTD_TEXT, new byte[0], payloadBuffer.toByteArray());
            return ndefRecord;
        }
        catch (UnsupportedEncodingException e)
        {
            Log.e("createTextRecord", e.getMessage());
        }
        return null;
    }

    /**
     * Wraps the one text record from createTextRecord in a single-record message.
     */
    private NdefMessage createNdefMessage(String content)
    {
        NdefRecord ndefRecord = createTextRecord(content);
        NdefMessage ndefMessage = new NdefMessage(new NdefRecord[]{ndefRecord});
        return ndefMessage;
    }

    /**
     * Formats a tag that has no NDEF data yet and writes the message in the same step. A tag that
     * cannot be formatted gets a toast, while I/O or format errors are only logged.
     */
    private void formatTag(Tag tag, NdefMessage ndefMessage)
    {
        try
        {
            NdefFormatable ndefFormatable = NdefFormatable.get(tag);
            if (ndefFormatable == null)
            {
                Toast.makeText(this, "Tag is not ndef formatable!", Toast.LENGTH_SHORT).show();
                return;
            }
            ndefFormatable.connect();
            ndefFormatable.format(ndefMessage);
            ndefFormatable.close();
        }
        catch (Exception e)
        {
            Log.e("formatTag", e.getMessage());
        }
    }

    /**
     * Writes the message to an NDEF tag, or hands a tag without NDEF support to formatTag. A
     * writable tag gets a success toast after the write, and a read-only tag gets the failure
     * string. Exceptions, such as losing the tag mid-write, are only logged, with no toast.
     */
    private void writeNdefMessage(Tag tag, NdefMessage ndefMessage)
    {
        try
        {
            if (tag == null)
            {
                Toast.makeText(this, "Tag object cannot be null", Toast.LENGTH_SHORT).show();
                return;
            }
            Ndef ndef = Ndef.get(tag);
            if (ndef == null)
            {
                formatTag(tag, ndefMessage);
            }
            else
            {
                ndef.connect();
                // The connection must be open before isWritable and writeNdefMessage; it is closed
                // on both the read-only path and the success path.
                if (!ndef.isWritable())
                {
                    Toast.makeText(this, getResources().getString(R.string.nfc_write_fail), Toast.LENGTH_SHORT).show();
                    ndef.close();
                    return;
                }
                ndef.writeNdefMessage(ndefMessage);
                ndef.close();
                Toast.makeText(this, getResources().getString(R.string.nfc_write_success), Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e)
        {
            Log.e("writeNdefMessage", e.getMessage());
        }
    }

}
