/*
 * Runs the MePageActivity contact export and shows the export-error toast whenever exportContacts
 * returns false.
 */
package org.ralvoto.messages.activity;

import org.ralvoto.messages7.R;

final class ExportContactsFailRunnable implements Runnable {
    final MePageActivity activity;

    ExportContactsFailRunnable(MePageActivity mePageActivity) {
        activity = mePageActivity;
    }

    @Override
    public final void run() {
        if (!MePageActivity.exportContacts(activity))
            activity.sendFailToast(R.string.ed_export_contact_error);
    }
}
