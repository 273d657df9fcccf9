package org.ralvoto.messages.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.ralvoto.messages.activity.FilesDownloadActivity;
import org.ralvoto.messages.activity.ShowBurnPicActivity;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.xmpp.DavFileInfo;

/**
 * Opens the image viewer for image files and the download screen for others, passing a DavFileInfo
 * built from the loaded metadata.
 */
final class FileClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View v) {

        DavFileInfo fileInfo;

        Intent intent;
        if(MessageUtils.isImageFile(fileName)){
            intent = new Intent(task.activity.context,
                    ShowBurnPicActivity.class);
            // Images are opened with burn_pic false.
            intent.putExtra("burn_pic", false);
        }
        else{
            intent = new Intent(task.activity.context,
                    FilesDownloadActivity.class);
        }
        fileInfo = new DavFileInfo("-1", fileName, task.fileUri, "0000", fileSize + "");
        fileInfo.permanent = true;
        // The thumbnail field receives the value passed as fileType, which FileInfoLoadTask
        // supplies as the encoded thumbnail.
        fileInfo.thumbnail = fileType;
        fileInfo.fileSize = fileSize;

        Bundle bundle = new Bundle();
        bundle.putString("type", "0");
        bundle.putSerializable("cloud_key", fileInfo);
        bundle.putString("cloudType", "1");
        intent.putExtras(bundle);
        // Started from the activity's context, so the row's activity must still hold a usable
        // context.
        task.activity.context.startActivity(intent);
    }

    FileClickListener(FileInfoLoadTask task, final String fileName, final int fileSize,
            final String fileType) {
        this.task = task;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.fileType = fileType;
    }

    final FileInfoLoadTask task;
    final String fileName;
    final int fileSize;
    final String fileType;

}
