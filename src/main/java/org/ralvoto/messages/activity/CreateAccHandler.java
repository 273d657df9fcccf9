/*
 * Main-thread handler for CreateAccActivity, reached through a weak reference so messages that
 * arrive after the activity is gone are ignored. XmppLoginRunnable posts 5 with the category map,
 * XmppRegisterRunnable posts 6 and XmppUpdateRunnable posts 7, each with a MapResult in obj. Code
 * 4 starts loading the screen and 8 reports a failed create.
 */
package org.ralvoto.messages.activity;

import android.os.Message;

import cn.belrotor.ioslikeui.display.WeakHandler;
import org.ralvoto.messages.xmpp.MapResult;
import org.ralvoto.messages7.R;

final class CreateAccHandler extends WeakHandler {

    public CreateAccHandler(CreateAccActivity activty) {
        super(activty);
    }

    @Override
    public final void handleMessage(Message message) {
        CreateAccActivity activity = (CreateAccActivity) getObject();

        if (activity != null) {
            switch (message.what) {
                // Does nothing for system categories. In edit mode the loader is refreshed unless
                // a load is running and reloaded unless an update is running. Room info is then
                // fetched behind the loading dialog unless a create is in progress.
                case 4:
                    if (!activity.isSystemCategory) {
                        if(activity.isEdit)
                        {
                            if(!activity.isLoading){
                                activity.accountLoader.refresh();
                            }

                            if(!activity.isUpdating)
                            {
                                activity.accountLoader.reload();
                            }

                        }

                        if(!activity.isCreating)
                        {
                            activity.loadingDialog.show(activity.getResources().getString(R.string.appdownload_loading));
                            activity.getRoomInfo();
                        }
                    }

                    break;

                case 8:
                    // The dialog is dismissed before finish() so it does not outlive the
                    // activity's window.
                    activity.dismissLoadingDialog();
                    activity.showCreateFailedToast();
                    activity.finish();
                    break;

                case 5:
                    // The wheel views are set up first so the category map has targets to fill.
                    activity.initWheelViews();
                    MapResult mapresult = (MapResult) message.obj;
                    activity.fillWheelView(mapresult.getMap());
                    break;

                case 6:
                    // obj can be null because XmppRegisterRunnable posts whatever setAccExtInfo
                    // returned; it is passed on unchecked.
                    activity.handlerAfterRegister((MapResult) message.obj);
                    break;

                case 7:
                    activity.handlerAfterUpdate((MapResult) message.obj);
                    break;
            }
        }

    }
}
