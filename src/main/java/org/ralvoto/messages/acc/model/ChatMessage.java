/*
 * Represents one chat message: plain fields hold its body, addresses, ids, delivery state and
 * flags, and three further values are derived lazily from the body. getPlainText, getDisplayName
 * and getPageCount share one MucIdInfo, built on first use from the user name that XmppUtils
 * extracts from the body. Each of those getters caches its own result after the first call.
 * Because the parser is cached too, changing the body afterwards does not change the derived
 * values.
 */
package org.ralvoto.messages.acc.model;

import org.ralvoto.messages.xmpp.MucIdInfo;
import org.ralvoto.messages.xmpp.XmppUtils;

public final class ChatMessage {
	public ChatMessage() {
	}

	/**
	 * Leaves id at 0 and thumbUrl and localPath null; sendStatus, retryCount, progress, direction
	 * and all flags keep their Java defaults, so isOutgoing is false until setDirection(1) is
	 * called.
	 */
	public ChatMessage(String body, String jid, String from, String to,
			String messageId, int type, int priority) {
		this.id = 0;
		this.body = body;
		this.jid = jid;
		this.from = from;
		this.to = to;
		this.thumbUrl = null;
		this.localPath = null;
		this.messageId = messageId;
		this.type = type;
		this.priority = priority;
	}

	public final void setPriority(int priority) {
		this.priority = priority;
	}

	public final int getPriority() {
		return priority;
	}

	private int priority;
	private boolean selected = false;

	public final boolean isSelected() {
		return this.selected;
	}

	public final void setSelected(boolean selected) {
		this.selected = selected;
	}

	/** database id */

	private long id;
	/** body */

	private String body;
	/** jid */

	private String jid;
	/** from */

	private String from;
	/** to */

	private String to;
	/** thumb url */

	private String thumbUrl;
	/** local path */

	private String localPath;
	/** message id */

	private String messageId;
	/** type */

	private int type;
	/** send status */

	private int sendStatus;
	/** retry count */

	private int retryCount;
	/** progress */

	private int progress;

	/** direction */

	private int direction;

	public final long getId() {
		return id;
	}

	public final void setId(long id) {
		this.id = id;
	}

	public final String getBody() {
		return body;
	}

	public final void setBody(String body) {
		this.body = body;
	}

	public final String getJid() {
		return jid;
	}

	public final void setJid(String jid) {
		this.jid = jid;
	}

	public final String getFrom() {
		return from;
	}

	public final void setFrom(String from) {
		this.from = from;
	}

	public final String getTo() {
		return to;
	}

	public final void setTo(String to) {
		this.to = to;
	}

	public final String getThumbUrl() {
		return thumbUrl;
	}

	public final void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public final String getLocalPath() {
		return localPath;
	}

	public final void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public final String getMessageId() {
		return messageId;
	}

	public final void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public final int getType() {
		return type;
	}

	public final void setType(int type) {
		this.type = type;
	}

	public final int getSendStatus() {
		return sendStatus;
	}

	public final void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}

	public final int getRetryCount() {
		return retryCount;
	}

	public final void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public final int getProgress() {
		return progress;
	}

	public final void setProgress(int progress) {
		this.progress = progress;
	}

	/** is outgoing message */
	public final boolean isOutgoing() {
		// Only direction 1 counts as outgoing; 0 and any other value read as not outgoing.
		return direction == 1;
	}

	public final void setDirection(int direction) {
		this.direction = direction;
	}

	private MucIdInfo parser;

	/**
	 * Built once from the body held at the first call; later setBody calls don't rebuild it, and a
	 * null body at that point is passed to XmppUtils.getUsername as null.
	 */
	private MucIdInfo getParser() {
		if (parser == null) {
			String userName = XmppUtils.getUsername(body);
			parser = new MucIdInfo(userName);
		}
		return parser;
	}

	private String extraData;

	public final String getExtraData() {
		return this.extraData;
	}

	public final void setExtraData(String extraData) {
		this.extraData = extraData;
	}

	private String plainText;

	public final String getPlainText() {
		// null marks not yet computed, so if getCategory itself returns null the parser is asked
		// again on every call.
		if (plainText == null) {
			plainText = getParser().getCategory();
		}
		return plainText;
	}

	private String remark;

	public final String getRemark() {
		return remark;
	}

	public final void setRemark(String remark) {
		this.remark = remark;
	}

	private String displayName;

	public final String getDisplayName() {
		if (displayName == null) {
			// Cached the same way, from the parser's getLanguage result.
			displayName = getParser().getLanguage();
		}
		return displayName;
	}

	private int pageCount;

	public final int getPageCount() {
		// 0 marks not yet computed: if getMaxUsers gives 0, each call asks the parser again, while
		// any other value is kept even if the body later changes.
		if (pageCount == 0) {
			pageCount = getParser().getMaxUsers();
		}
		return pageCount;
	}
	
	/**
	 * These flags default to false and sendTime to 0; each is plain state with no link to the
	 * parser-derived values.
	 */
	private boolean encrypted;
	private boolean hidden;
	private boolean sent;
	/**
	 * 已读
	 */
	private boolean read;
	/**
	 * 是否删除
	 */
	private boolean deleted;
	private boolean starred;
	/**
	 * 发送时间
	 */
	private int sendTime;
	public final boolean isSent() {
		return sent;
	}
	public final void setSent(boolean sent) {
		this.sent = sent;
	}
	public final boolean isRead() {
		return read;
	}
	public final void setRead(boolean read) {
		this.read = read;
	}
	public final boolean isDeleted() {
		return deleted;
	}
	public final void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
	public final boolean isStarred() {
		return starred;
	}
	public final void setStarred(boolean starred) {
		this.starred = starred;
	}
	public final boolean isEncrypted() {
		return encrypted;
	}
	public final void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}
	public final void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
	public final int getSendTime() {
		return sendTime;
	}
	public final void setSendTime(int sendTime) {
		this.sendTime = sendTime;
	}

}
