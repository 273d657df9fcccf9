package org.ralvoto.messages.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Message;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

import mobi.ralvoto.guide.apps.AppStatus;

final class ContactLoaderTask implements Runnable {

    ContactLoaderTask(final GuideShareAppActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void run() {
        final Context context = this.activity;
        final ContentResolver contentResolver = context.getContentResolver();
        final List<AppStatus> list = new ArrayList<>();
        final Cursor cursor = contentResolver.query(Uri.parse("content://com.android.contacts/contacts"), null,
                null, null, "sort_key COLLATE LOCALIZED asc");

        if (cursor != null && cursor.moveToFirst()) {
            final int idIndex = cursor.getColumnIndex("_id");
            final int nameIndex = cursor.getColumnIndex("display_name");

            do {
                final String contactId = cursor.getString(idIndex);
                final String name = cursor.getString(nameIndex);

                if (cursor.getInt(cursor.getColumnIndex("has_phone_number")) > 0) {
                    final Cursor phoneCursor = context.getContentResolver().query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            "contact_id=" + contactId, null, null);

                    if (phoneCursor != null && phoneCursor.moveToFirst()) {
                        do {
                            final String number = phoneCursor.getString(phoneCursor.getColumnIndex("data1"));
                            final AppStatus item = new AppStatus();

                            item.setText(name);
                            item.setUrl(number);
                            list.add(item);
                        } while (phoneCursor.moveToNext());
                    }
                    if (phoneCursor != null) {
                        phoneCursor.close();
                    }
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        this.activity.items = list;

        final Message message = new Message();

        message.what = 0;
        this.activity.listener.sendMessage(message);
    }

    final GuideShareAppActivity activity;
}
