/*
 * Selects all text in the given EditText and puts the activity's touch listener back on it. It
 * then closes the action popup, clears its reference, and opens the edit popup anchored on the
 * message input.
 */
package org.ralvoto.messages.account;

import android.view.View;
import android.widget.EditText;

final class SelectAllClickListener implements View.OnClickListener {

    final EditText editText;
    final InputLongClickListener longClickListener;

    SelectAllClickListener(InputLongClickListener tlcl, EditText editTxt) {
        longClickListener = tlcl;
        editText = editTxt;
    }

    @Override
    public final void onClick(View view) {
        editText.selectAll();
        editText.setOnTouchListener(longClickListener.activity.touchListener);
        AccActivity.dismissPopup(longClickListener.activity.actionPopup);
        longClickListener.activity.actionPopup = null;
        AccActivity.showEditPopup(longClickListener.activity, longClickListener.activity.messageInput);
    }

}
