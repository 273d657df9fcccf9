package org.ralvoto.messages.account;

import android.os.Message;
import android.view.View;
import android.widget.Toast;

import org.ralvoto.messages.xmpp.ExtProfileResult;
import org.ralvoto.messages.xmpp.ResultCode;
import org.ralvoto.messages.xmpp.TypedResult;
import org.ralvoto.messages7.R;

import cn.belrotor.ioslikeui.display.WeakHandler;

/**
 * Handler holding the activity weakly; messages arriving after the activity is gone are dropped.
 */
final class AccPersonalHandler extends WeakHandler {
    public AccPersonalHandler(AccPersonalActivity ref) {
        super(ref);
    }

    @Override
    public final void handleMessage(Message msg) {
        AccPersonalActivity activity = (AccPersonalActivity) getObject();

        if(activity != null) {

            if (msg.what == 9) {
                activity.dismissLoading();
                activity.handleFriendship((TypedResult) msg.obj);
            } else if (msg.what == 10) {
                TypedResult typedResult = (TypedResult) msg.obj;
                int type = msg.arg1;
                activity.handleManageFriendship(typedResult);
            } else if (msg.what == 11) {
                activity.handleOccupantExtProfile((ExtProfileResult) msg.obj);
            } else if (msg.what == 20) {
                AccInfoPayload holder = (AccInfoPayload) msg.obj;
                activity.loadImage(holder.view, holder.iconUrl);
            } else if (msg.what == 21) {
                activity.handleSendRequestResult(msg.arg1);
            } else if(msg.what == 12){
                // What 12 expects a Boolean in obj; a null obj would throw here.
                if (((Boolean) msg.obj).booleanValue()) {
                    activity.banFriendLayout.setVisibility(View.VISIBLE);
                } else {
                    activity.banFriendLayout.setVisibility(View.GONE);
                }
            } else if (msg.what == 22) {

	            // Result arrives as an ordinal in arg1, so the ResultCode enum order must match
	            // the sender's.
	            int resultCode = msg.arg1;
	            // Only OK deletes; codes other than OK and ERROR show nothing.
	            if(resultCode == ResultCode.TYPE_OK.ordinal()){
	                activity.doDelete();
	                Toast.makeText(
	                        activity,
	                        activity.getResources().getString(
	                                R.string.em_operation_success),
	                        Toast.LENGTH_SHORT).show();
	            }else if(resultCode == ResultCode.TYPE_ERROR.ordinal()){
	                Toast.makeText(
	                        activity,
	                        activity.getResources().getString(
	                                R.string.em_operation_failed),
	                        Toast.LENGTH_SHORT).show();
	            }
	        }
        }
    }
}
