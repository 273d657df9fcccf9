/*
 * Handles upload result messages: for what 1 it logs which upload, device info or app info,
 * succeeded or failed, chosen by the string code in obj; other what values are ignored.
 */
package org.ralvoto.about;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class UploadResultHandler implements Handler.Callback {
	final AboutUs owner;

	UploadResultHandler(AboutUs owner) {
		this.owner = owner;
	}

	@Override
	public final boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			String msg2 = (String) msg.obj;
			// "1" and "3" mean success, "2" and "4" mean failure, and any other value, null
			// included, logs as another failure.
			if ("1".equals(msg2))
				Log.i("UserUtils", "upload devinfo  successful" + msg2);
			else if ("3".equals(msg2))
				Log.i("UserUtils", "upload appinfo  successful" + msg2);
			else if ("2".equals(msg2))
				Log.i("UserUtils", "upload devinfo  failed" + msg2);
			else if ("4".equals(msg2))
				Log.i("UserUtils", "upload appinfo  failed" + msg2);
			else
				Log.i("UserUtils", "Other causes of failed" + msg2);

			if (UploadResultHandler.this.owner.dialog != null
					&& UploadResultHandler.this.owner.dialog.isShowing()) {
			}
			break;
		}
		// Returning false lets the Handler's own handleMessage run afterwards.
		return false;
	}
}
