/*
 * Describes a multi-user chat room: its id, jid, name, texts, flags, counts and join credentials.
 * It is built from a room id with name, description and subject, from a Parcel, or from a service
 * discovery reply whose features and room-info form supply the flags and fields. The display name
 * and max users can also be derived from the jid through XmppUtils.parseMucId, whose result is
 * cached in cachedInfo and shared by both getters. maxUsers is not written to the Parcel, so a
 * copy read back derives it again.
 */
package org.ralvoto.messages.xmpp;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smackx.disco.packet.DiscoverInfo;
import org.jivesoftware.smackx.disco.packet.DiscoverInfo.Identity;
import org.jivesoftware.smackx.xdata.Form;
import org.jivesoftware.smackx.xdata.FormField;

public class RalvotoMUCRoomInfo implements Parcelable {
	private String id;
	private String jid;
	private String name;
	private String description;
	private String subject;
	private String password;
	private String nickname;
	private int occupantsCount;
	private boolean membersOnly;
	private boolean moderated;
	private boolean passwordProtected;
	private boolean persistent;
	private boolean semianonymous;

	public static final Parcelable.Creator CREATOR = new RalvotoMUCRoomInfoCreator();

	/**
	 * -1 means not known yet, and getMaxUsers then derives the value from the jid and stores it.
	 * The discovery constructor stores 0 or the parsed number when a form is present.
	 */
	private int maxUsers;
	/**
	 * Result of XmppUtils.parseMucId for the jid, filled on first need: index 0 is used as the
	 * display name and index 3 as the max users text.
	 */
	private String[] cachedInfo;
	
	public RalvotoMUCRoomInfo(String roomid, String roomname, String desc, String subject) {
		this.description = "";
		this.subject = "";

		this.occupantsCount = 0;
		this.semianonymous = true;
		this.maxUsers = -1;

		this.cachedInfo = null;

		this.id = roomid;
		// The jid is derived from the room id, so rooms built here always get a jid matching their
		// id.
		this.jid = XmppUtils.toChatroomJid(this.id);
		this.name = roomname;
		// The arguments replace the empty defaults set above, and they do so even when an argument
		// is null.
		this.description = desc;
		this.subject = subject;
	}

	public RalvotoMUCRoomInfo(Parcel in) {
		this.description = "";
		this.subject = "";

		this.occupantsCount = 0;
		this.semianonymous = true;
		this.maxUsers = -1;

		this.cachedInfo = null;

		// Fields are read in exactly the order writeToParcel writes them, so jid comes before id
		// here.
		this.jid = in.readString();
		this.id = in.readString();
		this.name = in.readString();
		this.description = in.readString();
		this.subject = in.readString();
		this.password = in.readString();
		this.occupantsCount = in.readInt();
		// The five flags travel as one boolean array in the order membersOnly, moderated,
		// semianonymous, passwordProtected, persistent, and the indexes must match writeToParcel.
		boolean[] arr = new boolean[5];
		in.readBooleanArray(arr);
		this.membersOnly = arr[0];
		this.moderated = arr[1];
		this.semianonymous = arr[2];
		this.passwordProtected = arr[3];
		this.persistent = arr[4];
		this.nickname = in.readString();
	}

	RalvotoMUCRoomInfo(DiscoverInfo localDiscoverInfo) {
		this.description = "";
		this.subject = "";

		this.occupantsCount = 0;
		this.semianonymous = true;
		this.maxUsers = -1;

		this.cachedInfo = null;

		this.jid = localDiscoverInfo.getFrom();
		// The id is taken from the reply's jid by XmppUtils.getUsername.
		this.id = XmppUtils.getUsername(this.jid);
		List<Identity> ids = localDiscoverInfo.getIdentities();
		if (ids != null) {
			Iterator<Identity> localIterator = ids.iterator();
			// Every identity is scanned, and each one in the conference category overwrites name,
			// so the last such identity wins; with none, name stays unset.
			while (localIterator.hasNext()) {
				Identity localObject = (Identity) localIterator.next();
				if ("conference".equals(localObject.getCategory()))
					this.name = localObject.getName();
			}
		}
		this.membersOnly = localDiscoverInfo.containsFeature("muc_membersonly");
		this.moderated = localDiscoverInfo.containsFeature("muc_moderated");
		// semianonymous is overwritten from the features here, so its true default holds only for
		// rooms built the other two ways.
		this.semianonymous = localDiscoverInfo.containsFeature("muc_semianonymous");
		this.passwordProtected = localDiscoverInfo.containsFeature("muc_passwordprotected");
		this.persistent = localDiscoverInfo.containsFeature("muc_persistent");
		Form localForm = Form.getFormFrom(localDiscoverInfo);
		// Without a data form, the text fields keep their empty defaults, occupantsCount stays 0
		// and maxUsers stays -1, so getMaxUsers later falls back to the jid.
		if (localForm != null) {
			FormField localFormField1 = localForm.getField("muc#roominfo_description");
			// Only the first value of a form field is used, and a missing field or one with no
			// values gives an empty string.
			if ((localFormField1 == null) || (localFormField1.getValues().isEmpty()))
				this.description = "";
			else
				this.description = ((String) localFormField1.getValues().get(0));
			FormField localFormField2 = localForm.getField("muc#roominfo_occupants");
			// A missing occupants field, or one with a non-numeric or empty value, gives 0.
			if ((localFormField2 == null) || (localFormField2.getValues().isEmpty()))
				this.occupantsCount = 0;
			else
				this.occupantsCount = parseIntOrZero((String) localFormField2
						.getValues().get(0));
			FormField localFormField3 = localForm.getField("muc#roomconfig_maxusers");
			// A missing max users field stores 0 rather than -1, so getMaxUsers never consults the
			// jid for this room.
			if ((localFormField3 == null) || (localFormField3.getValues().isEmpty()))
				this.maxUsers = 0;
			else
				this.maxUsers = parseIntOrZero((String) localFormField3
						.getValues().get(0));
			FormField localFormField4 = localForm.getField("muc#roominfo_subject");
			if ((localFormField4 == null) || (localFormField4.getValues().isEmpty()))
				this.subject = "";
			else
				this.subject = ((String) localFormField4.getValues().get(0));
		}
	}

