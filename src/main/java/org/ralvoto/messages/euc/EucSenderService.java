package org.ralvoto.messages.euc;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import mobi.ralvoto.emoji.EmojiManager;
import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.xmpp.IXMPPScript;

/**
 * Stores outgoing EUC messages and hands them to the remote sender on a worker thread.
 */
public class EucSenderService extends Service {
	
	private Looper workerLooper;

    private SenderHandler serviceHandler;
    
    EucMessageStore messageStore;
    
    IXMPPScript remoteCallback;

    /**
     * what == 1 stores the text as a share (content type 4); any other value stores plain text
     * (content type 0).
     */
    static void handleSendText(EucSenderService service, Message message) {
        Bundle data = message.getData();
        String eucId = data.getString("euc_id");
        String occupantId = data.getString("occupant_id");
        String content = data.getString("content");
        EucMessage eucMessage = new EucMessage();
        eucMessage.setEucId(eucId);
        eucMessage.setOccupantId(occupantId);
        eucMessage.setStatus(1);
        if (message.what == 1) {
            eucMessage.setContentType(4);
        } else {
            eucMessage.setContentType(0);
        }
        EmojiManager emojiManager = EmojiManager.getInstance();
        if (emojiManager != null && emojiManager.containsEmoji(content)) {
            eucMessage.setHasEmoji(true);
        } else {
            eucMessage.setHasEmoji(false);
        }
        eucMessage.setBody(content);
        eucMessage.setDate(System.currentTimeMillis());
        // The row is stored first so its id can be sent with the text; the id comes from the last
        // path segment of the returned URI.
        Uri uri = service.messageStore.insert(eucMessage);
        int messageId;
        try {
            messageId = Integer.valueOf(uri.getLastPathSegment());
        } catch (Exception e) {
            e.printStackTrace();
            messageId = -1;
        }
        try {
            // A failed insert (id -1) or a missing remote sender means the message is only stored,
            // not sent.
            if (messageId != -1 && service.remoteCallback != null) {
                service.remoteCallback.sendMucMessage(eucId, content, messageId);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    static void handleSendFile(EucSenderService service, Message message) {
        Bundle data = message.getData();
        String eucId = data.getString("euc_id");
        String occupantId = data.getString("occupant_id");
        String path = data.getString("path");
        EucMessage eucMessage = new EucMessage();
        eucMessage.setEucId(eucId);
        eucMessage.setOccupantId(occupantId);
        eucMessage.setStatus(1);
        eucMessage.setContentType(2);
        eucMessage.setDate(System.currentTimeMillis());
        Uri uri = service.messageStore.insert(eucMessage);
        int messageId;
        try {
            messageId = Integer.valueOf(uri.getLastPathSegment());
        } catch (Exception e) {
            e.printStackTrace();
            messageId = -1;
        }
        // The path is attached only after the row exists, and sending needs a valid id.
        if (messageId != -1) {
            service.messageStore.updateFilePath(messageId, path);
            try {
                if (service.remoteCallback != null) {
                    service.remoteCallback.sendFile(eucId, path, messageId, false, null);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    static void handleSendImage(EucSenderService service, Message message) {
        Bundle data = message.getData();
        String eucId = data.getString("euc_id");
        String occupantId = data.getString("occupant_id");
        String path = data.getString("path");
        EucMessage eucMessage = new EucMessage();
        eucMessage.setEucId(eucId);
        eucMessage.setOccupantId(occupantId);
        eucMessage.setStatus(1);
        eucMessage.setContentType(1);
        eucMessage.setDate(System.currentTimeMillis());
        Uri uri = service.messageStore.insert(eucMessage);
        int messageId;
        try {
            messageId = Integer.valueOf(uri.getLastPathSegment());
        } catch (Exception e) {
            e.printStackTrace();
            messageId = -1;
        }
        if (messageId != -1) {
            service.messageStore.updateImagePath(messageId, path);
            try {
                if (service.remoteCallback != null) {
                    service.remoteCallback.sendFile(eucId, path, messageId, false, null);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate() {
        
    	// A dedicated looper runs every send off the main thread, one message at a time.
    	HandlerThread thread = new HandlerThread("ServiceStartArguments");	
        thread.start();
        workerLooper = thread.getLooper();
        // Get the HandlerThread's Looper and use it for our Handler 
        serviceHandler = new SenderHandler(this, workerLooper);
        messageStore = new EucMessageStore(this);
        //初始化远程发送接口
        remoteCallback = MmsApp.getXmppScript();
    }
    
    @Override
    public void onDestroy() {
        workerLooper.quit();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// A null intent or a missing "type" extra stops the service for this start id without
    	// queueing any work.
    	int what = intent != null ? intent.getIntExtra("type", -1) : -1;
    	if(what == -1){
    		this.stopSelf(startId);
    	}else{
    		Message msg = serviceHandler.obtainMessage();
        	msg.what = what;
        	// The start id travels with the message so the handler can identify the request that
        	// queued it.
        	msg.arg1 = startId;
            msg.setData(intent.getExtras());
            serviceHandler.sendMessage(msg);
    	}
        
        // restart the service if it gets killed
        return Service.START_STICKY;
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
	
}
