/*
 * Settles an overscrolled list back to 0, one step every 7 ms. Each step is one larger than the
 * last, and settleDown decides which side of zero ends the run.
 */
package org.ralvoto.messages.ui;

final class ScrollRunnable implements Runnable {

	final MessageListView listView;

	ScrollRunnable(final MessageListView messageListView) {
		this.listView = messageListView;
	}

	@Override
	public final void run() {
		// Example: with overscroll 10 and scrollState 1, the steps go 9, 7, 4, 0. With settleDown
		// set, 0 <= 0 then ends the run.
		this.listView.overscroll += this.listView.overscroll > 0 ? -this.listView.scrollState
				: this.listView.scrollState;
		this.listView.scrollTo(0, this.listView.overscroll);
		if ((this.listView.settleDown && this.listView.overscroll <= 0)
				|| (!this.listView.settleDown && this.listView.overscroll >= 0)) {

			// The view snaps exactly to 0 because the last step can overshoot.
			this.listView.scrollTo(0, 0);
			this.listView.onSettleComplete();
			this.listView.resetOverscroll();
			this.listView.notifySettled();
		} else {
			this.listView.scrollState++;
			this.listView.postDelayed(this, 7);
		}
	}
}
