package org.ralvoto.messages.widget;

/**
 * Runnable that animates a CropImageView's zoom around a fixed centre for durationMs, reposting
 * itself on the view's handler until the time is up.
 */
final class ZoomAnimator implements Runnable {
	final CropImageView view;
	final float durationMs;
	final long startTime;
	final float startScale;
	final float scaleDelta;
	final float centerX;
	final float centerY;

	ZoomAnimator(CropImageView view, float durationMs, long startTime, float startScale,
	float scaleDelta, float centerX, float centerY) {
		this.view = view;
		this.durationMs = durationMs;
		this.startTime = startTime;
		this.startScale = startScale;
		this.scaleDelta = scaleDelta;
		this.centerX = centerX;
		this.centerY = centerY;
	}

	@Override
	public final void run() {
		long l = System.currentTimeMillis();
		float f = Math.min(this.durationMs, l - this.startTime);
		// scaleDelta is a per-millisecond rate: a start of 1.0, a delta of 0.002 and 250 ms
		// elapsed give a scale of 1.5. The clamp makes the last scale startScale plus scaleDelta
		// times durationMs.
		float f1 = this.startScale + this.scaleDelta * f;
		this.view.zoomTo(f1, this.centerX, this.centerY);
		if (f < this.durationMs)
			this.view.mHandler.post(this);
	}
}
