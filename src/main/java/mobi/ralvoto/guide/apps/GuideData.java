package mobi.ralvoto.guide.apps;

import java.util.ArrayList;

/**
 * The guide as the server sends it: this app, the apps it needs and the apps it recommends.
 */
public final class GuideData {
    private String status;
    private String fullGuideUrl;
    private String version;
    private String locale;
    private String style;
    private AppInfo currentApp;
    private ArrayList<AppInfo> dependencies;
    private ArrayList<AppInfo> options;

    public final String getStatus() {
        return status;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final void setFullGuideUrl(String fullGuideUrl) {
        this.fullGuideUrl = fullGuideUrl;
    }

    public final void setVersion(String version) {
        this.version = version;
    }

    public final void setLocale(String locale) {
        this.locale = locale;
    }

    public final void setStyle(String style) {
        this.style = style;
    }

    public final AppInfo getCurrentApp() {
        return currentApp;
    }

    public final void setCurrentApp(AppInfo currentApp) {
        this.currentApp = currentApp;
    }

    public final ArrayList<AppInfo> getDependencies() {
        return dependencies;
    }

    public final void setDependencies(ArrayList<AppInfo> dependencies) {
        this.dependencies = dependencies;
    }

    public final ArrayList<AppInfo> getOptions() {
        return options;
    }

    public final void setOptions(ArrayList<AppInfo> options) {
        this.options = options;
    }

    /** This app, offered first for its own upgrade. */
    public final AppInfo getSelfUpgradeApp() {
        return currentApp;
    }

    /** The apps this app needs installed. */
    public final ArrayList getInstallApps() {
        return dependencies;
    }

    /** The apps recommended besides. */
    public final ArrayList getOtherApps() {
        return options;
    }
}
