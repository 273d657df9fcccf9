package org.ralvoto.messages.account;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;


import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.xmpp.MapResult;
import org.ralvoto.messages.xmpp.ResultCode;
import org.ralvoto.messages.xmpp.XmppUtils;

/**
 * Loads a remote file's metadata off the UI thread and fills the name, size and thumbnail views of
 * one list row.
 */
final class FileInfoLoadTask extends AsyncTask {

    @Override
    protected final Object doInBackground(Object... params) {
        MapResult fileMap = XmppUtils.getFileToken(MmsApp.getInstance().getApplicationContext(), fileUri);

        return fileMap;
    }

    @Override
    protected final void onPostExecute(Object o) {
        MapResult fileMap = (MapResult) o;
        // Runs on the UI thread, so views can be touched directly from here on.
        super.onPostExecute(fileMap);

        if (DebugLog.enabled) {
            DebugLog.log("ljx", "onPostExecute result=" + fileMap + " fileURI=" + fileUri);
        }

        // A null result or a non-OK code shows the load error on the row and adds no click
        // listener.
        if ((fileMap == null) || (fileMap.getResultCode() != ResultCode.TYPE_OK)) {
            activity.removeUpdateFileView(convertView);
            return;
        }

        HashMap<String, String> values = fileMap.getMap();
        String name = values.get("xmpp_dav_remote_filename");
        // Throws if the size entry is missing or not a number.
        int size = Integer.valueOf(values.get("xmpp_dav_remote_filesize"));
        String type = values.get("xmpp_dav_remote_filetype");
    	String thumbnail = values.get("xmpp_dav_remote_filethumb");

    	if (DebugLog.enabled) {
            DebugLog.log("ljx", "getUpdateFileView fileName=" + name + " fileType=" + type);
        }

        nameView.setText(name);
        sizeView.setText(MessageUtils.formatFileSize((long) size));

        Bitmap thumbBitmap = null;
        // An absent or undecodable thumbnail falls back to an icon picked from the file name.
        thumbBitmap = XmppUtils.decodeBase64Bitmap(thumbnail);
        if (thumbBitmap != null) {
        	thumbBitmap = MessageUtils.toRoundedBitmap(thumbBitmap, 10);
        	this.thumbnail.setImageBitmap(thumbBitmap);
        } else {
        	this.thumbnail.setImageResource(MessageUtils2.getFileIcon(name));
        }

        // add download listener
        convertView.setOnClickListener(new FileClickListener(this, name, size, thumbnail));
    }

    public FileInfoLoadTask(AccPersonalActivity a, View convertView, ImageView thumbnail,
            TextView nameView, TextView sizeView, String uri) {
        this.activity = a;
        this.convertView = convertView;
        this.thumbnail = thumbnail;
        this.nameView = nameView;
        this.sizeView = sizeView;
        this.fileUri = uri;
    }

    final AccPersonalActivity activity;
    View convertView;
    ImageView thumbnail;
    TextView nameView;
    TextView sizeView;
    String fileUri;
}
