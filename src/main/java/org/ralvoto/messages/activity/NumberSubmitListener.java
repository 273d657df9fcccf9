/*
 * Handles MyNumberActivity's submit button, and the button's label picks the path. With the skip
 * label, NumberSubmitTask runs in the background and message 3 closes the screen. In the guide
 * flow the credentials are saved and the number is verified through requestLogin. Otherwise the
 * typed number is checked and verified only if a dial code was put in front of it. Message 1
 * rejects the number and 3 finishes the flow.
 */
package org.ralvoto.messages.activity;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.util.Locale;

import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages7.R;

final class NumberSubmitListener implements View.OnClickListener {
    final MyNumberActivity activity;

    NumberSubmitListener(MyNumberActivity myNumberActivity) {
        this.activity = myNumberActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.phoneCode = this.activity.numberInput.getText().toString();
        // NumberTextWatcher sets the skip label when the input is empty in the guide or bind_phone
        // flow.
        if (this.activity.saveView.getText().toString().equals(this.activity.getResources().getString(R.string.guided_follower_skip))) {
            // NumberSubmitTask never reads phoneCode, so clearing it on the next line does not
            // affect the background login.
            new Thread(new NumberSubmitTask(this)).start();
            this.activity.phoneCode = null;
            Message message = new Message();
            message.what = 3;
            this.activity.uiHandler.sendMessage(message);
        } else if ("guide".equals(this.activity.type)) {
            // Without both an email and a password the guide flow cannot log in, so it just
            // finishes with message 3.
            if (TextUtils.isEmpty(this.activity.userEmail) || TextUtils.isEmpty(this.activity.userPassword)) {
                Message message = new Message();
                message.what = 3;
                this.activity.uiHandler.sendMessage(message);
                return;
            }
            // The saved secret is MessageUtils.hmacMd5 of the password and the lower-cased email,
            // not the plain password; NumberSubmitTask and SmsContentObserver derive the same
            // value.
            String hmacMd5 = MessageUtils.hmacMd5(this.activity.userPassword, this.activity.userEmail.toLowerCase(Locale.US));
            MessageUtils2.saveCredentials(this.activity.getApplicationContext(), this.activity.userEmail, hmacMd5);
            this.activity.phoneCode = MessageUtils.stripLeadingZeros(this.activity.phoneCode);
            // An empty number stays empty; any other number becomes "+" plus the dial code plus
            // the digits. For example, dial code 44 and digits 7700900123 give +447700900123,
            // which is 13 characters long.
            this.activity.phoneCode = "".equals(this.activity.phoneCode) ? "" : "+" + MyNumberActivity.dialingCode + this.activity.phoneCode;
            // The length counts the plus and the dial code, so it must be 10 to 15 characters. An
            // empty number has length 0 and is rejected with message 1.
            if (this.activity.phoneCode.length() < 10 || this.activity.phoneCode.length() > 15) {
                Message message = new Message();
                message.what = 1;
                this.activity.uiHandler.sendMessage(message);
                return;
            }
            if (this.activity.loadDialog != null) {
                this.activity.loadDialog.show(this.activity.getResources().getString(R.string.em_verify_mynumber_phoneing));
            }
            // If requestLogin returns false the flow finishes with message 3; the dialog shown
            // above is dismissed there.
            if (!this.activity.requestLogin()) {
                Message message = new Message();
                message.what = 3;
                this.activity.uiHandler.sendMessage(message);
            }
            // This runs whether requestLogin succeeded or not.
            XmppUtils.clearDavInfo(this.activity.getApplicationContext());
        } else if (this.activity.phoneCode.equals("")) {
            // Outside the guide flow, an empty entry only shows a toast and the screen stays open.
            Toast.makeText(this.activity.getApplicationContext(), this.activity.getApplicationContext().getResources().getString(R.string.em_number_null), 0).show();
        } else {
            boolean prefixed = false;
            // The dial code is put in front only when one is set and the user did not type a
            // leading plus; prefixed records whether that happened.
            if (!(MyNumberActivity.dialingCode == null || this.activity.phoneCode.startsWith("+"))) {
                this.activity.phoneCode = MessageUtils.stripLeadingZeros(this.activity.phoneCode);
                this.activity.phoneCode = "+" + MyNumberActivity.dialingCode + this.activity.phoneCode;
                prefixed = true;
            }
            if (this.activity.phoneCode.length() < 10 || this.activity.phoneCode.length() > 15) {
                Message message = new Message();
                message.what = 1;
                this.activity.uiHandler.sendMessage(message);
            } else if (prefixed) {
                if (this.activity.loadDialog != null) {
                    this.activity.loadDialog.show(this.activity.getResources().getString(R.string.em_verify_mynumber_phoneing));
                }
                if (!this.activity.requestLogin()) {
                    Message message = new Message();
                    message.what = 3;
                    this.activity.uiHandler.sendMessage(message);
                }
            } else {
                // A number typed with its own plus, or any number entered when no dial code is
                // set, is never sent for verification even at a valid length. It only gets the
                // invalid-number toast.
                Toast.makeText(this.activity.getApplicationContext(), this.activity.getApplicationContext().getResources().getString(R.string.em_input_legal_number), 0).show();
            }
        }
    }
}
