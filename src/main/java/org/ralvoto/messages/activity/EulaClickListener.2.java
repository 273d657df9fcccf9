package org.ralvoto.messages.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the licence page in a browser.
 */
final class EulaClickListener implements View.OnClickListener {
    final GuideRalvotoIdActivity activity;
    
    EulaClickListener(GuideRalvotoIdActivity guideAct) {
        activity = guideAct;
    }
    
    public final void onClick(View v) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://3g.vendor.example/index.php/tools/eula.php"));
        // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(268435456);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
