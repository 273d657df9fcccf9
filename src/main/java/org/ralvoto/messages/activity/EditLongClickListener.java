package org.ralvoto.messages.activity;

import android.view.View;
import android.widget.EditText;

import org.ralvoto.messages.ui.BottomDialog;
import org.ralvoto.messages.ui.TriButtonPopupWindow;
import org.ralvoto.messages7.R;

/**
 * Long-press handler for the comment input box that offers a paste-only menu when the box is
 * empty, and a select, select-all and paste popup otherwise.
 */
final class EditLongClickListener implements View.OnLongClickListener {

    final CommentListActivity activity;

    EditLongClickListener(CommentListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(View v) {
        EditText editText = (EditText) v;
        // An empty box has nothing to select, so only paste is offered.
        if (editText.getText().length() == 0) {
            PasteClickListener pasteListener = new PasteClickListener(this);
            activity.listMenu = new BottomDialog(
                    activity.context,
                    activity.context.getResources().getString(R.string.em_paste),
                    pasteListener
            );
            activity.listMenu.resetMode();
            activity.listMenu.showAt(v);
        } else {
            // The same instance serves both the select and select-all buttons, so both select the
            // whole text.
            DelButtonState delButtonState = new DelButtonState(this, editText);
            PasteMenuListener pasteListener = new PasteMenuListener(this);
            activity.copyMenu = new TriButtonPopupWindow(
                    activity.context,
                    activity.context.getResources().getString(R.string.em_select),
                    activity.context.getResources().getString(R.string.em_select_all),
                    activity.context.getResources().getString(R.string.em_paste),
                    delButtonState, delButtonState, pasteListener
            );
            activity.copyMenu.resetMode();
            activity.copyMenu.showAt(v);
        }
        // Returning true consumes the long press so the platform's own text-selection menu does
        // not also appear.
        return true;
    }
}
