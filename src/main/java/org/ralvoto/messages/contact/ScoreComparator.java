/*
 * Orders GiftInfo objects by score, price times count, highest first: for scores 10 and 12,
 * compare returns 2, so the gift scoring 12 comes first.
 */
package org.ralvoto.messages.contact;

import java.util.Comparator;

import org.ralvoto.messages.xmpp.GiftInfo;

final class ScoreComparator implements Comparator {
    ScoreComparator() {
    }

    @Override
    public final int compare(Object first, Object second) {
        GiftInfo firstGift = (GiftInfo) first;
        GiftInfo secondGift = (GiftInfo) second;
        int firstScore = firstGift.getPrice() * firstGift.getCount();
        int secondScore = secondGift.getPrice() * secondGift.getCount();
        return secondScore - firstScore;
    }
}
