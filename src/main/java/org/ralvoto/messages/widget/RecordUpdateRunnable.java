package org.ralvoto.messages.widget;

/*******************************************************************************
 * This runnable is called to update audio record process
 * 
 ******************************************************************************/
final class RecordUpdateRunnable implements Runnable {

	final FmRecordEditText owner;

	/**
	 * Each run refreshes the recording state and then restarts the timer.
	 */
	RecordUpdateRunnable(FmRecordEditText view) {
		owner = view;
	}

	public void run() {
		owner.updateRecordingState();

		owner.startRecordTimer();
	}

}
