package org.ralvoto.messages.ui;

import android.view.View;

import org.ralvoto.messages.widget.ImportKeyringDialog;

/**
 * OK button of the dialog listing the keys read from a file: closes it and imports them.
 */
final class ImportCancelListener implements View.OnClickListener {
    final MyFilesActivity activity;
    final ImportKeyringDialog dialog;

    ImportCancelListener(MyFilesActivity activity, ImportKeyringDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        this.dialog.dismiss();
        MyFilesActivity.startImportService(this.activity);
    }
}
