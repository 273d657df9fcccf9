/*
 * Progress callback for an incoming transfer. Every call stores the byte count on the task, but a
 * broadcast goes out only when the inherited throttle allows. It always returns true, whereas the
 * outgoing listener returns false once a pending state applies.
 */
package org.ralvoto.messages.xmpp;

import org.ralvoto.messages.util.DebugLog;

final class IncomingProgressListener extends ThrottledProgressListener {
   final IncomingFileTask task;
   final String fileName;

   IncomingProgressListener(IncomingFileTask task, String fileName) {
      super();
      this.task = task;
      this.fileName = fileName;
   }
   
   @Override
   public boolean updateProgress(long progress) {
      task.progress = progress;

      if (shouldReportProgress()) {
         if (DebugLog.enabled) DebugLog.log("XMPPService", "received file " + fileName + "'s progress: " + progress + "/" + task.fileSize + "; dbID " + task.dbId);
         
         task.broadcastProgress(null);
      }
      
      return true;
   }
}
