/*
 * Holds one contact or conversation list entry: id, name, avatar URL, type, count, flags, time,
 * summary and pinned state, all read and written through plain accessors with no checks or derived
 * values.
 */
package org.ralvoto.messages.acc.model;

public final class ContactEntry {
	
	private long id;
	private String name;
	private String avatarUrl;
	private int type;
	private int count;
	private int flags;
	private long time;
	private String summary;
	private boolean pinned;
	public final long getId() {
		return id;
	}
	public final void setId(long id) {
		this.id = id;
	}
	public final String getName() {
		return name;
	}
	public final void setName(String name) {
		this.name = name;
	}
	public final String getAvatarUrl() {
		return avatarUrl;
	}
	public final void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}
	public final int getType() {
		return type;
	}
	public final void setType(int type) {
		this.type = type;
	}
	public final int getCount() {
		return count;
	}
	public final void setCount(int count) {
		this.count = count;
	}
	/**
	 * flags is private and has no setter, so this returns 0.
	 */
	public final int getFlags() {
		return flags;
	}
	public final long getTime() {
		return time;
	}
	public final void setTime(long time) {
		this.time = time;
	}
	public final String getSummary() {
		return summary;
	}
	public final void setSummary(String summary) {
		this.summary = summary;
	}
	public final boolean isPinned() {
		return pinned;
	}
	public final void setPinned(boolean pinned) {
		this.pinned = pinned;
	}
	
	
}
