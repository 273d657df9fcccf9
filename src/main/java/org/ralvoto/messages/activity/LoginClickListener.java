package org.ralvoto.messages.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.Locale;

import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages7.R;

final class LoginClickListener implements View.OnClickListener {

    LoginClickListener(final GuideRalvotoIdActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        if (this.activity.mode.equals("login")) {
            GuideRalvotoIdActivity.login(this.activity);
        } else if (this.activity.mode.equals("register")) {
            if (this.activity.loadingDialog != null) {
                this.activity.loadingDialog.show(this.activity.getResources()
                        .getString(R.string.em_registering));
            }
            (new Thread(new RegisterTask2(this))).start();
        } else {
            final String username = this.activity.emailView.getText().toString().trim()
                    .toLowerCase(Locale.US);
            final String password = this.activity.passwordView.getText().toString().trim();

            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                Toast.makeText(this.activity,
                        this.activity.getResources().getString(R.string.em_email_or_pass_null),
                        Toast.LENGTH_LONG).show();
            } else {
                if (this.activity.loadingDialog != null) {
                    this.activity.loadingDialog.show(this.activity.getResources()
                            .getString(R.string.em_tv_load_login));
                }
                final String pwd = MessageUtils.hmacMd5(password, username.toLowerCase(Locale.US));
                final String deviceId = MessageUtils2.getMyNumber(this.activity);

                if (!username.equals(this.activity.savedEmail)) {
                    MessageUtils2.saveCredentials(this.activity.getApplicationContext(), null,
                            null);
                }

                if (MessageUtils.isNetworkAvailable(this.activity)) {
                    (new Thread(new LoginTask(this, pwd, username, deviceId))).start();
                } else {
                    if (this.activity.loadingDialog != null) {
                        this.activity.loadingDialog.dismiss();
                    }
                    MessageUtils.showNetworkErrorDialog(this.activity);
                }
            }

            final InputMethodManager imm = (InputMethodManager) this.activity
                    .getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.activity.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    final GuideRalvotoIdActivity activity;
}
