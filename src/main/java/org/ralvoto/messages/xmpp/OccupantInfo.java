package org.ralvoto.messages.xmpp;

/**
 * Nickname and avatar key of a room occupant, as stored with the room.
 */
public final class OccupantInfo {

    private final String nickname;
    private final String avatarKey;

    public OccupantInfo(String nickname, String avatarKey) {
        this.nickname = nickname;
        this.avatarKey = avatarKey;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatarKey() {
        return avatarKey;
    }
}
