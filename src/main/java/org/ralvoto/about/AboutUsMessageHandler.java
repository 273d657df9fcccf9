/*
 * Turns messages from the update check into UI on the Looper of the thread that built the owning
 * AboutUs. For what 2 it builds and shows an update dialog from the owner's verChange and app
 * name, with buttons wired to the owner. For what 3 it shows a toast only after cancel, for what 4
 * it always shows the toast, and for what 1 it logs an upload status code. It reads owner fields
 * that UpdateCheckTask sets before posting.
 */
package org.ralvoto.about;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;
import android.graphics.Paint;

import mobi.ralvoto.res.R;
import mobi.ralvoto.dialog.DialogUtil;
import mobi.ralvoto.ui.dialog.DialogBuilder;
import mobi.ralvoto.license.data.PrefHelper;

final class AboutUsMessageHandler implements Handler.Callback {
	final AboutUs owner;
	final Context context;

	AboutUsMessageHandler(AboutUs owner, Context context) {
		this.owner = owner;
		this.context = context;
	}

	@Override
	public final boolean handleMessage(Message msg) {
		switch (msg.what) {
		// The obj is a string code: "1" and "3" mean device or app info succeeded, "2" and "4"
		// mean they failed, and any other value, null included, logs as another failure.
		case 1:
			String msg2 = (String) msg.obj;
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

			if (owner.dialog != null && owner.dialog.isShowing()) {
			}
			break;
		case 2:
			// an update is available
			String message = owner.verChange.replaceAll("&lt;br/&gt;", "");
			String title = owner.getAppName();
			Resources r = context.getResources();
			String titleFormat = r.getString(AppResources.titleRes);
			// For example, a title string "Update" and the label "Notes" give "Update (Notes)".
			if (title != null) {
				title = titleFormat + " (" + title + ')';
			} else {
				title = titleFormat;
			}

			int positiveLabel = AppResources.positiveLabel;
			View.OnClickListener positiveListener = new UpdateClickListener(
					owner, context);

			int negativeLabel = AppResources.negativeLabel;
			View.OnClickListener negativeListener = new DismissClickListener(
					owner);
			View layout = LayoutInflater.from(context).inflate(
					R.layout.d_update_confirm, null, false);
			TextView update_message = (TextView) layout
					.findViewById(R.id.msg_txt);
			update_message.setGravity(Gravity.LEFT);
			update_message.setText(message);

			Display display = ((WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			int dialogWidth = 0;
			// Landscape uses 90% of the screen width and portrait uses 95%; for example, a
			// 1920-wide landscape display gives 1728.
			if (display.getWidth() > display.getHeight()) {
				dialogWidth = (int) (display.getWidth() * 0.90f);
			} else {
				dialogWidth = (int) (display.getWidth() * 0.95f);
			}
			int textSize = (int) update_message.getTextSize();
			// Reserves five text heights of the dialog width; at text size 40 this gives 1728 -
			// 200 = 1528.
			int width = dialogWidth - textSize * 5;

			Paint paint = new Paint();
			paint.setTextSize(textSize);
			int textWidth = (int) paint.measureText(update_message.getText()
					.toString());
			// textWidth / width is integer division, so for 3000 / 1528 = 1 the result is 1 + 3 =
			// 4 lines and a height of 160.
			int lines = (int) Math.ceil(textWidth / width) + 3;
			int height = lines * textSize;

			// Caps the content at twelve lines; at text size 40 the height stops at 480.
			if (height > 12 * textSize) {
				height = 12 * textSize;
			}
			DialogBuilder d = new DialogBuilder(context).setTitle(title).useCustomContent().setView(layout).setContentHeight(
					height).fitContent();

			// Each button is added only when its resource id is positive.
			if (positiveLabel > 0) {
				d.setPositiveButton(PrefHelper.getResources(context).getString(
						positiveLabel), positiveListener);
			}
			if (negativeLabel > 0) {
				d.setNegativeButton(PrefHelper.getResources(context).getString(
						negativeLabel), negativeListener);
			}
			DialogUtil.show(context, d);
			break;
		case 3:
			// no update found; the toast is shown only once cancel() was called
			if (!AboutUsMessageHandler.this.owner.cancelled)
				return false;
		// Reached directly for what 4, or by falling through from what 3; the owner's context is
		// the same one this handler received.
		case 4:
			Toast.makeText(
					AboutUsMessageHandler.this.owner.context,
					AboutUsMessageHandler.this.owner.context
							.getResources()
							.getString(AppResources.toastMessage),
					Toast.LENGTH_SHORT).show();
			break;
		}
		// Returning false lets the Handler's own handleMessage also run, including when what 3
		// arrives while not cancelled.
		return false;
	}
}
