package org.ralvoto.messages.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.ralvoto.messages.TempFileProvider;
import org.ralvoto.messages.activity.MyLocalFilesActivity;

/**
 * Attach menu of the room screen (no header): 0 takes a picture, 1 records a video, 2 to 4 pick
 * pictures, videos or files from the phone, 5 shares the location. Results come back to
 * onActivityResult (11, 13 and 110).
 */
final class EucAttachMenuListener implements DialogInterface.OnClickListener {
    final EucMessageActivity activity;

    EucAttachMenuListener(EucMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0: {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, TempFileProvider.scrapSpaceUri);
                this.activity.startActivityForResult(intent, 11);
                break;
            }
            case 1: {
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, TempFileProvider.scrapVideoSpaceUri);
                this.activity.startActivityForResult(intent, 13);
                break;
            }
            case 2:
            case 3:
            case 4: {
                Intent intent = new Intent(this.activity, MyLocalFilesActivity.class);
                intent.setDataAndType(Uri.fromFile(Environment.getExternalStorageDirectory().getParentFile()), "*/*");
                intent.putExtra("intentFromKey", MyLocalFilesActivity.INTENT_FROM_COMPOSEMESSAGE_ACTIVITY);
                this.activity.startActivityForResult(intent, 110);
                break;
            }
            case 5:
                this.activity.doShareLocationAction();
                break;
            default:
                break;
        }
    }
}
