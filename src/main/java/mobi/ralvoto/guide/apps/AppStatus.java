/*
 * Plain holder that pairs a text with a URL and a Boolean flag; the flag starts false, while text
 * and url stay null until set.
 */
package mobi.ralvoto.guide.apps;

public final class AppStatus {
    private String text;
    private String url;
    private Boolean flag;

    public AppStatus() {
        this.flag = false;
    }

    /**
     * Returns the boxed value, so unboxing it after setFlag(null) throws.
     */
    public final Boolean getFlag() {
        return this.flag;
    }

    public final void setFlag(Boolean flag) {
        this.flag = flag;
    }

    public final String getText() {
        return this.text;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final String getUrl() {
        return this.url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }
}
