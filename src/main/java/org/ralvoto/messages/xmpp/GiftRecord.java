package org.ralvoto.messages.xmpp;

import java.io.Serializable;
import java.util.Map;

/**
 * One gift given or received: which gift, how many, by whom and when.
 */
public final class GiftRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String giftId;
    private final String ownerId;
    private final int quantity;
    private final int count;
    private final String createTime;

    GiftRecord(Map fields) {
        this.giftId = (String) fields.get("gift_id");
        this.ownerId = (String) fields.get("owner_id");
        this.quantity = GiftInfo.toInt(fields.get("quantity"));
        this.count = GiftInfo.toInt(fields.get("count"));
        this.createTime = (String) fields.get("create_time");
    }

    public String getGiftId() {
        return giftId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getCount() {
        return count;
    }

    public String getCreateTime() {
        return createTime;
    }
}
