package org.ralvoto.messages.activity;

import android.graphics.Bitmap;
import android.os.Message;
import android.widget.Toast;

import cn.belrotor.ioslikeui.display.WeakHandler;

import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.ContactHelper;
import org.ralvoto.messages.xmpp.RalvotoUserProfile;
import org.ralvoto.messages7.R;

/**
 * Holds the activity weakly; messages that arrive after it is collected are dropped.
 */
final class PersonalInfoHandler extends WeakHandler {
	public PersonalInfoHandler(PersonalInfoActivity personalInfoActivity) {
		super(personalInfoActivity);
	}

	@Override
	public final void handleMessage(final Message message) {
		PersonalInfoActivity activity = (PersonalInfoActivity) getObject();
		if (activity != null) {
			if (DebugLog.DEBUG)
				DebugLog.log("alex"," msg what "+message.what);
			
			// Codes: 1 icon, 2/3 load from server or DB, 4 error and close, 5 upload failed, 6
			// banned, 7 leave edit mode, 8 close, 9 bitmap failure, 101-104 room join failures.
			if (message.what == 1) {
				activity.setHeadIcon((Bitmap) message.obj);
				
			} else if (message.what == 2) {
				activity.dismissLoading();
				activity.setRightButtonVisble();
				activity.initData((RalvotoUserProfile) message.obj);
			} else if (message.what == 3) {
				activity.dismissLoading();
				activity.setRightButtonVisble();
				activity.initData(activity.getUserInfoFromDatabase());
			} else if (message.what == 4) {
				activity.dismissLoading();
				activity.showErrowMessages(String.valueOf(message.obj));
				activity.finish();
			} else if (message.what == 5) {

				activity.dismissLoading();
				activity.uploadFaild();

			} else if (message.what == 101) {
				activity.dismissLoading();
				activity.inputPasswordDialog();
				if (activity.isSaved)
					Toast.makeText(activity, R.string.em_toast_gc_faild_to_join_bad_password, Toast.LENGTH_SHORT).show();
			} else if (message.what == 102) {
				activity.dismissLoading();
					activity.unregisterJoinEcu();
					Toast.makeText(activity, R.string.em_toast_gc_faild_to_join_removed, Toast.LENGTH_SHORT).show();
					ContactHelper.cancelFavoriteByRoomJid(activity.getApplicationContext(), activity.mucJid);
					ContactHelper.deleteRalvotoInfoByData1(activity.getApplicationContext(), activity.mucJid);
			} else if (message.what == 103) {
				activity.dismissLoading();
					activity.unregisterJoinEcu();
					Toast.makeText(activity, R.string.em_toast_gc_faild_to_join_full, Toast.LENGTH_SHORT).show();
			} else if (message.what == 104) {
				activity.dismissLoading();
					activity.unregisterJoinEcu();
					Toast.makeText(activity, R.string.em_toast_gc_faild_to_join_general, Toast.LENGTH_SHORT).show();
			} else if (message.what == 7) {
				activity.dismissLoading();
				activity.initShowView();
				activity.updateInfoSwitchOpen();
				// Toggles edit mode; the refresh calls that follow depend on the new value.
				activity.isEditMode = activity.isEditMode ? false : true;
				activity.refreshHeadView(null);
				activity.updateRightButton();
			} else if (message.what == 8) {
				activity.dismissLoading();
				activity.finish();
			} else if (message.what == 6) {
				Toast.makeText(activity,activity.getApplication().getResources().getString(R.string.em_toast_acc_banned,message.obj), Toast.LENGTH_LONG).show();
				activity.finish();
			} else if (message.what == 9) {
				Toast.makeText(activity,activity.getApplication().getResources().getString(R.string.em_setting_bitmap_failed), Toast.LENGTH_LONG).show();
			
			}
		}

	}
}
