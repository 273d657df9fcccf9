package org.ralvoto.messages;

/**
 * Private-message counterpart of EucDisplayTask: a message this account sent is marked sent (3)
 * once the server reports it, otherwise it goes back to 0, and takes the eid.
 */
final class NoncommittalTask implements Runnable {
    final EUCReceiver receiver;
    final int dbId;
    final boolean isSendOut;
    final String eid;

    NoncommittalTask(EUCReceiver receiver, int dbId, boolean isSendOut, String eid) {
        this.receiver = receiver;
        this.dbId = dbId;
        this.isSendOut = isSendOut;
        this.eid = eid;
    }

    @Override
    public final void run() {
        receiver.messageStore.setThreadMessageTypeAndEid(dbId, isSendOut ? 3 : 0, eid);
    }
}
