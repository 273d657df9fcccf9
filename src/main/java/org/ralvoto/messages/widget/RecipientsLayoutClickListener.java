/*
 * Clicking the after-edit title, summary text or details view switches the recipients layout back
 * to editing by hiding the after-edit views. Both branches do the same thing, and clicks on any
 * other view id are ignored.
 */
package org.ralvoto.messages.widget;

import android.view.View;

import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages7.R;

final class RecipientsLayoutClickListener implements View.OnClickListener{
    final RecipientsLayout layout;
    
    RecipientsLayoutClickListener(RecipientsLayout mLayout){
        this.layout = mLayout;
    }
    
    @Override
    public void onClick(View paramView) {
        switch (paramView.getId()) {
        case R.id.after_show_text:
        case R.id.after_sms_to_title:
            if (DebugLog.enabled)
                RecipientsLayout.mylog();
            layout.setAfterEditViewVisibility(false);
            break;
        case R.id.after_sms_detals:
            if (DebugLog.enabled)
                RecipientsLayout.mylog();
            layout.setAfterEditViewVisibility(false);
            break;
        default:
            break;
        }
    }
}
