/*
 * Receives the results of ComposeFragment's history query and applies them to the list. It reaches
 * the fragment through the reference that WeakQueryHandler holds, and drops results once the
 * fragment is gone. For token 1001 it swaps the cursor, ends any pull-refresh animation, decides
 * whether more pulls are allowed and dismisses the shared loading dialog.
 */
package org.ralvoto.messages.acc.chat;

import android.content.ContentResolver;
import android.database.Cursor;

import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.WeakQueryHandler;

final class ComposeFragmentQueryHandler extends WeakQueryHandler {
	public ComposeFragmentQueryHandler(ContentResolver resolver) {
        super(resolver);
    }

	@Override
    protected final void onQueryComplete(int token, Object cookie, Cursor cursor) {
		
		// 获取持有的Fragment对象
		ComposeFragment cf = (ComposeFragment) getReference();
		
		if (cf == null) {
			return;
		}
		
		if (DebugLog.DEBUG) {
			DebugLog.log("ComposeMessageActivity", "------query complete---" + token);
        }
		
		switch(token){
		case 1001:
	    	cf.messageAdapter.changeCursor(cursor);
	    	
	    	// Clearing pullLoading here means the next query from onStart or a content change
	    	// carries no sleep parameter.
	    	if( cf.pullLoading ) {
	    		cf.listView.completeRefreshing();
	    		cf.pullLoading = false;
	    	}
	    	
	    	// 当cursor不为null 且 当前查询索引号小于0 则拒绝进行后续的拉取操作
	    	if( null != cursor && cf.queryIndex < 0 ){
	    		cf.listView.setRefreshStatus(false);
	    	}else{
	    		cf.listView.setRefreshStatus(true);
	    	}
	    	
			// 关闭对话框
			if( null != ComposeFragment.loadingDialog ){
				ComposeFragment.loadingDialog.dismiss();
			}
	    	
			break;
		
		default:
			if(DebugLog.DEBUG) DebugLog.log("ComposeMessageActivity", "onQueryComplete called with unknown token " + token);
		}
	}
	
	@Override
    protected final void onDeleteComplete(int token, Object cookie, int result) {
		// 获取持有的Fragment对象
		ComposeFragment cf = (ComposeFragment) getReference();
		
		if (cf == null) {
			return;
		}
    }
}
