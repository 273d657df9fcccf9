/*
 * Reports an upload's progress to its DavUploadTask. Each update stores the byte count on the task
 * and broadcasts it with the remote path. It returns false once the task has a pending state to
 * apply, so the caller can stop sending.
 */
package org.ralvoto.messages.xmpp;

import org.ralvoto.messages.util.DebugLog;

final class UploadProgressListener extends ThrottledProgressListener {

    final DavUploadTask owner;
    final String fileName;
    final String remotePath;

    UploadProgressListener(DavUploadTask owner, String fn, String rp) {
        this.owner = owner;
        fileName = fn;
        remotePath = rp;
    }

    @Override
    public boolean updateProgress(long completed) {
        owner.progress = completed;
        if (DebugLog.DEBUG)
            DebugLog.debug("XMPPService", "send offline file " + fileName + " progress === "
                    + completed + " : " + owner.fileSize);
        owner.broadcastProgress(remotePath);
        return !owner.applyPendingState();
    }

}
