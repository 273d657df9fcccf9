/*
 * Closes the guide activity on any click, without checking the mode or the form.
 */
package org.ralvoto.messages.activity;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {
    final GuideRalvotoIdActivity activity;

    FinishClickListener(GuideRalvotoIdActivity guideAct) {
        this.activity = guideAct;
    }

    public void onClick(View v) {
        activity.finish();
    }

}
