package org.ralvoto.messages.ui;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import org.ralvoto.messages.TempFileProvider;

/**
 * The camera button: takes a picture into the temporary file, attached on return.
 */
final class CameraClickListener implements View.OnClickListener {
    final ComposeMessageActivity activity;

    CameraClickListener(final ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, TempFileProvider.scrapSpaceUri);
        this.activity.startActivityForResult(intent, ComposeMessageActivity.REQUEST_CODE_TAKE_PICTURE);
    }
}
