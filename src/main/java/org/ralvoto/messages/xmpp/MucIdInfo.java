/*
 * Splits a room id with XmppUtils.parseMucId and keeps the parts: segment 0 is the language, 1 the
 * category, 2 a VIP marker, 3 the maximum users, 4 the minimum age and 5 the md5. When parseMucId
 * returns null, only mucId is set.
 */
package org.ralvoto.messages.xmpp;

public final class MucIdInfo {

    public MucIdInfo(String roomId) {
        mucId = roomId;
        String[] segments = XmppUtils
                .parseMucId(mucId);
        if (segments == null)
            return;

        language = segments[0];
        category = segments[1];
        // Only the exact string "z" marks a VIP room.
        vip = (segments[2].equals("z") ? true
                : false);
        // A non-numeric maxUsers leaves both numbers at 0, because minAge is parsed after it
        // inside the same try.
        try {
            maxUsers = Integer.parseInt(segments[3]);
            minAge = Integer.parseInt(segments[4]);
        } catch (Exception e) {

        }
        md5 = segments[5];
    }

    public String getLanguage() {
        return language;
    }

    public String getCategory() {
        return category;
    }

    public int getMaxUsers() {
        return maxUsers;
    }

    public int getMinAge() {
        return minAge;
    }

    private String language;
    private String category;
    private boolean vip;
    private int maxUsers;
    private int minAge;
    private String md5;
    private final String mucId;

    @Override
    public String toString() {
        return "RalvotoMUCIdInfo [language=" + language + ", category="
                + category + ", isVIP=" + vip + ", maxUsers=" + maxUsers
                + ", minAge=" + minAge + ", md5=" + md5 + ", mucId=" + mucId
                + "]";
    }
}
