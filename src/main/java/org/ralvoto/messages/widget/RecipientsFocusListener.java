/*
 * Keeps the recipients editor's focus flag in step with its real focus and switches between
 * editing and summary display. Losing focus shows the after-edit views and refreshes the shown
 * text. In a new message it also wraps pending input as a chip, then rebuilds the contact list
 * from the input to update the activity title. Gaining focus hides the after-edit views.
 */
package org.ralvoto.messages.widget;

import android.view.View;

import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.voice.ContactList;

final class RecipientsFocusListener implements View.OnFocusChangeListener {
    final RecipientsLayout t;

    RecipientsFocusListener(RecipientsLayout re) {
        t = re;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        t.mRecipientsEditor.focus = hasFocus;
        if (DebugLog.enabled)
            RecipientsLayout.mylog();
        if(hasFocus == false){ 
            t.setAfterEditViewVisibility(true);
            t.mRecipientsEditor.updateShowText(t.activity.mIsNewMessage);
            // The cast requires the view that lost focus to be a RecipientsEditor.
            RecipientsEditor editor = (RecipientsEditor) v;  
            
            if(t.activity.mIsNewMessage)
                editor.mFmTextWatcher.setSpanFromEditable();
            ContactList contacts = editor.constructContactsFromInput(false);
            t.activity.updateTitle(contacts); 
        }else{    
            t.setAfterEditViewVisibility(false);
        }
    }
}
