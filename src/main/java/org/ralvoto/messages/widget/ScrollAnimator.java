/*
 * Runnable that pans a CropImageView vertically over durationMs, reposting itself on the view's
 * handler until that time has passed.
 */
package org.ralvoto.messages.widget;

final class ScrollAnimator implements Runnable {
	final CropImageView view;
	final float durationMs;
	final long startTime;
	final float translateDistance;

	ScrollAnimator(CropImageView view, float durationMs, long startTime, float translateDistance) {
		this.view = view;
		this.durationMs = durationMs;
		this.startTime = startTime;
		this.translateDistance = translateDistance;
	}

	@Override
	public final void run() {
		long l = System.currentTimeMillis();
		float f = Math.min(this.durationMs, l - this.startTime);
		// translateDistance is a per-millisecond rate: with rate 0.5 and 100 ms elapsed, the
		// target offset is 50, and only its difference from panProgress is applied. Clamping
		// elapsed time caps the final offset at rate times durationMs.
		this.view.postTranslate(0.0F, this.translateDistance * f - this.view.panProgress);
		this.view.panProgress = this.translateDistance * f;
		if (f < this.durationMs) {
			this.view.mHandler.post(this);
		}
	}
}
