/*
 * Progress callback for an outgoing transfer. Every call stores the byte count on the task and
 * broadcasts only when the inherited throttle allows. It returns false once the task's pending
 * state applies, which is how a cancel reaches the transfer.
 */
package org.ralvoto.messages.xmpp;

import org.ralvoto.messages.util.DebugLog;

final class OutgoingProgressListener extends ThrottledProgressListener {
   final OutgoingFileTask task;
   final String fileName;
   
   OutgoingProgressListener(OutgoingFileTask task, String fileName) {
      super();
      this.task = task;
      this.fileName = fileName;
   }
   
   @Override
   public boolean updateProgress(long progress) {
      task.progress = progress;
      
      if (shouldReportProgress()) {
         if (DebugLog.enabled) DebugLog.log("XMPPService", "send file " + fileName + "'s progress: " + progress + "/" + task.fileSize);
         
         task.broadcastProgress(null);
      }
      
      return (!task.applyPendingState());
   }
}
