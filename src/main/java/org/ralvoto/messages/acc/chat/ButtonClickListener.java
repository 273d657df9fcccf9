/*
 * Shares the selected comment's body as text from the fragment's context, then closes the action
 * menu; selectedComment must be set before the click.
 */
package org.ralvoto.messages.acc.chat;

import android.view.View;

import org.ralvoto.messages.util.MessageUtils;

final class ButtonClickListener implements View.OnClickListener {
    final RevelationFragment fragment;

    ButtonClickListener(final RevelationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View v) {
        MessageUtils.shareText(fragment.context, fragment.selectedComment.commentBody);
        fragment.dismissActionMenu();
    }
}
