package org.ralvoto.messages.acc.model;

/**
 * Progress and timing values for one file transfer. They are set and read as given.
 */
public final class TransferStats {
	
	/** file transfer this state */
	private int state = 0;

	/** file transfer this bytes sent */
	private long bytesSent;

	/** file transfer this bytes total */
	private long bytesTotal;

	/** file transfer this start time */
	private long startTime;

	/** file transfer this end time */
	private long endTime;

	/** file transfer last update */
	private long lastUpdate;

	/** file error code */
	private int errorCode;

	/**
	 * The state starts at 0 until a caller sets it.
	 */
	public final int getState() {
		return state;
	}

	public final void setState(int state) {
		this.state = state;
	}

	public final long getBytesSent() {
		return bytesSent;
	}

	public final void setBytesSent(long sent) {
		this.bytesSent = sent;
	}

	/**
	 * A total of 0 is stored as is. Callers computing a percentage must handle it.
	 */
	public final long getBytesTotal() {
		return bytesTotal;
	}

	public final void setBytesTotal(long total) {
		this.bytesTotal = total;
	}

	public final long getStartTime() {
		return startTime;
	}

	public final void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public final long getEndTime() {
		return endTime;
	}

	public final void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public final long getLastUpdate() {
		return lastUpdate;
	}

	public final void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public final int getErrorCode() {
		return errorCode;
	}

	public final void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
}
