package org.ralvoto.messages.xmpp;

/**
 * A web address split into its base and the path (query) that follows it.
 */
public final class UrlInfo {

    public final String baseUrl;

    public final String path;

    UrlInfo(String baseUrl, String path) {
        this.baseUrl = baseUrl;
        this.path = path;
    }
}
