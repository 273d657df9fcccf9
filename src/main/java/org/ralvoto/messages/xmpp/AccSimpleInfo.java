/*
 * Holds a summary of one channel built from string fields. The constructor converts the counts and
 * flags to ints and keeps the avatar id only when it is short; the getters expose the values and
 * toString lists them.
 */
package org.ralvoto.messages.xmpp;

public final class AccSimpleInfo {

    /**
     * Package-private constructor. occupantCount and mFlags must be decimal integer text, because
     * Integer.parseInt throws NumberFormatException on null or non-numeric input and then no
     * object is built.
     */
    AccSimpleInfo(String id, String displayName, String description,
            String occupantCount, String avatarEntryId, String creator,
            String mFlags) {
        mId = id;
        mDisplayName = displayName;
        // The description argument becomes the subject returned by getSubject.
        mSubject = description;
        mOccupantCount = Integer.parseInt(occupantCount);
        this.mFlags
                = Integer.parseInt(mFlags);
        // Example: "abc123" (6 chars) is kept, while a 10-char id leaves mAvatarEntryId null; a
        // null id also leaves it null.
        if (avatarEntryId != null && avatarEntryId.length() < 10)
            mAvatarEntryId = avatarEntryId;
        this.mCreator = creator;
    }

    @Override
    public String toString() {
        return "ACCSimpleInfo [mId=" + mId + ", mDisplayName=" + mDisplayName
                + ", mSubject=" + mSubject + ", mCreator=" + mCreator
                + ", mAvatarEntryId=" + mAvatarEntryId + ", mOccupantCount="
                + mOccupantCount + ", mFlags=" + mFlags + ", mUserCount="
                + mUserCount + "]";
    }

    public String getId() {
        return mId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getSubject() {
        return mSubject;
    }

    public String getAvatarEntryId() {
        return mAvatarEntryId;
    }

    public String getCreator() {
        return mCreator;
    }

    public int getOccupantCount() {
        return mOccupantCount;
    }

    public int getFlags() {
        return mFlags;
    }

    public int getUserCount() {
        return mUserCount;
    }

    String mId; // ACC ID
    String mDisplayName; // 名字
    String mSubject; // 频道描述
    String mAvatarEntryId; // 显示图片的id, 长度不小于10时不保存
    String mCreator;
    int mOccupantCount; // 总人数
    int mFlags;
    int mUserCount; // 在线人数
}
