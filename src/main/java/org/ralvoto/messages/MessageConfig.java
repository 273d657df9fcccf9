package org.ralvoto.messages;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages7.R;
import org.xmlpull.v1.XmlPullParser;

/**
 * Message limits of the app, read once from res/xml/mms_config.xml; each value keeps its default
 * when the file does not name it.
 */
public final class MessageConfig {
    private static final String TAG = "MessageConfig";

    private static int maxMessageSize = 300 * 1024;
    private static int maxTextLength = 2000;
    private static int maxMessageLength = 1000;
    private static int recipientLimit = 20;
    private static int smsToMmsTextThreshold = 4;
    private static boolean multipartSmsEnabled = true;
    private static boolean aliasEnabled = false;
    private static int aliasMinChars = 2;
    private static int aliasMaxChars = 48;
    private static String emailGateway = null;

    private MessageConfig() {
    }

    public static void init(Context context) {
        XmlResourceParser parser = null;
        try {
            parser = context.getResources().getXml(R.xml.mms_config);
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                // <int name="maxTextLength">2000</int>, <bool name="enableMultipartSMS">true</bool>
                // or <string name="emailGatewayNumber">...</string>
                if (event == XmlPullParser.START_TAG && ("int".equals(parser.getName())
                        || "bool".equals(parser.getName()) || "string".equals(parser.getName()))) {
                    String tag = parser.getName();
                    String name = parser.getAttributeValue(null, "name");
                    String text = null;
                    if (parser.next() == XmlPullParser.TEXT) {
                        text = parser.getText().trim();
                    }
                    if (name != null && text != null) {
                        if ("string".equals(tag)) {
                            if ("emailGatewayNumber".equals(name) && text.length() > 0) {
                                emailGateway = text;
                            }
                        } else if ("bool".equals(tag)) {
                            apply(name, "true".equalsIgnoreCase(text));
                        } else {
                            apply(name, Integer.parseInt(text));
                        }
                    }
                }
                event = parser.next();
            }
        } catch (Exception e) {
            DebugLog.error(TAG, "loading mms_config failed, defaults kept: " + e);
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
    }

    private static void apply(String name, int value) {
        if ("maxMessageSize".equals(name)) {
            maxMessageSize = value;
        } else if ("maxTextLength".equals(name)) {
            maxTextLength = value;
        } else if ("maxMessageLength".equals(name)) {
            maxMessageLength = value;
        } else if ("recipientLimit".equals(name)) {
            recipientLimit = value;
        } else if ("smsToMmsTextThreshold".equals(name)) {
            smsToMmsTextThreshold = value;
        } else if ("aliasMinChars".equals(name)) {
            aliasMinChars = value;
        } else if ("aliasMaxChars".equals(name)) {
            aliasMaxChars = value;
        }
    }

    private static void apply(String name, boolean value) {
        if ("enableMultipartSMS".equals(name)) {
            multipartSmsEnabled = value;
        } else if ("aliasEnabled".equals(name)) {
            aliasEnabled = value;
        }
    }

    public static int getMaxTextLength() {
        return maxTextLength;
    }

    /** Length limit of the compose editor: the text limit, never more than the message size. */
    public static int getMaxLength() {
        return Math.min(maxTextLength, maxMessageSize);
    }

    public static int getMaxMessageLength() {
        return maxMessageLength;
    }

    public static int getRecipientLimit() {
        return recipientLimit;
    }

    public static int getSmsToMmsTextThreshold() {
        return smsToMmsTextThreshold;
    }

    public static boolean getMultipartSmsEnabled() {
        return multipartSmsEnabled;
    }

    public static boolean isAliasEnabled() {
        return aliasEnabled;
    }

    public static int getAliasMinLength() {
        return aliasMinChars;
    }

    public static int getAliasMaxLength() {
        return aliasMaxChars;
    }

    /** Number of the SMS-to-email gateway, or null when there is none. */
    public static String getEmailGateway() {
        return emailGateway;
    }
}
