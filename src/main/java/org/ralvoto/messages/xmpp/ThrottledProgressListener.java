/*
 * Adds a time gate to FileTransferProgressListener. shouldReportProgress returns true at most once
 * per half second, measured from construction or from its last true result. The default
 * updateProgress accepts every value; subclasses override it and can consult the gate.
 */
package org.ralvoto.messages.xmpp;

import org.jivesoftware.smackx.filetransfer.FileTransfer;

public class ThrottledProgressListener extends FileTransferProgressListener
{
    protected long lastUpdateNanos;

    public ThrottledProgressListener()
    {
        this.lastUpdateNanos = System.nanoTime();
    }

    //may be overriden
    @Override
    public boolean updateProgress(long progress)
    {
        return true;
    }

    public final boolean shouldReportProgress()
    {
    	// 0.5s interval
        final long MK_INTERVAL_NANOS = 500000000;

        long current = System.nanoTime();
        // Integer division makes this "at least 0.5s elapsed": 0.7s gives 1 and reports, 0.3s
        // gives 0 and does not.
        if ((current - lastUpdateNanos) / MK_INTERVAL_NANOS >= 1)
        {
            lastUpdateNanos = current;
            return true;
        }
        else
        {
            return false;
        }
    }
}
