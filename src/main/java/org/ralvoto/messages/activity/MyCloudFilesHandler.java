/*
 * Applies messages to the cloud files screen through a weak reference, doing nothing once the
 * activity is gone. Message 3 resets the swiped row whose tag matches the position extra. Message
 * 6 closes the delete dialog, removes the deleted DavFileInfo from datas and switches between the
 * content and failure layouts. Message 4 shows the list and redraws it, message 5 shows the
 * failure layout, and message 7 closes the dialog and shows a delete-failure toast.
 */
package org.ralvoto.messages.activity;

import android.os.Message;
import android.view.View;

import cn.belrotor.ioslikeui.display.WeakHandler;

import org.ralvoto.messages.adapter.MyCloudFilesListView;
import org.ralvoto.messages.xmpp.DavFileInfo;
import org.ralvoto.messages7.R;

final class MyCloudFilesHandler extends WeakHandler<MyCloudFilesActivity> {
  
  MyCloudFilesHandler(MyCloudFilesActivity activity) {
    super(activity);
  }

  public final void handleMessage(Message msg)
  {
    MyCloudFilesActivity activity = (MyCloudFilesActivity) getObject();
    if (activity == null) {
      return;
    }
    super.handleMessage(msg);
    if (msg.what == 3) {
      int position = msg.getData().getInt("position");
      // Only on-screen children exist, so a position that is off screen is not touched; rows are
      // matched by tag rather than by child index because a child index is not the adapter
      // position.
      for(int i = 0; i < activity.listView.getChildCount(); i++){
        // A child that is not a MyCloudFilesListView, or that lacks an Integer tag, throws inside
        // the try and is skipped.
        try{
          MyCloudFilesListView child = (MyCloudFilesListView) activity.listView.getChildAt(i);
          if (child != null && (position ==  (Integer) child.getTag())){
            child.resetLeftView(false);
          }
        } catch (Exception e) {

        }
      }
    } else if (msg.what == 2) {

      
    } else if (msg.what == 6) {

      if (MyCloudFilesActivity.mDialogDelete != null && MyCloudFilesActivity.mDialogDelete.isShowing()) {
        MyCloudFilesActivity.mDialogDelete.dismiss();
      }
      // msg.obj must be the DavFileInfo that was deleted; remove matches by equals, so an object
      // not in datas leaves the list unchanged.
      DavFileInfo info = (DavFileInfo) msg.obj;
      if (MyCloudFilesActivity.datas != null) {
        MyCloudFilesActivity.datas.remove(info);
      }
      // For example, deleting the only file leaves size 0, which hides the content and shows the
      // failure layout.
      if (MyCloudFilesActivity.datas.size() == 0) {
        activity.contentLayout.setVisibility(View.GONE);
        activity.failLayout.setVisibility(View.VISIBLE);
      } else {
        activity.contentLayout.setVisibility(View.VISIBLE);
        activity.failLayout.setVisibility(View.GONE);
      }
      activity.adapter.notifyDataSetChanged();
    } else if (msg.what == 4) {
      activity.listView.setVisibility(View.VISIBLE);
      activity.adapter.notifyDataSetChanged();
    } else if (5 == msg.what) {
      activity.failLayout.setVisibility(View.VISIBLE);
      activity.contentLayout.setVisibility(View.GONE);
    } else if (7 == msg.what) {
      
      if (MyCloudFilesActivity.mDialogDelete != null && MyCloudFilesActivity.mDialogDelete.isShowing()) {
        MyCloudFilesActivity.mDialogDelete.dismiss();
      }
      MyCloudFilesActivity.showToast(activity, activity.getResources().getString(R.string.em_cloud_delete_fail));
    }
  }

}
