/*
 * Holds the three text views and the row layout of one dial code row, so DialCodeAdapter can
 * refill a recycled view without looking its children up again.
 */
package org.ralvoto.messages.activity;

import android.widget.LinearLayout;
import android.widget.TextView;

final class DialCodeHolder {
    TextView countryName;
    TextView code;
    TextView dial;
    LinearLayout layout;
    final MyNumberActivity activity;

    private DialCodeHolder(MyNumberActivity myNumberActivity) {
        this.activity = myNumberActivity;
    }

    DialCodeHolder(MyNumberActivity myNumberActivity, byte b) {
        this(myNumberActivity);
    }
}
