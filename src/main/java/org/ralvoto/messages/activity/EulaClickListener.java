/*
 * Click handler, built from either an AboutActivity or a GuideRalvotoIdActivity, that opens a
 * fixed web page in an external viewer through an ACTION_VIEW intent.
 */
package org.ralvoto.messages.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class EulaClickListener implements View.OnClickListener {

    final Activity activity;

    EulaClickListener(AboutActivity activity) {
        this.activity = activity;
    }
    
    EulaClickListener(GuideRalvotoIdActivity guideAct) {
        activity = guideAct;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://3g.vendor.example/index.php/tools/eula.php"));
        // NEW_TASK lets the viewer start in a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // startActivity throws when no app can handle the intent; the exception is caught and
        // logged, so the click then has no other effect.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
