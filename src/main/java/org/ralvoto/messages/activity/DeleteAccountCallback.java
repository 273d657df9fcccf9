/*
 * When the delete manager reports a failure, sets result -1 (Activity.RESULT_OK) on
 * CreateAccActivity and finishes it.
 */
package org.ralvoto.messages.activity;

final class DeleteAccountCallback implements org.ralvoto.messages.acc.util.DeleteCallback
{
    final DeleteAccountClickListener clickListener;

    DeleteAccountCallback(DeleteAccountClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    @Override
    public final void onDeleteFailed()
    {
        clickListener.activity.setResult(-1);
        clickListener.activity.finish();
    }
}
