/*
 * Receives the results of PublicChatFragment's history query, reaching the fragment through the
 * reference that WeakQueryHandler holds and ignoring results once it is gone. For token 1001 it
 * swaps the adapter cursor, ends a refresh that was started in sleep mode, and enables pulling
 * again unless queryLimit has gone below zero. Unlike ComposeFragmentQueryHandler, it does not
 * touch a loading dialog.
 */
package org.ralvoto.messages.acc.chat;

import android.content.ContentResolver;
import android.database.Cursor;

import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.WeakQueryHandler;

final class ComposeHolderQueryHandler extends WeakQueryHandler {
	public ComposeHolderQueryHandler(ContentResolver resolver) {
        super(resolver);
    }

	@Override
    protected final void onQueryComplete(int token, Object cookie, Cursor cursor) {
		
		// 获取持有的Fragment对象
		PublicChatFragment cf = (PublicChatFragment) getReference();
		
		if (cf == null) {
			return;
		}
		
		if (DebugLog.DEBUG) {
			DebugLog.log("ComposeMessageActivity", "------query complete---" + token);
        }
		
		switch(token){
		case 1001:
	    	cf.adapter.changeCursor(cursor);
	    	
	    	if( cf.sleepMode ) {
	    		cf.listView.completeRefreshing();
	    		cf.sleepMode = false;
	    	}
	    	
	    	// 当cursor不为null 且 当前查询索引号小于0 则拒绝进行后续的拉取操作
	    	if( null != cursor && cf.queryLimit < 0 ){
	    		cf.listView.setRefreshStatus(false);
	    	}else{
	    		cf.listView.setRefreshStatus(true);
	    	}
			break;
		
		default:
			if(DebugLog.DEBUG) DebugLog.log("ComposeMessageActivity", "onQueryComplete called with unknown token " + token);
		}
	}
	
	@Override
    protected final void onDeleteComplete(int token, Object cookie, int result) {
		// 获取持有的Fragment对象
		PublicChatFragment cf = (PublicChatFragment) getReference();
		
		if (cf == null) {
			return;
		}
    }
}
