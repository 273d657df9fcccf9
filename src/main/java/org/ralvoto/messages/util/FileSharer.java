package org.ralvoto.messages.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.ralvoto.messages.ui.ComposeMessageActivity;

/**
 * Opens a new message with the selected files attached.
 */
public final class FileSharer {

	private FileSharer() {
	}

	public static void share(List paths, Activity activity) {
		ArrayList uris = new ArrayList();
		for (int i = 0; i < paths.size(); i++) {
			String path = (String) paths.get(i);
			if (path != null) {
				uris.add(Uri.fromFile(new File(path)));
			}
		}
		if (uris.isEmpty()) {
			return;
		}
		Intent intent = new Intent(activity, ComposeMessageActivity.class);
		intent.setAction(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("*/*");
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		activity.startActivity(intent);
	}
}
