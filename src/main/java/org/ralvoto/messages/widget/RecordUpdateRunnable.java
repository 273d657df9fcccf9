package org.ralvoto.messages.widget;

/*******************************************************************************
 * This runnable is called to update audio record process
 * 
 ******************************************************************************/
final class RecordUpdateRunnable implements Runnable {

	final FmRecordEditText owner;

	/**
	 * Each run shows the "slide to cancel" area and then starts recording with its timer.
	 */
	RecordUpdateRunnable(FmRecordEditText view) {
		owner = view;
	}

	public void run() {
		FmRecordEditText.showSlideToCancel(owner);

		FmRecordEditText.startRecording(owner);
	}

}
