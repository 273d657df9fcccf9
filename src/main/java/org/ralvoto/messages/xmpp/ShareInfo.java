package org.ralvoto.messages.xmpp;

import java.util.regex.Matcher;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;

/**
 * A shared link in a room message: the first web address of the text and the text around it.
 */
public final class ShareInfo {

    private ShareInfo() {
    }

    /** {link, text}; the link is null when the text has none. */
    public static String[] parse(String body) {
        if (body == null) {
            return new String[] { null, "" };
        }
        Matcher m = Patterns.WEB_URL.matcher(body);
        if (!m.find()) {
            return new String[] { null, body };
        }
        String text = (body.substring(0, m.start()) + body.substring(m.end())).trim();
        return new String[] { m.group(), text };
    }

    public static void open(Context context, String link) {
        if (link == null) {
            return;
        }
        String url = link.indexOf("://") < 0 ? "http://" + link : link;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no browser on the device: the link stays as text
        }
    }
}