	public final String getDisplayName() {
		// The jid is parsed once and cached. If the parse returns null, the next call tries again,
		// and "na" is returned in the meantime.
		if (this.cachedInfo == null)
			this.cachedInfo = XmppUtils.parseMucId(this.jid);
		if (this.cachedInfo != null)
			return this.cachedInfo[0];
		return "na";
	}

	@Override
	public String toString() {
		// getMaxUsers may parse the jid and fill the cache, so printing can change cached state.
		return "RalvotoMUCRoomInfo [jid=" + this.jid + ", name=" + this.name
				+ ", id=" + this.id + ", description=" + this.description
				+ ", subject=" + this.subject
				+ ", occupantsCount=" + this.occupantsCount
				+ ", membersOnly=" + this.membersOnly
				+ ", moderated=" + this.moderated
				+ ", passwordProtected=" + this.passwordProtected
				+ ", persistent=" + this.persistent
				+ ", semianonymous=" + this.semianonymous
				+ ", maxUsers=" + getMaxUsers()
				+ ", password=" + this.password + "]";
	}

	public final String getName() {
		return this.name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getJid() {
		return this.jid;
	}

	public final String getDescription() {
		return this.description;
	}

	public final void setDescription(String description) {
		this.description = description;
	}

	public final String getSubject() {
		return this.subject;
	}

	public final void setSubject(String subject) {
		this.subject = subject;
	}

	public final int getOccupantsCount() {
		return this.occupantsCount;
	}

	public final boolean isPasswordProtected() {
		return this.passwordProtected;
	}

	public final void setPasswordProtected(boolean passwordProtected) {
		this.passwordProtected = passwordProtected;
	}

	public final void setPersistent(boolean persistent) {
		this.persistent = persistent;
	}

	final boolean isSemianonymous() {
		return this.semianonymous;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.jid);
		dest.writeString(this.id);
		dest.writeString(this.name);
		dest.writeString(this.description);
		dest.writeString(this.subject);
		dest.writeString(this.password);
		dest.writeInt(this.occupantsCount);
		// The flag order here fixes the array layout that the Parcel constructor reads; maxUsers
		// and cachedInfo are not written.
		boolean[] arr = { this.membersOnly, this.moderated, this.semianonymous,
				this.passwordProtected, this.persistent };
		dest.writeBooleanArray(arr);
		// nickname comes last, after the flag array, matching the last read in the Parcel
		// constructor.
		dest.writeString(this.nickname);
	}

	/** The nickname to create or join the room under. */
	public final String getNickname() {
		return this.nickname;
	}

	public final void setNickname(String nickname) {
		this.nickname = nickname;
	}
	
	public final int getMaxUsers() {
		// Example: a room read from a Parcel starts at -1, so the first call parses the jid,
		// stores the number at index 3 and returns it, and later calls return the stored value. A
		// null parse stores 0.
		if (this.maxUsers == -1) {
			if (this.cachedInfo == null)
				this.cachedInfo = XmppUtils.parseMucId(this.jid);
			if (this.cachedInfo != null)
				this.maxUsers = Integer.parseInt(this.cachedInfo[3]);
			else 
				this.maxUsers = 0;
		}
		return this.maxUsers;
	}

	public final void setPassword(String s) {
		this.password = s;
	}
	
	public final String getPassword() {
		return this.password;
	}
	
	public final String getId() {
		return this.id;
	}

	/**
	 * Turns a form value into an int, giving 0 for null or for text that is not a whole number.
	 */
	private static int parseIntOrZero(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
