/*
 * Deletes one message thread by id. It removes the thread through SmsMmsManager and drops the
 * cached PDU for the thread's URI. When a handler was supplied, it then starts an asynchronous
 * delete of that URI with token 1801. Failures in the PDU cache step are logged and never stop the
 * task.
 */
package org.ralvoto.messages.voice;

import android.content.AsyncQueryHandler;
import android.content.ContentUris;
import android.net.Uri;

import java.lang.reflect.Method;

import org.ralvoto.messages.provider.SmsMmsManager;
import org.ralvoto.messages.provider.ThreadIds;
import org.ralvoto.messages.util.MessageHandler;

final class DeleteConversationTask implements Runnable {

	final boolean lockedOnly;
	final long threadId;
	final AsyncQueryHandler handler;
	final int token;

	DeleteConversationTask(boolean lockedOnly, long threadId,
	                       AsyncQueryHandler queryHandler) {
		this.lockedOnly = lockedOnly;
		this.threadId = threadId;
		this.handler = queryHandler;
		this.token = 1801;
	}

	public final void run() {

		// When lockedOnly is true the selection is null, so the provider delete is unrestricted;
		// when it is false, only rows with locked=0 are selected.
		String sel = this.lockedOnly ? null : "locked=0";
		SmsMmsManager.getInstance(null).deleteThread(threadId);
        Uri delUri = ContentUris.withAppendedId(ThreadIds.CONTENT_URI, threadId);
        	
        MessageHandler messageHandler = MessageHandler.getInstance();
    	try {
    		messageHandler.deleteCachedPdu(delUri);
    	} catch(Throwable throwable) {
    		android.util.Log.i("Conversation", "we catch it");
    		throwable.printStackTrace();
    		// If deleteCachedPdu throws, a purge method taking a Uri is looked up by class name
    		// and invoked; a failure there is logged as well.
    		try {
	    		// fall back to PduCache.purge via reflection
	    		Class pduCache = Class.forName("com.google.android.mms.util.PduCache");
	    		Method purgeMethod = pduCache.getMethod("purge", Uri.class);
	    		purgeMethod.invoke(messageHandler, delUri);
    		} catch(Throwable t) {
    			android.util.Log.i("Conversation", "we catch it");
    			t.printStackTrace();
    		}
    		
    	}
		if (this.handler != null) {
			this.handler.startDelete(this.token, null, delUri, sel,
					null);
		}
	}
}
