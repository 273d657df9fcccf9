/*
 * Drives the title bar's send progress bar from status messages. Each 0 jumps progress to
 * progressMax times the count of results so far and lets ProgressRunnable creep toward that
 * target. Reaching 100 schedules hiding with 10; otherwise a timeout with 11 is rearmed, and that
 * timeout forces completion. Codes 8 and 9 complete at once, 1 to 4 only count errors, 12 sends a
 * 0 after 50 ms, and 15 registers the show-progress receiver.
 */
package org.ralvoto.messages.widget;

import android.content.IntentFilter;
import android.os.Message;

import org.ralvoto.messages.util.DebugLog;

final class ProgressHandler extends WeakHandler {
	final NavigateTitleBar7 bar;
	/**
	 * Counts error messages 1 to 4; the count is only logged and does not change progress.
	 */
	int errorCount;

	ProgressHandler(NavigateTitleBar7 titleBar, NavigateTitleBar7 target) {
		super(target);
		this.errorCount = 0;
		this.bar = titleBar;
	}

	@Override
	public void handleMessage(Message msg) {
		NavigateTitleBar7 titleBar = (NavigateTitleBar7)this.getObject();
		if(titleBar == null) {
			return;
		}

		switch(msg.what) {
			case 0: {
				// Post-increment: with progressMax 25 and progressIncrement 2, progress becomes 50
				// and progressIncrement becomes 3.
				titleBar.progressValue = titleBar.progressMax * titleBar.progressIncrement++;
				titleBar.animHandler.post(titleBar.progressRunnable);
				titleBar.sendProgressBar.setProgress(titleBar.progressValue);
				if(titleBar.progressValue >= 100) {
					if(DebugLog.enabled) {
						NavigateTitleBar7.logMessage("handleMessage", "if progress=" + titleBar.progressValue);
					}

					this.sendEmptyMessageDelayed(10, 50);
				}
				else {
					if(DebugLog.enabled) {
						NavigateTitleBar7.logMessage("handleMessage", "else progress=" + titleBar.progressValue);
					}

					if(DebugLog.enabled) {
						NavigateTitleBar7.logMessage("handleMessage", " step=" + titleBar.progressMax + " message_count=" + titleBar.progressIncrement);
					}

					this.removeMessages(11);
					// The timeout grows with the messages still pending: sentCount 4 and
					// progressIncrement 3 give (4 - 3 + 1) * 3000 = 6000 ms. Removing the old 11
					// first keeps just one timeout pending.
					this.sendEmptyMessageDelayed(11, ((long)((titleBar.sentCount - titleBar.progressIncrement + 1) * 3000)));
				}

				break;
			}
			case 1: 
			case 2: 
			case 3: 
			case 4: {
				++this.errorCount;
				if(DebugLog.enabled) {
					NavigateTitleBar7.logMessage("handleMessage", "-message error!!!!!!!!!!!! error_count=" + this.errorCount);
				}

				break;
			}
			case 8: {
				titleBar.progressValue = 100;
				titleBar.animHandler.post(titleBar.progressRunnable);
				titleBar.sendProgressBar.setProgress(titleBar.progressValue);
				if(titleBar.progressValue >= 100) {
					this.sendEmptyMessageDelayed(10, 50);
				}
				else {
					this.removeMessages(11);
					this.sendEmptyMessageDelayed(11, ((long)((titleBar.sentCount - titleBar.progressIncrement + 1) * 3000)));
				}

				break;
			}
			case 9: {
				titleBar.progressValue = 100;
				titleBar.animHandler.post(titleBar.progressRunnable);
				titleBar.sendProgressBar.setProgress(titleBar.progressValue);
				if(titleBar.progressValue >= 100) {
					this.sendEmptyMessageDelayed(10, 50);
				}
				else {
					this.removeMessages(11);
					this.sendEmptyMessageDelayed(11, ((long)((titleBar.sentCount - titleBar.progressIncrement + 1) * 3000)));
				}

				break;
			}
			case 10: {
				titleBar.hideProgress();
				break;
			}
			case 11: {
				titleBar.sendProgressBar.setProgress(100);
				// When the timeout is reached, the bar is filled and hidden 50 ms later.
				this.sendEmptyMessageDelayed(10, 50);
				break;
			}
			case 12: {
				if(DebugLog.enabled) {
					NavigateTitleBar7.logMessage("handleMessage", "NO_RESULT_HIDE_PROGRESS");
				}

				this.sendEmptyMessageDelayed(0, 50);
				break;
			}
			case 15: {
				// Registers only when no receiver is held yet, so repeated 15 messages do not
				// register twice; a failed registration is logged and ignored.
				if(this.bar.mShowReceiver == null) {
					IntentFilter filter = new IntentFilter();
					filter.addAction("org.ralvoto.message.ACTION_SHOW_PROGRESS");
					titleBar.mShowReceiver = new NavigateTitleBar7.ShowProgressReceiver(this.bar);
					try {
						if(DebugLog.enabled) {
							NavigateTitleBar7.logMessage("showProgress", "registerReceiver()...mShowReceiver........");
						}

						titleBar.getContext().registerReceiver(titleBar.mShowReceiver, filter);
					}
					catch(Exception e) {
						if(DebugLog.enabled) {
							NavigateTitleBar7.logMessage("showProgress", "registerReceiver(). mms. e=" + e.getMessage());
						}
					}
				}

				break;
			}
		}

		super.handleMessage(msg);
	}
}
