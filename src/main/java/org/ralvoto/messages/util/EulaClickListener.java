package org.ralvoto.messages.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens links of the licence texts in a browser, from the context the texts are shown in.
 */
final class EulaClickListener {

	/** Context of the screen that shows the licence texts. */
	static Context host;

	private EulaClickListener() {
	}

	static void openLink(Context context, String link) {
		if (context == null || link == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			DebugLog.error("EulaClickListener", "cannot open " + link + ": " + e);
		}
	}
}
