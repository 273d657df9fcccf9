/*
 * Animates progress by progressStep every stepTime ms. It stops once progress reaches 90, or once
 * it reaches the target of progressMax times progressIncrement; that last step is not drawn.
 */
package org.ralvoto.messages.widget;

final class ProgressRunnable implements Runnable {
	final NavigateTitleBar7 bar;

	ProgressRunnable(NavigateTitleBar7 titleBar) {
		super();
		this.bar = titleBar;
	}

	@Override
	public void run() {
		if(this.bar.progressValue < 90) {
			this.bar.progressValue += this.bar.progressStep;
			if(this.bar.progressValue < this.bar.progressMax * this.bar.progressIncrement) {
				this.bar.sendProgressBar.setProgress(this.bar.progressValue);
				this.bar.animHandler.postDelayed(this.bar.progressRunnable, this.bar.stepTime);
			}
		}
	}
}
