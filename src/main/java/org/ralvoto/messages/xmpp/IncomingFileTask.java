/*
 * Receives one file that a remote peer offers through a Smack FileTransferRequest. run checks
 * three things in order: that a save path resolves, that the offered size is allowed and that the
 * target stays inside the save folder. It rejects the offer when any check fails. Otherwise it
 * accepts, records a file message, registers the task with the service and a progress listener,
 * and waits for the watcher thread. It then maps the final transfer status to a result. cancel is
 * synchronized and also cancels the Smack transfer once one exists.
 */
package org.ralvoto.messages.xmpp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.FileDeleter;
import org.ralvoto.messages.util.MessageUtils;
import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;

/**
 * Task to receive file 
 */
public final class IncomingFileTask extends FileTransferTask {
   final RalvotoXMPPService service;
   FileTransferRequest request;
   /**
    * Stays null until run accepts the request, which is why cancel tests it before calling it.
    */
   IncomingFileTransfer transfer;
   
   IncomingFileTask(RalvotoXMPPService service, Context context, FileTransferRequest request) {
      // The own account's JID fills the recipient slot, with no file path yet and dbId -1. run
      // sets the path and the message id only after it accepts the offer.
      super(context, service.xmppConnection != null ? service.xmppConnection.getUser() : null, null, -1, ChatType.CHAT);
      
      this.service = service;
      this.request = request;
      // The requestor becomes the sender, which is later stored with the inserted message row and
      // written to the logs.
      this.sender = request.getRequestor();
      this.transfer = null;
      this.sendStatus = false;
      // The offered size is the reference for the completeness check after the stream ends. A
      // transfer that is marked complete but wrote fewer bytes counts as refused.
      this.fileSize = request.getFileSize();
   }
   
   @Override
   public synchronized final void cancel() {
      super.cancel();
      if (transfer != null) {
         transfer.cancel();
      }
   }
   
   /**
    * Canonical paths resolve "..", "." and links before the comparison. Example: folder
    * "/data/recv" and name "../x" give "/data/x", which lacks the prefix "/data/recv/", so the
    * result is false. A null name counts as inside, and an IOException counts as outside.
    */
   private static boolean isInsideFolder(String folder, String name) {
      if (name == null) {
         return true;
      }
      try {
         File base = new File(folder);
         // With an empty folder the name is taken as is, and new File("") canonicalizes to the
         // working directory, so the check is made against that directory.
         File target = folder.isEmpty() ? new File(name) : new File(base, name);
         String basePath = base.getCanonicalPath();
         String targetPath = target.getCanonicalPath();
         // The trailing separator stops a sibling such as "/data/recvx/f" from matching
         // "/data/recv". It also means the folder itself, for example a name of ".", is not
         // inside.
         String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
         return targetPath.startsWith(prefix);
      }
      catch (IOException e) {
         return false;
      }
   }
   
