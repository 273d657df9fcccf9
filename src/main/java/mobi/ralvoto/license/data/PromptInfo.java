package mobi.ralvoto.license.data;

/**
 * Where the prompt's buttons lead: the page that sells the licence, and the one offered on
 * cancel.
 */
public final class PromptInfo {
    public String confirmTarget;
    public String cancelTarget;

    public PromptInfo(String confirmTarget, String cancelTarget) {
        this.confirmTarget = confirmTarget;
        this.cancelTarget = cancelTarget;
    }
}
