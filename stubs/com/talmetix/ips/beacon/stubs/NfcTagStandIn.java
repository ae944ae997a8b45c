/*
 * NfcTagStandIn: a stand-in for an NFC tag (an NFC Forum type 2 tag, NfcA), a device the app
 * reads and writes, and for the phone's NFC service that reads it when it is held to the phone.
 *
 * tap() does what the system does when the tag comes into the field: it builds the Tag from what
 * the tag holds now and hands it to the activity that has foreground dispatch on, as the
 * PendingIntent that activity gave enableForegroundDispatch, filled in with
 *   ACTION_NDEF_DISCOVERED, EXTRA_TAG, EXTRA_ID, EXTRA_NDEF_MESSAGES   (a tag holding a message)
 *   ACTION_TAG_DISCOVERED,  EXTRA_TAG, EXTRA_ID                        (an empty or blank tag)
 * and delivered through onNewIntent (the activity is single-top and in front).
 * Nothing is delivered when the phone's NFC is off or no resumed activity dispatches.
 *
 * The tag keeps what the app writes to it: Ndef.writeNdefMessage (a read-only tag refuses it with
 * an IOException, a message longer than the tag's memory too) and NdefFormatable.format on a
 * blank tag, which makes it an NDEF tag holding the message. The two shadows below carry those
 * calls to the tag (registered in src/test/resources/robolectric.properties); connect/close are
 * Robolectric's ShadowBasicTagTechnology.
 */
package com.talmetix.ips.beacon.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.NfcA;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBasicTagTechnology;
import org.robolectric.shadows.ShadowNfcAdapter;

public final class NfcTagStandIn {

    /** NDEF memory of an NTAG213-like tag. */
    private static final int MAX_NDEF_SIZE = 137;
    private static final Map<Tag, NfcTagStandIn> HANDED_OUT = new WeakHashMap<>();
    private static int serial;

    private final byte[] id = {0x04, 0x5A, 0x10, 0x2B, 0x3C, (byte) 0x80, (byte) ++serial};
    private boolean ndef;
    private boolean writable = true;
    private NdefMessage message;

    /** A new tag: nothing on it, not yet NDEF-formatted (NdefFormatable). */
    public NfcTagStandIn() {
    }

    /** An NDEF-formatted tag holding the message (null: formatted, empty). */
    public static NfcTagStandIn holding(NdefMessage message) {
        NfcTagStandIn tag = new NfcTagStandIn();
        tag.ndef = true;
        tag.message = message;
        return tag;
    }

    /** Locks the tag: it keeps what it holds and refuses writes. */
    public NfcTagStandIn readOnly() {
        writable = false;
        return this;
    }

    /** What the tag holds now. */
    public NdefMessage message() {
        return message;
    }

    /** The phone as a device with NFC hardware, switched on or off in the system settings. */
    public static void phoneNfc(boolean on) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter adapter = shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication()));
        adapter.setEnabled(on);
    }

    /** Holds the tag to the phone; returns the activity it was delivered to, or null. */
    public Activity tap() {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication());
        if (adapter == null || !adapter.isEnabled()) return null;
        ShadowNfcAdapter dispatch = shadowOf(adapter);
        Activity activity = dispatch.getEnabledActivity();
        if (activity == null || activity.isFinishing() || dispatch.getIntent() == null
                || ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity) != Stage.RESUMED) {
            return null;
        }
        Tag tag = toTag();
        Intent found = new Intent(message != null ? NfcAdapter.ACTION_NDEF_DISCOVERED : NfcAdapter.ACTION_TAG_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_ID, id.clone());
        if (message != null) found.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{message});
        Intent delivered = new Intent(shadowOf(dispatch.getIntent()).getSavedIntent());
        delivered.fillIn(found, 0);
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, delivered);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The Tag the NFC service builds when it reads this tag. */
    private Tag toTag() {
        Bundle nfcA = new Bundle();
        nfcA.putShort(NfcA.EXTRA_SAK, (short) 0);
        nfcA.putByteArray(NfcA.EXTRA_ATQA, new byte[]{0x44, 0x00});
        Bundle tech = new Bundle();
        if (ndef) {
            tech.putParcelable(Ndef.EXTRA_NDEF_MSG, message);
            tech.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, MAX_NDEF_SIZE);
            tech.putInt(Ndef.EXTRA_NDEF_CARDSTATE, writable ? Ndef.NDEF_MODE_READ_WRITE : Ndef.NDEF_MODE_READ_ONLY);
            tech.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
        }
        Tag tag = Tag.createMockTag(id.clone(),
                new int[]{TagTechnology.NFC_A, ndef ? TagTechnology.NDEF : TagTechnology.NDEF_FORMATABLE},
                new Bundle[]{nfcA, tech}, 0L);
        HANDED_OUT.put(tag, this);
        return tag;
    }

    private void write(NdefMessage written) throws IOException {
        if (!writable) throw new IOException("tag is read-only");
        if (written.getByteArrayLength() > MAX_NDEF_SIZE) throw new IOException("message too long");
        message = written;
    }

    private static NfcTagStandIn of(Tag tag) throws IOException {
        NfcTagStandIn standIn = HANDED_OUT.get(tag);
        if (standIn == null) throw new IOException("tag lost");
        return standIn;
    }

    /** Ndef.writeNdefMessage reaches the tag. */
    @Implements(Ndef.class)
    public static class ShadowNdef extends ShadowBasicTagTechnology {
        @RealObject private Ndef realNdef;

        @Implementation
        protected void writeNdefMessage(NdefMessage msg) throws IOException {
            if (!isConnected()) throw new IllegalStateException("Call connect() first!");
            of(realNdef.getTag()).write(msg);
        }
    }

    /** NdefFormatable.format makes a blank tag an NDEF tag holding the message. */
    @Implements(NdefFormatable.class)
    public static class ShadowNdefFormatable extends ShadowBasicTagTechnology {
        @RealObject private NdefFormatable realFormatable;

        @Implementation
        protected void format(NdefMessage firstMessage) throws IOException {
            if (!isConnected()) throw new IllegalStateException("Call connect() first!");
            NfcTagStandIn tag = of(realFormatable.getTag());
            if (tag.ndef) throw new IOException("already formatted");
            tag.ndef = true;
            if (firstMessage != null) tag.write(firstMessage);
        }
    }
}
