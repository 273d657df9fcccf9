/*
 * Handles the Copy button of the bottom dialog that EucLongClickListener opens: it copies from the
 * parent's item, then dismisses the dialog and clears the dialog field.
 */
package org.ralvoto.messages.acc.view;

import android.os.Build;
import android.view.View;

final class EucCopyClickListener implements View.OnClickListener{
	final EucLongClickListener parent;
	
	EucCopyClickListener(EucLongClickListener eucLongClickListener) {
		parent = eucLongClickListener;
	}

	@Override
	public final void onClick(View view)
    {
        // On API levels above 10, a message with null text is copied as a file URI; every other
        // case copies the message text.
        if(Build.VERSION.SDK_INT > 10 && parent.item.messageItem.text == null)
        	parent.item.copyFileUri();
        else
        	parent.item.copyMessageText();
        
        if(parent.item.dialog != null){
        	parent.item.dialog.dismiss();
        	parent.item.dialog = null;
        }
    }
}
