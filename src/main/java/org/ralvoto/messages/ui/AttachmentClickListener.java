/*
 * Turns a click into a message with a fixed what code and sends it to the editor's handler, which
 * does the work.
 */
package org.ralvoto.messages.ui;

import android.os.Message;
import android.view.View;

final class AttachmentClickListener implements View.OnClickListener {
    final AttachmentEditor editor;
    private final int messageWhat;

    public AttachmentClickListener(AttachmentEditor editor, int what) {
        this.editor = editor;
        this.messageWhat = what;
    }

    public final void onClick(View v) {
        // Message.obtain takes a message from the platform pool, and sendToTarget queues it on
        // editor.handler, so the work runs on that handler's thread.
        Message.obtain(editor.handler, this.messageWhat).sendToTarget();
    }
}
