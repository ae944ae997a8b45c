/*
 * Trims an editable text to a weighted length limit, where printable ASCII counts one and every
 * other char counts two. Any excess is cut from the end of the latest insertion.
 */
package com.talmetix.ips.beacon.Tool;

import android.text.Editable;
import android.text.TextWatcher;

public class TextLengthWatcher implements TextWatcher {
    private int currentEnd = 0;
    private int maxLength;
    public TextLengthWatcher(int maxLen) {
        setMaxLength(maxLen);
    }

    /**
     * Final because the constructor calls it. A negative limit becomes 0.
     */
    public final void setMaxLength(int maxLen) {
        if ( maxLen >= 0 ) maxLength = maxLen;
        else maxLength = 0;
    }

    @SuppressWarnings("unused")
    public int getMaxLength() {
        return maxLength;
    }

    @Override
    public void beforeTextChanged(CharSequence cs, int start, int beforeLength,
                                  int afterLength) {

    }

    @Override
    public void onTextChanged(CharSequence cs, int start, int beforeLength,
                              int afterLength) {
        // Remembers where the inserted text ends, so trimming starts there and not at the end of
        // the whole text.
        currentEnd = start + afterLength;
    }

    @Override
    public void afterTextChanged(Editable et) {
        // Each pass drops the char just before currentEnd and moves it back one. For example, with
        // a limit of 3, typing "é" after "ab" gives weight 4, so the "é" is removed.
        while (calculateLength(et) > maxLength)
            et.delete(--currentEnd, currentEnd + 1);
        // a cut between the two halves of a surrogate pair takes the first half too
        if (currentEnd > 0 && currentEnd <= et.length() && Character.isHighSurrogate(et.charAt(currentEnd - 1)))
            et.delete(--currentEnd, currentEnd + 1);
    }

    protected int calculateLength(CharSequence cs) {
        int lenReturn = 0;
        int len = cs.length();
        for (int i = 0; i < len; i++) {
            char c = cs.charAt(i);

            // Codes 32 to 126 weigh 1, and every other char weighs 2, including each half of a
            // surrogate pair.
            if ((c >= 32) && (c <= 126)) lenReturn++;
            else lenReturn += 2;

        }

        return lenReturn;
    }
}
