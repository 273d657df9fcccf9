package org.ralvoto.messages.ui;

import android.view.View;

import org.ralvoto.messages.widget.ImportKeyringDialog;

/**
 * Cancel button of the dialog listing the keys read from a file: closes it and drops the keys.
 */
final class ImportDismissListener implements View.OnClickListener {
    final MyFilesActivity activity;
    final ImportKeyringDialog dialog;

    ImportDismissListener(MyFilesActivity activity, ImportKeyringDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        this.dialog.dismiss();
        this.activity.importKeys.clear();
    }
}
