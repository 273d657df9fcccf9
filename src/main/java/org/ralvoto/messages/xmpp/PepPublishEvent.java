package org.ralvoto.messages.xmpp;

import java.util.Date;
import java.util.List;

import org.jivesoftware.smackx.pubsub.ItemPublishEvent;

/**
 * Published pubsub items together with the address they came from.
 */
final class PepPublishEvent extends ItemPublishEvent {

    private String from;

    PepPublishEvent(String node, List items, List subscriptions, Date published) {
        super(node, items, subscriptions, published);
    }

    void setFrom(String from) {
        this.from = from;
    }

    String getFrom() {
        return from;
    }

    /** The sender of an event made by PubSubItemsListener, or null for any other event. */
    static String fromOf(ItemPublishEvent event) {
        return event instanceof PepPublishEvent ? ((PepPublishEvent) event).getFrom() : null;
    }
}
