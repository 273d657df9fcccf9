/*
 * Starts search mode on the pull-down view when its search control is clicked, and the
 * searchActive flag makes later clicks do nothing while it stays set. It shows the cover list and
 * the cancel button, sets the shared RalvotoMessage.mIsSearching flag, and posts message 1006 with
 * hit_title set to the view's handler. It then moves focus to the search field with the soft
 * keyboard shown and wires the cancel button to the view's cancelSearchListener.
 */
package org.ralvoto.messages.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.ralvoto.messages.RalvotoMessage;

final class PullDownSearchClickListener implements android.view.View.OnClickListener {
    final PullDownView pullDownView;
    
    PullDownSearchClickListener(PullDownView pullDownview) {
      pullDownView = pullDownview;
      
    }
    
    @Override
    public final void onClick(View paramView) {
      if (!pullDownView.searchActive) {
        pullDownView.setCoverListViewVisiable(0);
        RalvotoMessage.mIsSearching = true;
        pullDownView.searchCancelBtn.setVisibility(View.VISIBLE);
        pullDownView.setSearchIconMargin(pullDownView.iconMargin);
        
        Message localMessage = new Message();
        Bundle localBundle = new Bundle();
        localBundle.putBoolean("hit_title", true);
        localMessage.what = 1006;
        localMessage.setData(localBundle);
        pullDownView.handler.sendMessage(localMessage); 
        // Touch focusability must be on before requestFocus, or the field cannot take focus in
        // touch mode and the keyboard would have nothing to attach to.
        pullDownView.searchEdit.setFocusableInTouchMode(true);
        pullDownView.searchEdit.requestFocus();
        ((InputMethodManager) pullDownView.context.getSystemService(Context.INPUT_METHOD_SERVICE))
            .showSoftInput(pullDownView.searchEdit, InputMethodManager.RESULT_UNCHANGED_SHOWN);
        pullDownView.searchCancelBtn.setOnClickListener(pullDownView.cancelSearchListener);
        pullDownView.searchActive = true;
      }
    }
  }
