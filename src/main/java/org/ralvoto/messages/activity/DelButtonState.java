/*
 * Click handler that selects all text in its field and sets the activity's touchListener on it. It
 * then dismisses the copy menu, nulls that reference, and shows the text action menu for the
 * activity's editText.
 */
package org.ralvoto.messages.activity;

import android.view.View;
import android.widget.EditText;

final class DelButtonState implements View.OnClickListener {

    final EditLongClickListener parent;
    final EditText text;

    DelButtonState(EditLongClickListener parent, EditText text) {
        this.parent = parent;
        this.text = text;
    }

    @Override
    public final void onClick(View v) {
        text.selectAll();
        text.setOnTouchListener(parent.activity.touchListener);
        CommentListActivity.dismissPopup(parent.activity.copyMenu);
        parent.activity.copyMenu = null;
        CommentListActivity.showTextActionMenu(parent.activity, parent.activity.editText);
    }
}
