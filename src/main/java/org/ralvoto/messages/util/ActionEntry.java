/*
 * Mutable record of one timed action: a storage row id, an end time in milliseconds compared
 * against System.currentTimeMillis, a type and two strings, with getKeyIndex forming the key used
 * to find duplicates.
 */
package org.ralvoto.messages.util;

public final class ActionEntry {
	
	private long id;

	private long endTime;

	private int type;

	private String action;

	private String append;

	public final long getId() {
		return id;
	}

	public final void setId(long id) {
		this.id = id;
	}

	public final long getEndTime() {
		return endTime;
	}

	public final void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public final int getType() {
		return type;
	}

	public final void setType(int type) {
		this.type = type;
	}

	public final String getAction() {
		return action;
	}

	public final void setAction(String action) {
		this.action = action;
	}

	public final String getAppend() {
		return append;
	}

	public final void setAppend(String append) {
		this.append = append;
	}
	
    /**
     * Null strings become the text null, so action "a", append null and type 2 give "a:null:2".
     */
    public final String getKeyIndex(){
    	return this.action + ":" + this.append + ":" + this.type;
    }
	
}
