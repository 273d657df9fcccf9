/*
 * Applies the usage picked in a list dialog. The chosen row's item id is compared with three fixed
 * ids. A match sets the owner's usage field to the sign-only, sign-and-encrypt or encrypt-only
 * string and stores the matching usages value on the key. An id that matches none of them changes
 * nothing.
 */
package org.ralvoto.messages.widget;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.ralvoto.messages7.R;

final class UsageSelectListener implements DialogInterface.OnClickListener{
	
	final MyKeyDetailItemView owner;
	
	UsageSelectListener(MyKeyDetailItemView view){
		owner = view;
	}
	
	public void onClick(DialogInterface dialog, int which) {

		long id = ((AlertDialog)dialog).getListView().getItemIdAtPosition(which);

		if(id == 2131166618){
			owner.usageEdit.setText(owner.getContext().getResources()
					.getString(R.string.em_sign_only));
			owner.key.setUsages(554106881);
		}else if(id == 2131166620){
			owner.usageEdit.setText(owner.getContext().getResources()
					.getString(R.string.em_sign_and_encrypt));
			owner.key.setUsages(554106883);
		}else if(id == 2131166619){
			owner.usageEdit.setText(owner.getContext().getResources()
					.getString(R.string.em_encrypt_only));
			owner.key.setUsages(554106882);
		}
	}

}
