/*
 * Click handler for the delete-account entry of the bottom dialog in AllCommunitiesActivity. It
 * looks up the long-clicked item in the adapter of the currently selected list. A ChatMessage
 * opens a confirmation dialog whose message includes its JID; the cancel button is wired to
 * NoOpClickListener and the delete button to AccDeleteClickListener. Any other item, or null,
 * shows a short toast instead.
 */
package org.ralvoto.messages.activity;

import android.view.View;
import android.widget.Toast;

import mobi.ralvoto.dialog.DialogUtil;
import org.ralvoto.messages.acc.adapter.GlobalVillageAdapter;
import org.ralvoto.messages.acc.model.ChatMessage;
import org.ralvoto.messages7.R;

final class DeleteAccountClickListener2 implements android.view.View.OnClickListener {
    final AllCommunitiesActivity activity;

    DeleteAccountClickListener2(AllCommunitiesActivity allcommunitiesactivitytarget) {
        activity = allcommunitiesactivitytarget;
    }

    @Override
    public final void onClick(View view) {
        Object obj = ((GlobalVillageAdapter)activity.listAdapters.get(activity.selectedIndex)).getItem(activity.longClickIndex);
        if(obj != null && (obj instanceof ChatMessage)) {
            ChatMessage chatmessage = (ChatMessage)obj;
            DialogUtil.showDialog(activity.context, activity.context.getResources().getString(R.string.em_gc_global_detete_acc), activity.context.getResources().getString(R.string.em_del_acc_confirm, new Object[] {
                chatmessage.getJid()
            }), R.string.iphone_dlg_btn_cancel_str, new NoOpClickListener(this), R.string.em_delete, new AccDeleteClickListener(this, chatmessage));
        } else {
            Toast.makeText(activity.context, R.string.em_no_acc_info_found, 0).show();
        }
        // The bottom dialog is dismissed in both branches, after the confirmation dialog or the
        // toast has been requested.
        activity.bottomDialog.dismiss();
    }
}
