/*
 * Turns the chosen row of the attach dialog into an action on AccActivity. The action is one of
 * these: take a photo or video into the TempFileProvider scratch URIs, open one of three local
 * file pickers, share the location, or just close the dialog. The branch is chosen by the row's
 * item id, not its position. Reordering the rows therefore changes nothing, but changing their ids
 * does. Results return to the activity under request code 11 for photos, 13 for videos and 110 for
 * every picker.
 */
package org.ralvoto.messages.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import org.ralvoto.messages.TempFileProvider;
import org.ralvoto.messages.activity.MyLocalFilesActivity;
import org.ralvoto.messages.activity.MyLocalImageGroupFilesActivity;
import org.ralvoto.messages.activity.ShowLocalImageFlieActivity;
import org.ralvoto.messages7.R;

final class AttachMenuClickListener implements DialogInterface.OnClickListener {

    final AccActivity activity;

    AttachMenuClickListener(AccActivity as) {
        activity = as;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // getItemIdAtPosition gives the id the dialog's adapter assigns to row i; each branch
        // compares it with one fixed id, and an id that matches none does nothing.
        long l = ((AlertDialog)dialogInterface).getListView().getItemIdAtPosition(i);
        if (l == 2131166401L) {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // The "output" extra tells the camera where to write the full-size image, so the
            // picture is read back from the scratch URI rather than from the returned intent.
            intent.putExtra("output", TempFileProvider.scrapSpaceUri);
            activity.startActivityForResult(intent, 11);
            dialogInterface.dismiss();
        } else if (l == 2131166402L) {
            Intent intent = new Intent("android.media.action.VIDEO_CAPTURE");
            // A videoQuality extra of 0 asks the recorder for its low-quality setting.
            intent.putExtra("android.intent.extra.videoQuality", 0);
            // The output URI is passed only on API 18 and above, and not on one device model;
            // otherwise the recorder picks the file location itself and returns it in the result
            // intent.
            if (Build.VERSION.SDK_INT >= 18 && !Build.MODEL.equals("HTC 802w")) {
                intent.putExtra("output", TempFileProvider.scrapVideoSpaceUri);
            }
            activity.startActivityForResult(intent, 13);
            dialogInterface.dismiss();
        } else if (l == 2131166403L) {
            Intent intent = new Intent(activity.context, MyLocalImageGroupFilesActivity.class);
            // All three picker branches tag the intent with the compose-message origin and share
            // request code 110, so the activity handles their results on one path.
            intent.putExtra("intentFromKey", MyLocalFilesActivity.INTENT_FROM_COMPOSEMESSAGE_ACTIVITY);
            activity.startActivityForResult(intent, 110);
        } else if (l == 2131166404L) {
            Intent intent = new Intent();
            intent.setDataAndType(Uri.fromFile(Environment.getExternalStorageDirectory().getParentFile()), "*/*");
            intent.putExtra("title", activity.context.getResources().getString(R.string.em_videos));
            intent.putExtra("tag", 1);
            intent.putExtra("intentFromKey", MyLocalFilesActivity.INTENT_FROM_COMPOSEMESSAGE_ACTIVITY);
            intent.setClass(activity.context, ShowLocalImageFlieActivity.class);
            activity.startActivityForResult(intent, 110);
        } else if (l == 2131166395L) {
            Intent intent = new Intent();
            intent.setDataAndType(
                    Uri.fromFile(Environment.getExternalStorageDirectory().getParentFile()), "*/*");
            intent.putExtra("intentFromKey", MyLocalFilesActivity.INTENT_FROM_COMPOSEMESSAGE_ACTIVITY);
            intent.setClass(activity.context, MyLocalFilesActivity.class);
            activity.startActivityForResult(intent, 110);
        } else if (l == 2131166487L) {
            // Location sharing is left to the activity, so no request code is used here.
            activity.doShareLocationAction();
        } else if (l == 2131166142L) {
            dialogInterface.dismiss();
        }

    }
}
