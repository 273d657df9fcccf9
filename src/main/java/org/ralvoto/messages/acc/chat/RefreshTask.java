/*
 * Reloads the first page on a worker thread, taking regular and top comments from the file cache
 * when allowed and otherwise from the network, which also rewrites the cache. Results land in
 * pageComments and nrComments, and the handler then gets 104 if anything is left to show or 105 if
 * nothing is.
 */
package org.ralvoto.messages.acc.chat;

import org.ralvoto.messages.provider.MessageStatusWriter;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.MessageUtils;

final class RefreshTask implements Runnable {

	private final RevelationFragment fragment;

	RefreshTask(final RevelationFragment fm) {
		fragment = fm;
	}

	@Override
	public final void run() {
		boolean fromCache = false;
		if (fragment.cacheAllowed && MessageUtils.isExternalStorageMounted()) {
			// The cache is skipped when a network load is forced or the RALVOTO_HAS_NEW_COMMENT
			// flag is set. The network path below resets both.
			if (fragment.commentCache != null && fragment.commentCache.exists2() && !RevelationFragment.forceNetLoad
					&& !MessageStatusWriter.getFlag(fragment.context, "RALVOTO_HAS_NEW_COMMENT")) {
				if (fragment.commentCache.read(fragment.cacheStrings)) {
					fromCache = true;
					DebugLog.log("devlog", "-------------load from cache:" + RevelationFragment.forceNetLoad);
					fragment.pageComments = fragment.parseComments(fragment.cacheStrings[0],
							fragment.cacheStrings[1]);
					fragment.nrComments = fragment.parseComments(fragment.cacheStrings[2], fragment.cacheStrings[3]);
				}
			}
		}
		if (!fromCache) {
			DebugLog.log("devlog", "-------------load from net:" + RevelationFragment.forceNetLoad);
			RevelationFragment.forceNetLoad = false;
			MessageStatusWriter.setFlag(fragment.context, "RALVOTO_HAS_NEW_COMMENT", false);
			fragment.pageComments = fragment.fetchComments(0, 20, false);
			// fetchComments fills cacheStrings slots 0-1 for the page and 2-3 for the top
			// comments, so the save writes a timestamp line followed by those four strings.
			fragment.nrComments = fragment.fetchComments(0, 0, true);
			if (MessageUtils.isExternalStorageMounted()) {
				fragment.commentCache.save(String.valueOf(System.currentTimeMillis()) + "\n"
						+ fragment.cacheStrings[0] + "\n" + fragment.cacheStrings[1] + "\n"
						+ fragment.cacheStrings[2] + "\n" + fragment.cacheStrings[3]);
			}
		}
		if (fragment.pageComments.size() > 0 || fragment.nrComments.size() > 0) {
			if (fragment.comments.size() > 0) {
				// The entry at topPosition is the newest regular comment already shown, so only
				// page items with a higher id are kept.
				final String headId = fragment.comments.get(fragment.topPosition).commentId;
				fragment.pageComments = RevelationFragment.keepNewerThan(headId, fragment.pageComments);
			}
			if (fragment.pageComments.size() <= 0 && fragment.nrComments.size() <= 0) {
				fragment.handler.sendEmptyMessage(105);
			} else {
				RevelationFragment.loadAvatars(fragment.nrComments);
				RevelationFragment.loadAvatars(fragment.pageComments);
				fragment.loadedCount += fragment.pageComments.size();
				if (fromCache) {
					// Cached results are posted after a 200 ms delay, and network results at once.
					fragment.handler.sendEmptyMessageDelayed(104, 200);
				} else {
					fragment.handler.sendEmptyMessage(104);
				}
			}
		} else {
			fragment.handler.sendEmptyMessage(105);
		}
	}

}
