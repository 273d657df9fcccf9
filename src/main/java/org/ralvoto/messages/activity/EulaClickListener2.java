package org.ralvoto.messages.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class EulaClickListener2 implements View.OnClickListener {

    EulaClickListener2(final GuideWelcomeActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://mobile.vendor.example/index.php/tools/eula.php"));

        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            this.activity.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final GuideWelcomeActivity activity;
}
