package org.ralvoto.messages.activity;

/**
 * Closes the burn picture screen when posted.
 */
final class FinishRunnable implements Runnable {
	final ShowBurnPicActivity activity;

	FinishRunnable(final ShowBurnPicActivity showBurnPicActivity) {
		activity = showBurnPicActivity;
	}

	@Override
	public final void run() {
		activity.finish();
	}
}
