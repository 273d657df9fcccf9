/*
 * Holds one participant's profile, keyed by mucJid and occupantId, or only by a precomputed hash
 * key. The two-argument constructor derives md5OccupantId from mucJid and occupantId through
 * XmppUtils.getCachedHash. The fields are package-visible, so code in this package may write them
 * directly and skip the setters. Several setters ignore null or empty input, which keeps the
 * defaults. Gender round-trips through one-letter codes: setGenderFromCode reads a code through
 * genderByCode, and getPaddedGenderCode writes one.
 */
package org.ralvoto.messages.xmpp;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;

public final class RalvotoUserProfile {
	
    /**
     * Stays 0 until setDbId is called.
     */
    private long dbId;
	
	/**
	 * Null for profiles built by the one-argument constructor.
	 */
	private final String mucJid;
	private String occupantId;
	
	String md5OccupantId;
	String nickname;
	/**
	 * Defaults apply until a setter replaces them; setMood(null) and setGender(null) leave them
	 * unchanged.
	 */
	int age = 20;
	String mood = "";
	Gender gender = Gender.Agender;
	String avatar;
	String points;
	int subscribeComment;
	int commentCount;
	int friendCount;
	boolean notificationsEnabled = true;
	
    /**
     * Maps the lowercase letters of the Gender codes back to constants; the raw HashMap means
     * lookups must cast.
     */
    static HashMap genderByCode;
	
	static{
		genderByCode = new HashMap();
		genderByCode.put("m", Gender.Male);
		genderByCode.put("f", Gender.Female);
		genderByCode.put("a", Gender.Agender);
		genderByCode.put("b", Gender.Bigender);
		genderByCode.put("p", Gender.Pangender);
	}
	
	public RalvotoUserProfile(final String mucJid, final String occupantId)
	{
		this.mucJid = mucJid;
		this.occupantId = occupantId;
		// Computed once here; a later setOccupantId does not recompute it.
		this.md5OccupantId = XmppUtils.getCachedHash(this.mucJid, this.occupantId);
	}
	
	/**
	 * Builds a profile known only by its hash key, so getMucJid and getOccupantId return null.
	 */
	public RalvotoUserProfile(final String md5OccupantId)
	{
		this.mucJid = null;
		this.occupantId = null;
		this.md5OccupantId = md5OccupantId;
	}
	
	@Override
	public String toString()
	{
        return "RalvotoUserProfile [mDBId=" + dbId + ", mMUCJid=" + mucJid + ", mOccupantId="
                + occupantId + ", md5OccupantId=" + md5OccupantId + ", mAge=" + age
                + ", mNickname=" + nickname + ", mMood=" + mood + ", mGender=" + gender
                + ", mAvatar=" + avatar + ", mPoints=" + points + ", bSubscribeComment="
                + subscribeComment + "]";  
	}
	
	public void setGenderFromCode( String code )
	{
		// Only the first character counts, lowercased with Locale.US: "Female" gives "f" and
		// Gender.Female, while "x" finds nothing and leaves gender unchanged, as does null or
		// empty input.
		if( !TextUtils.isEmpty(code) )
		{
			String genderCode = code.substring(0, 1);
			Gender gender = (Gender)RalvotoUserProfile.genderByCode.get( genderCode.toLowerCase(Locale.US) );
			if( gender != null)
			{
				this.gender = gender;
			}
		}
	}
	
	/**
	 * Gender code followed by a fixed run of zeros, e.g. Female gives "f000…".
	 */
	public String getPaddedGenderCode()
	{
		return gender.getCode() + "0000000000000000000000000000000";
	}

	public String getNickname()
	{
		return nickname;
	}

	public void setNickname(String nickname)
	{
		this.nickname = nickname;
	}

	public void setAge(int age)
	{
		this.age = age;
	}

	public int getAge()
	{
		return age;
	}

	public Gender getGender()
	{
		return gender;
	}

	public void setGender(Gender gender)
	{
		if(gender != null){
			this.gender = gender;
		}
	}

	public String getAvatar()
	{
		return avatar;
	}

	public void setAvatar(String avatar)
	{
		// Null or empty avatars are ignored, so an avatar once set cannot be cleared through this
		// setter.
		if(!TextUtils.isEmpty(avatar)){
			this.avatar = avatar;
		}
	}

	public void setMood(String mood)
	{
		if(mood != null){
			this.mood = mood;
		}
	}

	public String getMood()
	{
		return mood;
	}

	public String getMd5OccupantId()
	{
		return md5OccupantId;
	}

	public void setDbId(long dbId)
	{
		this.dbId = dbId;
	}

	public long getDbId()
	{
		return dbId;
	}

	public String getMucJid()
	{
		return mucJid;
	}

	public void setOccupantId(String occupantId)
	{
		this.occupantId = occupantId;
	}

	public String getOccupantId()
	{
		return occupantId;
	}

	/**
	 * Compares only age, avatar, gender, mucJid, mood, nickname and subscribeComment. Profiles
	 * that differ in dbId, occupantId, md5OccupantId, points, counts or the notification flag
	 * still count as equal.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;

		final RalvotoUserProfile other = (RalvotoUserProfile) obj;
		if (age != other.age)
			return false;
		if (avatar == null) {
			if (other.avatar != null)
				return false;
		} else if (!avatar.equals(other.avatar))
			return false;
		if (gender != other.gender)
			return false;
		if (mucJid == null) {
			if (other.mucJid != null)
				return false;
		} else if (!mucJid.equals(other.mucJid))
			return false;
		if (mood == null) {
			if (other.mood != null)
				return false;
		} else if (!mood.equals(other.mood))
			return false;
		if (nickname == null) {
			if (other.nickname != null)
				return false;
		} else if (!nickname.equals(other.nickname))
			return false;
		if (subscribeComment != other.subscribeComment)
			return false;
		return true;
	}

	/**
	 * Package-private, so only code in this package sets points.
	 */
	final void setPoints(String points) {
		this.points = points;
	}

	public int getSubscribeComment()
	{
		return subscribeComment;
	}

	public void setSubscribeComment(int subscribeComment)
	{
		this.subscribeComment = subscribeComment;
	}

	public void setCommentCount(int commentCount)
	{
		this.commentCount = commentCount;
	}

	public int getCommentCount()
	{
		return commentCount;
	}

	public int getFriendCount()
	{
		return friendCount;
	}

	public void setFriendCount(int friendCount)
	{
		this.friendCount = friendCount;
	}

	public boolean isNotificationsEnabled()
	{
		return notificationsEnabled;
	}

	public void setNotificationsEnabled(boolean notificationsEnabled)
	{
		this.notificationsEnabled = notificationsEnabled;
	}
}
