/*
 * Applies results to the cloud file group screen through a weak reference, doing nothing once the
 * activity is gone. Message 4 writes offline and cloud usage as (used/quota), hides the loading
 * view and updates the counts. Message 5 shows a database-failure toast and hides the loading
 * view. Message 7 closes the delete dialog if it is showing and shows a delete-failure toast.
 * Codes 2, 3 and 6 do nothing.
 */
package org.ralvoto.messages.activity;

import android.os.Message;
import android.view.View;
import android.widget.Toast;

import cn.belrotor.ioslikeui.display.WeakHandler;

import org.ralvoto.messages7.R;

final class MyCloudFileGroupHandler extends WeakHandler<MyCloudFileGroupActivity> {

    MyCloudFileGroupHandler(MyCloudFileGroupActivity activity) {
        super(activity);
    }

    public final void handleMessage(Message msg) {
        MyCloudFileGroupActivity activity = (MyCloudFileGroupActivity) getObject();
        if (activity == null)
            return;
        super.handleMessage(msg);
        if (msg.what == 3) {
            
        } else if (msg.what == 2) {

        } else if (msg.what == 4) {
            // These four text fields must be filled before message 4 arrives; the loader sets all
            // of them before sending it.
            activity.usedOfflineText.setText("(" + activity.usedSizeText + "/" + activity.quotaText + ")");
            activity.usedCloudText.setText("(" + activity.permUsedSizeText + "/" + activity.permQuotaText + ")");
            activity.ll_rotaAnimi.setVisibility(View.GONE);
            activity.updateCounts();
        } else if (msg.what == 5) {
            Toast.makeText(activity, activity.getResources().getString(R.string.eag_database_access_failed), Toast.LENGTH_SHORT).show();
            activity.ll_rotaAnimi.setVisibility(View.GONE);
        } else if (msg.what == 6) {
            
        }else if(7 == msg.what) { 
        	// mDialogDelete is static, so it is checked for null and for showing before it is
        	// dismissed.
        	if (MyCloudFileGroupActivity.mDialogDelete != null && MyCloudFileGroupActivity.mDialogDelete.isShowing()) {
        		MyCloudFileGroupActivity.mDialogDelete.dismiss();
        	}
            activity.showToast(activity.getResources().getString(R.string.em_cloud_delete_fail));
        }
    }
}
