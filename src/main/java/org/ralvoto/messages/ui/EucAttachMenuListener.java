package org.ralvoto.messages.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.ralvoto.messages.TempFileProvider;
import org.ralvoto.messages.activity.MyLocalFilesActivity;

/**
 * Attach menu of the room screen: 1 takes a picture, 2 records a video, 3 to 5 pick pictures,
 * videos or files from the phone, 6 shares the location. Results come back to onActivityResult
 * (11, 13 and 110).
 */
final class EucAttachMenuListener implements DialogInterface.OnClickListener {
    final EucMessageActivity activity;

    EucAttachMenuListener(EucMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 1: {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, TempFileProvider.scrapSpaceUri);
                this.activity.startActivityForResult(intent, 11);
                break;
            }
            case 2: {
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, TempFileProvider.scrapVideoSpaceUri);
                this.activity.startActivityForResult(intent, 13);
                break;
            }
            case 3:
            case 4:
            case 5: {
                Intent intent = new Intent(this.activity, MyLocalFilesActivity.class);
                intent.setDataAndType(Uri.fromFile(Environment.getExternalStorageDirectory().getParentFile()), "*/*");
                intent.putExtra("intentFromKey", MyLocalFilesActivity.INTENT_FROM_COMPOSEMESSAGE_ACTIVITY);
                this.activity.startActivityForResult(intent, 110);
                break;
            }
            case 6:
                this.activity.doShareLocationAction();
                break;
            default:
                break;
        }
    }
}
