/*
 * Returns ContactsActivity from its add-favorites mode to the plain list and reloads all contacts.
 * Every message does this, whatever its what value.
 */
package org.ralvoto.messages.activity;

import android.os.Build;
import android.os.Message;
import android.view.View;

import cn.belrotor.ioslikeui.display.WeakHandler;
import org.ralvoto.messages.util.MessageUtils;

final class ContactsHandler extends WeakHandler {
    ContactsHandler(final ContactsActivity object) {
        super(object);
    }

    @Override
    public final void handleMessage(final Message msg) {
        final ContactsActivity activity = (ContactsActivity) this.getObject();
        if (activity != null) {
            activity.cancelButton.setVisibility(View.GONE);
            activity.addFavoritesTitle.setVisibility(View.GONE);
            activity.addButton.setVisibility(View.VISIBLE);
            ContactsActivity.resetQueryView(activity);
            // Query token 11001 is answered by ContactsQueryHandler. From API 18 on, the column
            // set with labels is used, otherwise the plain set; both are sorted by the primary
            // sort key with localized collation.
            if (Build.VERSION.SDK_INT >= 18) {
                activity.queryHandler.startQuery(11001, null, activity.queryUri,
                        MessageUtils.contactColumnsWithLabel, null, null,
                        android.provider.ContactsContract.Contacts.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc");
            } else {
                activity.queryHandler.startQuery(11001, null, activity.queryUri,
                        MessageUtils.contactColumns, null, null,
                        android.provider.ContactsContract.Contacts.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc");

            }
        }
    }
}
