package org.ralvoto.messages.util;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A link in message text. A tap dials "tel:" links, writes to "smsto:"/"sms:" and "mailto:"
 * links, and offers a chooser of viewers for any other link. Links in file messages point at the
 * file itself and are drawn without underline.
 */
public final class LinkClickSpan extends ClickableSpan {

	private final Context context;
	private final String url;
	private final boolean fileLink;
	private final Dialog dialog;

	public LinkClickSpan(Context context, String url, boolean fileLink) {
		this.context = context;
		this.url = url;
		this.fileLink = fileLink;
		this.dialog = null;
	}

	/** A link inside a dialog: the dialog closes when the link is followed. */
	public LinkClickSpan(Context context, String url, Dialog dialog) {
		this.context = context;
		this.url = url;
		this.fileLink = false;
		this.dialog = dialog;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		ds.setUnderlineText(!fileLink);
	}

	@Override
	public void onClick(View widget) {
		if (url == null) {
			return;
		}
		String scheme = Uri.parse(url).getScheme();
		try {
			if ("tel".equalsIgnoreCase(scheme)) {
				MessageUtils.callNumber(context, url.substring(url.indexOf(':') + 1));
			} else if ("smsto".equalsIgnoreCase(scheme) || "sms".equalsIgnoreCase(scheme)) {
				MessageUtils.openSmsApp(context, url.substring(url.indexOf(':') + 1));
			} else if ("mailto".equalsIgnoreCase(scheme)) {
				MessageUtils.sendEmail(context, url);
			} else {
				MessageUtils.openUriChooser(context, url);
			}
		} catch (Exception e) {
			DebugLog.error("LinkClickSpan", "cannot open " + url + ": " + e);
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
