package org.ralvoto.messages.widget;

import android.os.Message;

import cn.belrotor.ioslikeui.display.WeakHandler;

/*******************************************************************************
 * This class takes messages from other threads to update the recording time
 * view.
 * 
 ******************************************************************************/
final class RecordTimerHandler extends WeakHandler {

	public RecordTimerHandler(FmRecordEditText parent) {
		super(parent);
	}

	@Override
	public void handleMessage(Message msg) {
		// The handler holds its view weakly, so messages arriving after the view is gone are
		// dropped.
		FmRecordEditText owner = (FmRecordEditText) getObject();
		if (owner != null) {
			switch (msg.what) {

			// To update the recording time view.
				case 0: {

					// Update time view.
					owner.recordingTimeView.setText(FmRecordEditText.formatTime(
							owner.tickCount, owner.recordSeconds));

					// Stop recording when the maximum audio length has
					// been reached.
					if (owner.lastDuration >= 60) {
						owner.stopRecording(false);
					}

					break;
				}

			}
		}
	}

}
