package org.ralvoto.messages.xmpp;

/**
 * The language of a locale code such as "zh", "zh_CN" or "en-US".
 */
public final class LocaleInfo {

    private final String language;

    public LocaleInfo(String code) {
        String lang = "";
        if (code != null) {
            lang = code.split("[_-]", 2)[0].toLowerCase(java.util.Locale.US);
        }
        this.language = lang;
    }

    public String getLanguage() {
        return language;
    }
}
