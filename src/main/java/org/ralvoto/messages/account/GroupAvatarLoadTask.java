/*
 * Loads the group icon. In the background, getAccountExtInfo is asked about the username part of
 * the first room jid, and the message of the result is taken as an image URL. On the UI thread the
 * default group-user bitmap is shown directly when the URL is empty. Otherwise the bitmap serves
 * as the placeholder while avatarLoader displays the URL.
 */
package org.ralvoto.messages.account;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import org.ralvoto.image.BitmapUtils;
import org.ralvoto.messages.xmpp.MapResult;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages7.R;

final class GroupAvatarLoadTask extends AsyncTask<String, Void, Object> {

    final AccActivity activity;

    GroupAvatarLoadTask(AccActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(String... roomJid) {
        // Only roomJid[0] is read, so execute must receive at least one argument.
        MapResult result = XmppUtils.getAccountExtInfo(activity.context, AccActivity.sClientId, XmppUtils.getUsername(roomJid[0]));

        return result == null ? null : result.getMessage();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The background result is a String message or null, and null or "" both take the
        // default-bitmap branch.
        String imgURL = (String) result;
        Resources mResources = activity.getResources();
        Bitmap bitmap = BitmapUtils.decodeResource(mResources, R.drawable.acc_group_user);

        if (TextUtils.isEmpty(imgURL)) {
            activity.groupIcon.setImageBitmap(bitmap);
        } else {
            activity.avatarLoader.displayAvatar(imgURL, activity.groupIcon, bitmap);
        }

    }

}
