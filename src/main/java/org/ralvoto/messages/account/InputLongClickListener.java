package org.ralvoto.messages.account;

import android.view.View;
import android.widget.EditText;

import org.ralvoto.messages.ui.BottomDialog;
import org.ralvoto.messages.ui.TriButtonPopupWindow;
import org.ralvoto.messages7.R;

/**
 * Long press on the input: an empty field offers only paste, otherwise select, select-all and
 * paste.
 */
final class InputLongClickListener implements View.OnLongClickListener {

    final AccActivity activity;

    InputLongClickListener(AccActivity las) {
        activity = las;
    }

    @Override
    public final boolean onLongClick(View view) {
        EditText edit = (EditText) view;
        if (edit.getText().length() == 0) {
            PastePopupClickListener pastePopupListener = new PastePopupClickListener(this);
            // The dialog is kept on the activity so its paste listener can close it and clear the
            // field.
            activity.fragmentPageManager =
                    new BottomDialog(activity.context, (activity.context).getResources()
                            .getString(R.string.em_paste), pastePopupListener);
            activity.fragmentPageManager.resetMode();
            activity.fragmentPageManager.showAt(view);
        } else {
            SelectAllClickListener selectListener = new SelectAllClickListener(this, edit);
            PasteMenuClickListener pasteListener = new PasteMenuClickListener(this);
            activity.actionPopup = new TriButtonPopupWindow(activity.context, (activity.context)
                    .getResources().getString(R.string.em_select), (activity.context).getResources().getString(
                    R.string.em_select_all), (activity.context).getResources().getString(R.string.em_paste),
                    selectListener, selectListener, pasteListener);
            activity.actionPopup.resetMode();
            activity.actionPopup.showAt(view);
        }
        // Consumes the long press so the default text-selection handling does not also run.
        return true;
    }

}
