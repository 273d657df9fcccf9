package org.ralvoto.messages.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import cn.belrotor.ioslikeui.IosLikeBottomPopupMenu;
import org.ralvoto.messages.TempFileProvider;
import org.ralvoto.messages.activity.MyLocalFilesActivity;
import org.ralvoto.messages.activity.MyLocalImageGroupFilesActivity;
import org.ralvoto.messages.activity.ShowLocalImageFlieActivity;
import org.ralvoto.messages7.R;

/**
 * The camera button: opens the attach menu (take a picture or a video, pick pictures, videos or
 * files, share the location). Results come back to onActivityResult (11, 13 and 110).
 */
final class CameraClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
    final ComposeMessageActivity activity;

    CameraClickListener(final ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        new IosLikeBottomPopupMenu(this.activity, this.activity.editMenuIds, this).show();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        long id = ((AlertDialog) dialog).getListView().getItemIdAtPosition(which);
        if (id == 2131166401L) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, TempFileProvider.scrapSpaceUri);
            this.activity.startActivityForResult(intent, ComposeMessageActivity.REQUEST_CODE_TAKE_PICTURE);
        } else if (id == 2131166402L) {
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            if (Build.VERSION.SDK_INT >= 18 && !Build.MODEL.equals("HTC 802w")) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, TempFileProvider.scrapVideoSpaceUri);
            }
            this.activity.startActivityForResult(intent, ComposeMessageActivity.REQUEST_CODE_TAKE_VIDEO);
        } else if (id == 2131166403L) {
            Intent intent = new Intent(this.activity, MyLocalImageGroupFilesActivity.class);
            intent.putExtra("intentFromKey", MyLocalFilesActivity.INTENT_FROM_COMPOSEMESSAGE_ACTIVITY);
            this.activity.startActivityForResult(intent, ComposeMessageActivity.REQUEST_FILE_SELECT_CODE);
        } else if (id == 2131166404L) {
            Intent intent = new Intent(this.activity, ShowLocalImageFlieActivity.class);
            intent.setDataAndType(Uri.fromFile(Environment.getExternalStorageDirectory().getParentFile()), "*/*");
            intent.putExtra("title", this.activity.getString(R.string.em_videos));
            intent.putExtra("tag", 1);
            intent.putExtra("intentFromKey", MyLocalFilesActivity.INTENT_FROM_COMPOSEMESSAGE_ACTIVITY);
            this.activity.startActivityForResult(intent, ComposeMessageActivity.REQUEST_FILE_SELECT_CODE);
        } else if (id == 2131166395L) {
            this.activity.startFileSelect();
        } else if (id == 2131166487L) {
            this.activity.doShareLocationAction();
        }
    }
}
