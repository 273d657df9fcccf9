/*
 * Plain data holder for one stored message record: room, contact, content and its type, message
 * type, send date, an eId string and an emoji flag, set and read through accessors.
 */
package org.ralvoto.messages.acc.model;

public final class MessageRecord {

	private long id;
	private long roomId;
	private long contactId;
	private String content;
	private int contentType;
	private int messageType;
	private long sendDate;
	private String eId;
	private boolean hasEmoji;
	public final long getRoomId() {
		return roomId;
	}
	public final void setRoomId(long roomId) {
		this.roomId = roomId;
	}
	public final long getContactId() {
		return contactId;
	}
	public final void setContactId(long contactId) {
		this.contactId = contactId;
	}
	public final String getContent() {
		return content;
	}
	public final void setContent(String content) {
		this.content = content;
	}
	public final int getContentType() {
		return contentType;
	}
	public final void setContentType(int contentType) {
		this.contentType = contentType;
	}
	public final int getMessageType() {
		return messageType;
	}
	public final void setMessageType(int messageType) {
		this.messageType = messageType;
	}
	public final long getSendDate() {
		return sendDate;
	}
	public final void setSendDate(long sendDate) {
		this.sendDate = sendDate;
	}
	public final String getEId() {
		return eId;
	}
	public final void setEId(String eid) {
		this.eId = eid;
	}
	public final boolean hasEmoji() {
		return hasEmoji;
	}
	public final void setHasEmoji(boolean hasEmoji) {
		this.hasEmoji = hasEmoji;
	}
	/**
	 * Writes every field on one line under the label EucRecord, content included, so any log line
	 * made from it carries the full message text.
	 */
	@Override
	public final String toString() {
		return "EucRecord [id=" + id + ", roomId=" + roomId + ", contactId="
				+ contactId + ", content=" + content + ", contentType="
				+ contentType + ", messageType=" + messageType + ", sendDate="
				+ sendDate + ", eId=" + eId + ", hasEmoji=" + hasEmoji + "]";
	}
	
	
}
