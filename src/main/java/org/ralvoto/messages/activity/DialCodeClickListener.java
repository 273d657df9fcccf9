/*
 * Applies a chosen dial code. It shows the code with a leading plus as the dialing code view's
 * hint, stores it in the static MyNumberActivity.dialingCode and in settings under
 * "dialing_Code_key", then closes the picker popup.
 */
package org.ralvoto.messages.activity;

import android.view.View;

import org.ralvoto.messages.contact.SortableEntry;
import org.ralvoto.messages.util.HomeSettings;

final class DialCodeClickListener implements View.OnClickListener {
    final DialCodeAdapter adapter;
    final int position;

    DialCodeClickListener(DialCodeAdapter dialCodeAdapter, int i) {
        this.adapter = dialCodeAdapter;
        this.position = i;
    }

    @Override
    public final void onClick(View view) {
        this.adapter.activity.dialingCodeView.setHint(new StringBuilder("+").append(((SortableEntry) this.adapter.activity.countryList.get(this.position)).getLabel()).toString());
        // This static field is the dial code that NumberSubmitListener puts in front of the typed
        // number.
        MyNumberActivity.dialingCode = ((SortableEntry) this.adapter.activity.countryList.get(this.position)).getLabel();
        HomeSettings.putString2(this.adapter.activity.getApplicationContext(), "dialing_Code_key", MyNumberActivity.dialingCode);
        this.adapter.activity.dialCodePopup.dismiss();
    }
}
