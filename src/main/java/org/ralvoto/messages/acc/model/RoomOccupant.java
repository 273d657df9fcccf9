/*
 * Describes one occupant of a room: profile fields, display state, and the rank, priority and flag
 * values kept with them. compareTo puts occupants with higher priority first and, on equal
 * priority, orders them by sortName in reverse string order. isStale reports whether dateStamp is
 * more than five minutes behind the current clock.
 */
package org.ralvoto.messages.acc.model;

import org.ralvoto.messages.util.DebugLog;

public final class RoomOccupant implements Comparable{
	
	private long id;
	private long roomId;
	private String occupantId;
	private String occupantName;
	private String icon;
	private boolean me;
	private int age;
	private String mood;
	private String characteristics;
	private String status;
	private int role;
	private String sortName;
	
	private boolean visible = false;
	
	private int rank;
	
	public final String getSortName() {
		return sortName;
	}
	public final void setSortName(String sortName) {
		this.sortName = sortName;
	}
	public final String getStatus() {
		return status;
	}
	public final void setStatus(String status) {
		this.status = status;
	}
	public final int getRole() {
		return role;
	}
	public final void setRole(int role) {
		this.role = role;
	}
	public final long getId() {
		return id;
	}
	public final void setId(long id) {
		this.id = id;
	}
	public final long getRoomId() {
		return roomId;
	}
	public final void setRoomId(long roomId) {
		this.roomId = roomId;
	}
	public final String getOccupantId() {
		return occupantId;
	}
	public final void setOccupantId(String occupantId) {
		this.occupantId = occupantId;
	}
	public final String getOccupantName() {
		return occupantName;
	}
	public final void setOccupantName(String occupantName) {
		this.occupantName = occupantName;
	}
	public final String getIcon() {
		return icon;
	}
	public final void setIcon(String icon) {
		this.icon = icon;
	}
	public final void setMe(boolean me) {
		this.me = me;
	}
	public final int getAge() {
		return age;
	}
	public final void setAge(int age) {
		this.age = age;
	}
	public final String getMood() {
		return mood;
	}
	public final void setMood(String mood) {
		this.mood = mood;
	}
	public final String getCharacteristics() {
		return characteristics;
	}
	public final void setCharacteristics(String characteristics) {
		this.characteristics = characteristics;
	}
	public final boolean isVisible() {
		return visible;
	}
	public final void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	public final String getUpdateTime() {
		return updateTime;
	}
	public final void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	public final long getDateStamp() {
		return dateStamp;
	}
	public final void setDateStamp(long dateStamp) {
		this.dateStamp = dateStamp;
	}
	/**
	 * priority defaults to 0, so occupants never given one sort after any with a positive
	 * priority.
	 */
	private int priority = 0;
	public final int getPriority() {
		return priority;
	}
	public final void setPriority(int priority) {
		this.priority = priority;
	}
	private long dateStamp;
	/**
	 * flag starts at 2 rather than 0.
	 */
	private int flag = 2;
	public final int getFlag() {
		return flag;
	}
	public final void setFlag(int flag) {
		this.flag = flag;
	}
	/** The level shown on the profile page, worked out from the cached experience. */
	private int level;
	public final int getLevel() {
		return level;
	}
	public final void setLevel(int level) {
		this.level = level;
	}
	public final int getRank() {
		return rank;
	}
	public final void setRank(int rank) {
		this.rank = rank;
	}

	/** True when the date stamp is more than five minutes old. */
	public final boolean isStale() {
		// Logs the stamp on every call; five minutes is 300000 ms, so a dateStamp never set stays
		// 0 and always counts as stale.
		DebugLog.log("dev", " updateDateStamp="+dateStamp);
		long now = System.currentTimeMillis();
		return now - dateStamp > 5*60*1000;
	}
	private String updateTime;
	@Override
	public final String toString() {
		// Covers the id and profile fields plus updateTime; status, role, sortName, rank,
		// priority, flag, level and dateStamp are left out.
		return "EucOccupant [id=" + id + ", roomId=" + roomId + ", occupantId="
				+ occupantId + ", occupantName=" + occupantName + ", icon="
				+ icon + ", me=" + me + ", age=" + age + ", mood=" + mood
				+ ", characteristics=" + characteristics + "],updatetime="+updateTime+"";
	}
	@Override
	public final int compareTo(Object another) {
		// Accepts only RoomOccupant arguments, since the cast throws ClassCastException otherwise.
		// Priority 3 against 1 gives -1, so an ascending sort puts the higher priority first.
		if(priority>((RoomOccupant)another).priority){
			return -1;
		}else if(priority<((RoomOccupant)another).priority){
			return 1;
		}else{
			// Ties reverse the natural order of sortName: "b" against "a" gives -1, so "b" sorts
			// first; a null sortName on this side throws NullPointerException.
			return -sortName.compareTo(((RoomOccupant)another).sortName);
		}
	}
	
}
