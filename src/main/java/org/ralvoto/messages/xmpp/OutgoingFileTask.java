/*
 * Sends one local file to a peer with Smack's FileTransferManager. run reports FT_RUNNING, checks
 * that the service is ready, and creates the outgoing transfer. It registers a progress listener,
 * sends the file under either the remote name or the local file name, and waits for the watcher
 * thread. The final Smack status is then mapped to a result. The pending state is checked twice:
 * before any work starts and again just before sending. cancel is synchronized and also cancels
 * the Smack transfer once it exists.
 */
package org.ralvoto.messages.xmpp;

import android.content.Context;

import java.io.File;

import org.ralvoto.messages.util.DebugLog;
import org.jivesoftware.smackx.filetransfer.FileTransfer.Status;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;

public final class OutgoingFileTask extends FileTransferTask {
   OutgoingFileTransfer transfer;
   final RalvotoXMPPService service;
   String remoteName;
   
   OutgoingFileTask(RalvotoXMPPService service, Context context, String to, String fileName, int dbId, String remoteName) {
      // The local path is passed as the file, together with the caller's message id; the sender is
      // the connection's own user, or null without a connection.
      super(context, to, fileName, dbId, ChatType.CHAT);
      
      transfer = null;
      this.service = service;
      this.sender = (service.xmppConnection != null ? service.xmppConnection.getUser() : null);
      this.remoteName = remoteName;
   }
   
   @Override
   public synchronized final void cancel() {
      super.cancel();
      if (transfer != null) {
         transfer.cancel();
      }
   }
   
   @Override
   public final void run() {
      // A task already cancelled or otherwise pending returns here without reporting any result.
      if (applyPendingState()) {
         return;
      }

      notifyResult(FileTransferStatus.FT_RUNNING);
 
      // FT_RUNNING is reported before the readiness check, so an unready service turns a running
      // task straight into FT_ERROR.
      if (!service.isReady()) {
         notifyResult(FileTransferStatus.FT_ERROR); // failed to send file
         return;
      }

      if (DebugLog.enabled) DebugLog.log("XMPPService", "send file " + file + " to " + to);
         
      try {
         FileTransferManager transferManager = new FileTransferManager(service.xmppConnection);
         transfer = transferManager.createOutgoingFileTransfer(to);
      
         File xferFile = new File(file);
         // File.length gives 0 for a missing file, so progress is then measured against zero.
         fileSize = xferFile.length();
         
         String fileName = null;
         // A remote name, when given, replaces the local file name offered to the peer.
         if (remoteName != null) {
            fileName = remoteName;
         }
         else {
            fileName = xferFile.getName();
         }
         
         // The listener is registered before sendFile so that it can report from the first byte.
         FileTransferProgressListener.register(transfer, new OutgoingProgressListener(this, fileName));

         // If a pending state applies here, nothing is sent and no result is reported.
         if (!applyPendingState()) {
            transfer.sendFile(xferFile, fileName);
            
            // Joining the watcher thread blocks until the transfer ends; if watch returns null,
            // the status is read at once.
            Thread thread = FileTransferProgressListener.watch(transfer);
            if (thread != null) {
               thread.join(); // wait until it finishes
            }
            
            Status status = transfer.getStatus();
            // FT_ERROR stays the default, so any status other than complete, cancelled or refused
            // is reported as an error.
            FileTransferStatus ftStatus = FileTransferStatus.FT_ERROR;
            
            if (status.equals(Status.complete)) {
               if (DebugLog.enabled) DebugLog.log("XMPPService", "send file " + fileName + " complete");
               notifyResult(FileTransferStatus.FT_OK);
            }
            else {
               if (status.equals(Status.cancelled)) {
                  DebugLog.error("XMPPService", "send file " + fileName + " failure " + transfer.getError() + "; " + transfer.getStatus()); 
                  ftStatus = FileTransferStatus.FT_CANCEL;
               }
               else if (status.equals(Status.refused)) {
                  DebugLog.error("XMPPService", "send file " + fileName + " failure " + transfer.getError() + "; " + transfer.getStatus());
                  ftStatus = FileTransferStatus.FT_REFUSED;
               }
               else if (status.equals(Status.error)) {
                  DebugLog.error("XMPPService", "send file " + fileName + " failure " + transfer.getError() + "; " + transfer.getStatus());
                  ftStatus = FileTransferStatus.FT_ERROR;
               }

               notifyResult(ftStatus);
            }
         }
      }
      catch (Exception e) {
         // Every exception in this block is reported as FT_ERROR, including one raised while
         // joining the watcher thread.
         DebugLog.error("XMPPService", "send file " + file + " exception: " + e);
         notifyResult(FileTransferStatus.FT_ERROR);
      }
   }
}
