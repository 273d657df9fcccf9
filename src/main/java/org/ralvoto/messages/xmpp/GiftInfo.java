package org.ralvoto.messages.xmpp;

import java.io.Serializable;
import java.util.Map;

/**
 * One virtual gift of the shop: id, name, emoji icon, price and how many are held and sold.
 */
public final class GiftInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String giftId;
    private final String name;
    private final String icon;
    private final String emoji;
    private final int price;
    private final int count;
    private final int soldCount;

    GiftInfo(Map fields) {
        this.giftId = (String) fields.get("gift_id");
        this.name = (String) fields.get("name");
        this.icon = (String) fields.get("icon");
        this.emoji = (String) fields.get("emoji");
        this.price = toInt(fields.get("price"));
        this.count = toInt(fields.get("count"));
        this.soldCount = toInt(fields.get("sold"));
    }

    static int toInt(Object value) {
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getGiftId() {
        return giftId;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getEmoji() {
        return emoji;
    }

    public int getPrice() {
        return price;
    }

    public int getCount() {
        return count;
    }

    public int getSoldCount() {
        return soldCount;
    }
}
