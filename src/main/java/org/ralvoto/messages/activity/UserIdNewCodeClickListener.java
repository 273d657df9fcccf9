/*
 * Opens EnhancedPasswordCipherActivity for a result, passing usage 1 and em_new_code as the title
 * resource id. The result comes back to this activity under request code 100.
 */
package org.ralvoto.messages.activity;

import android.content.Intent;
import android.view.View;

import org.ralvoto.messages7.R;

final class UserIdNewCodeClickListener implements View.OnClickListener {
    final MyKeysUserIdActivity activity;

    UserIdNewCodeClickListener(MyKeysUserIdActivity myKeysUserIdActivity) {
        this.activity = myKeysUserIdActivity;
    }

    public final void onClick(View v) {
        Intent i = new Intent(this.activity, EnhancedPasswordCipherActivity.class);
        i.putExtra("usage", 1);
        i.putExtra("title_id", R.string.em_new_code);
        activity.startActivityForResult(i, 100);
    }
}
