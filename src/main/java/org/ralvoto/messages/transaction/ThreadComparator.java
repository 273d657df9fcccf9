package org.ralvoto.messages.transaction;

import java.util.Comparator;

/**
 * Orders notification infos newest first.
 */
final class ThreadComparator implements Comparator {

    ThreadComparator(byte unused) {
    }

    public int compare(Object first, Object second) {
        long a = ((NotificationInfo) first).getTime();
        long b = ((NotificationInfo) second).getTime();
        return a > b ? -1 : a == b ? 0 : 1;
    }
}
