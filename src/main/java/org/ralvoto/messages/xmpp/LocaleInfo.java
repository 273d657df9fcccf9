package org.ralvoto.messages.xmpp;

/**
 * A locale code such as "zh", "zh_CN" or "en-US" split into language and country.
 */
public final class LocaleInfo {

    private final String language;
    private final String country;

    public LocaleInfo(String code) {
        String lang = "";
        String ctry = "";
        if (code != null) {
            String[] parts = code.split("[_-]", 2);
            lang = parts[0].toLowerCase(java.util.Locale.US);
            if (parts.length > 1) {
                ctry = parts[1].toUpperCase(java.util.Locale.US);
            }
        }
        this.language = lang;
        this.country = ctry;
    }

    public String getLanguage() {
        return language;
    }

    public String getCountry() {
        return country;
    }
}