   @Override
   public final void run() {
      // The request description is preferred over the plain file name as the input to
      // parseFileName.
      String to = request.getDescription();
      if (to == null) {
         to = request.getFileName();
      }
      
      if (DebugLog.enabled) DebugLog.log("XMPPService", to + " : " + request.getStreamID() + " : " + fileSize);
      
      String fileName = parseFileName(to, this);
   
      String file = RalvotoXMPPService.resolveSavePath(fileName, super.isEncrypted());
      
      // Without a save path the service handler gets message 3 and the offer is rejected. A
      // failing reject is only logged, because the task ends either way.
      if (file == null) {
         if (DebugLog.enabled) DebugLog.log("XMPPService", "get path for " + fileName + " failure. reject to receive file.");
         service.handler.sendEmptyMessage(3);
         
         try {
            request.reject();
         }
         catch (Exception e) {
            if (DebugLog.enabled) DebugLog.log("XMPPService", "Exception " + e);
         }
         
         return;
      }
      
      // The size limit is decided by the service before anything is accepted or created on disk.
      if (!service.isFileSizeAllowed(fileSize)) {
         try {
            request.reject();
         }
         catch (Exception e) {
            if (DebugLog.enabled) DebugLog.log("XMPPService", "Exception " + e);
         }
         
         return;
      }
      
      FileDeleter.setPermissions(file, 0771);
      // The receive file is created only when the name cannot escape the save folder; a null
      // result from either step leads to rejection below.
      File receiveFile = isInsideFolder(file, fileName) ? RalvotoXMPPService.createReceiveFile(file, fileName) : null;
      
      if (receiveFile == null) {
         // let us reject this offer
         try {
            request.reject();
         }
         catch (Exception e) {
            if (DebugLog.enabled) DebugLog.log("XMPPService", "Exception " + e);
         }
      }
      else if (!applyPendingState()){ // recv file
         // Accepting before the pending-state recheck below means a cancel that arrives in between
         // still leaves an accepted transfer object that cancel can reach.
         transfer = request.accept();
         
         Context context = service.getApplicationContext();
         this.file = receiveFile.getAbsolutePath();
         
         if (DebugLog.enabled) DebugLog.log("XMPPService", super.to + " received file " + this.file + " from " + sender);
         
         // we need to insert message into message db and set dbId
         dbId = MessageUtils.insertFileMessage(context, sender, "", "", this.file, request.getFileSize(), encryptionType, privacyType, rosterId);

         if (DebugLog.enabled) DebugLog.log("XMPPService", super.to + " received file " + this.file + " from " + " dbid=" + dbId);

         try {
            // A second pending-state check follows the database insert. dbId -1 skips the receive
            // entirely. dbId -2 still receives the file, but without service registration, the
            // received broadcast or the progress listener.
            if (this.file != null && !applyPendingState() && dbId != -1) {
               if (dbId != -2) {
                  service.registerTransfer(dbId, this);
                  
                  broadcastReceived();
               
                  FileTransferProgressListener.register(transfer, new IncomingProgressListener(this, fileName));
               }

               // The Smack transfer writes the incoming stream into the file that was checked and
               // created above.
               transfer.recieveFile(receiveFile);
               
               MessageUtils.setFilePermission(this.file);
               
               if (DebugLog.enabled) DebugLog.log("XMPPService", "ready to receive file......" + fileName);

               // Joining the watcher thread blocks this task until the transfer finishes. If watch
               // returns null, the status is read at once.
               Thread thread = FileTransferProgressListener.watch(transfer);
               if (thread != null) {
                  try {
                     thread.join(); // wait until thread finish
                  }
                  catch (Exception e) {}
               }
               
               progress = transfer.getAmountWritten();
               
               if (transfer.getStatus() == FileTransfer.Status.complete) {
                  // Complete with fewer bytes than offered is reported as refused. For example,
                  // 4000 of 5000 bytes gives FT_REFUSED, while 5000 or more gives FT_OK.
                  if (progress < fileSize) {
                     if (DebugLog.enabled) DebugLog.log("XMPPService", "received file " + fileName + " is refused ");
                     notifyResult(FileTransferStatus.FT_REFUSED);
                  }
                  else {
                     // Progress is set to the offered size so that a final count above the offer
                     // is not shown.
                     progress = fileSize;
                     if (DebugLog.enabled) DebugLog.log("XMPPService", "received file " + fileName + " complete ");
                     // The standard media scanner intent asks Android to index the new file.
                     Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(receiveFile));
                     service.sendBroadcast(intent);
                     notifyResult(FileTransferStatus.FT_OK);
                  }
               }
               else {
                  DebugLog.error("XMPPService", "received file " + fileName + " not complete: " + transfer.getStatus() + " -- " + transfer.getError() + " -- " + transfer.getException());
                  // Cancelled and refused keep their own results; any other status, such as error
                  // or negotiation failure, becomes FT_ERROR.
                  if (transfer.getStatus().equals(FileTransfer.Status.cancelled)) {
                     notifyResult(FileTransferStatus.FT_CANCEL);
                  }
                  else if (transfer.getStatus().equals(FileTransfer.Status.refused)) {
                     notifyResult(FileTransferStatus.FT_REFUSED);
                  }
                  else {
                     notifyResult(FileTransferStatus.FT_ERROR);
                  }
               }
            }
         }
         catch (Exception e) {
            // Any exception after acceptance, including one from the receive call, is reported as
            // FT_ERROR.
            DebugLog.error("XMPPService", "receive file " + fileName + " error " + e);
            notifyResult(FileTransferStatus.FT_ERROR);
         }
      }
   }
}
