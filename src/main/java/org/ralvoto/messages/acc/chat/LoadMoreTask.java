/*
 * Runs off the UI thread to fetch the next 20 comments starting at loadedCount and drop any not
 * older than the last entry in comments. It then reports to the fragment's handler with 102 if
 * pageComments still holds items, or 103 if not.
 */
package org.ralvoto.messages.acc.chat;

final class LoadMoreTask implements Runnable {

	private final RevelationFragment fragment;

	LoadMoreTask(final RevelationFragment fm) {
		fragment = fm;
	}

	@Override
	public final void run() {
		// fetchComments also overwrites cacheStrings slots 0 and 1 as a side effect.
		fragment.pageComments = fragment.fetchComments(fragment.loadedCount, 20, false);
		if (fragment.pageComments.size() <= 0) {
			fragment.handler.sendEmptyMessage(103);
		} else {
			if (fragment.comments.size() > 0) {
				final String tailId = fragment.comments.get(fragment.comments.size() - 1).commentId;
				fragment.pageComments = RevelationFragment.keepOlderThan(tailId, fragment.pageComments);
			}
			if (fragment.pageComments.size() > 0) {
				RevelationFragment.loadAvatars(fragment.pageComments);
				fragment.loadedCount += fragment.pageComments.size();
				fragment.handler.sendEmptyMessage(102);
			} else {
				fragment.handler.sendEmptyMessage(103);
			}
		}
	}

}
