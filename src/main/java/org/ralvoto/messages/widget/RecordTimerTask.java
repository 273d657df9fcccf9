package org.ralvoto.messages.widget;

import java.util.TimerTask;

/*******************************************************************************
 * This task counts the elapsed recording time.
 * 
 ******************************************************************************/
final class RecordTimerTask extends TimerTask {

	final FmRecordEditText owner;

	RecordTimerTask(FmRecordEditText view) {
		this.owner = view;
	}

	/**
	 * Runs once per timer tick; recordSeconds counts within the current minute while lastDuration
	 * counts the whole take.
	 */
	public void run() {

		// Add recording seconds.
		owner.recordSeconds++;
		owner.lastDuration++;

		// If it reach to 60 seconds, recording time should be 1 min.
		if (owner.recordSeconds >= 60) {

			owner.recordSeconds = 0;

			// Add recording minute.
			owner.tickCount++;
		}

		// The view is updated through the handler because this task runs off the UI thread.
		owner.touchHelper.sendEmptyMessage(0);

	}

}
