package org.ralvoto.messages.xmpp;

import java.util.Map;
import java.util.WeakHashMap;

import org.jivesoftware.smackx.filetransfer.FileTransfer;

/**
 * Told how many bytes of a file transfer have gone through. Smack's transfers report no progress
 * themselves, so a watcher thread polls each registered transfer until it is done; returning
 * false from updateProgress cancels the transfer.
 */
public abstract class FileTransferProgressListener {

    private static final long POLL_MILLIS = 200L;

    private static final Map listeners = new WeakHashMap();

    public abstract boolean updateProgress(long progress);

    static void register(FileTransfer transfer, FileTransferProgressListener listener) {
        synchronized (listeners) {
            listeners.put(transfer, listener);
        }
    }

    /**
     * Starts a thread that reports the progress of the transfer to its listener and ends when the
     * transfer is done, so joining it waits for the transfer.
     */
    static Thread watch(final FileTransfer transfer) {
        final FileTransferProgressListener listener;
        synchronized (listeners) {
            listener = (FileTransferProgressListener) listeners.get(transfer);
        }
        Thread thread = new Thread(new Runnable() {
            public void run() {
                long reported = -1;
                while (!transfer.isDone()) {
                    long amount = transfer.getAmountWritten();
                    if (listener != null && amount != reported) {
                        reported = amount;
                        if (!listener.updateProgress(amount)) {
                            transfer.cancel();
                            break;
                        }
                    }
                    try {
                        Thread.sleep(POLL_MILLIS);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                if (listener != null && transfer.getAmountWritten() != reported) {
                    listener.updateProgress(transfer.getAmountWritten());
                }
                synchronized (listeners) {
                    listeners.remove(transfer);
                }
            }
        }, "FileTransferProgress");
        thread.start();
        return thread;
    }
}
