/*
 * Data holder for one entry in the guide's app list, which is a section header or an app row
 * depending on viewType. resolveStatus checks the entry against the device. It asks PackageManager
 * whether the package is launchable and, if so, compares the installed versionName with
 * requiredVersion part by part. AppListAdapter uses the returned status to pick the action
 * button's label and color and to decide whether it is enabled.
 */
package mobi.ralvoto.guide.apps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import cn.belrotor.client.ClientInfo;
import mobi.ralvoto.guide.net.GuideConstants;

public final class AppInfo {
    private Bitmap icon;
    private String iconUrl;
    private String packageName;
    private String title;
    private String summary;
    private String description;
    private String id;
    private String versionName;
    private String requiredVersion;
    private String downloadUrl;
    /**
     * The adapter appends a % sign when showing this, so it holds only the number text.
     */
    private String percent;
    /**
     * Starts at 3 in the constructor. AppListAdapter draws an app row only when this equals
     * GuideConstants.CODE_THREE; otherwise it draws a header with the title.
     */
    private int viewType;

    public AppInfo() {
        this.viewType = 3;
    }

    public final Bitmap getIcon() {
        return this.icon;
    }

    public final void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public final void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getDescription() {
        return this.description;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final String getDownloadUrl() {
        return this.downloadUrl;
    }

    public final void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public final String getId() {
        return this.id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final String getPercent() {
        return this.percent;
    }

    public final void setPercent(String percent) {
        this.percent = percent;
    }

    public final void setSummary(String summary) {
        this.summary = summary;
    }

    public final int getViewType() {
        return this.viewType;
    }

    public final void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public final String getIconUrl() {
        return this.iconUrl;
    }

    public final void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public final void setRequiredVersion(String requiredVersion) {
        this.requiredVersion = requiredVersion;
    }

    // Not launchable, installed, or installed with a required version newer than the installed one
    public final String resolveStatus(PackageManager pm, Context context) {
        Intent intent;
        try {
            // Any exception from the lookup is logged and treated as not launchable, which gives
            // TYPE_ONE.
            intent = pm.getLaunchIntentForPackage(this.packageName);
        } catch (Exception e) {
            e.printStackTrace();
            intent = null;
        }
        String status;
        if (intent == null) {
            status = GuideConstants.TYPE_ONE;
        } else {
            String installedVersion = getInstalledVersion(context, this.packageName);
            // If either version is unknown, the comparison is skipped and a launchable app counts
            // as TYPE_TWO.
            if (this.requiredVersion != null && installedVersion != null) {
                String required = this.requiredVersion;
                String[] installedParts = installedVersion.split("\\.");
                String[] requiredParts = required.split("\\.");
                int installedLength = installedParts.length;
                int requiredLength = requiredParts.length;
                int length;
                // length is the larger part count, so both versions are compared over the same
                // number of parts.
                if (installedLength > requiredLength) {
                    length = installedLength;
                } else {
                    length = requiredLength;
                }
                String[] paddedInstalled = new String[length];
                String[] paddedRequired = new String[length];
                Boolean isNewer;
                if (installedLength > 0 && requiredLength > 0) {
                    // Pad the shorter version with "0" parts
                    for (int i = 0; i < paddedInstalled.length; i++) {
                        // Slot i receives part i, and every slot past the last part ends as "0".
                        // For example, installed 1.2 against required 1.2.1 becomes 1, 2, 0.
                        for (int part = 0; part < installedParts.length; part++) {
                            if (i > part) {
                                paddedInstalled[i] = "0";
                            } else if (i == part) {
                                paddedInstalled[i] = installedParts[part];
                            }
                        }
                    }
                    for (int i = 0; i < paddedRequired.length; i++) {
                        for (int part = 0; part < requiredParts.length; part++) {
                            if (i > part) {
                                paddedRequired[i] = "0";
                            } else if (i == part) {
                                paddedRequired[i] = requiredParts[part];
                            }
                        }
                    }
                    // Parts are compared left to right with ClientInfo.versionPart. The first
                    // index where required ranks higher sets isNewer true. The first index where
                    // it ranks lower, or running out of indexes, sets isNewer false. For example,
                    // with installed 1.2.0 and required 1.2.1, indexes 0 and 1 are passed over
                    // when versionPart gives equal values, and index 2 decides.
                    int index = 0;
                    while (true) {
                        if (index < length) {
                            if (ClientInfo.versionPart(paddedRequired[index]) > ClientInfo.versionPart(paddedInstalled[index])) {
                                isNewer = true;
                                break;
                            }
                            if (ClientInfo.versionPart(paddedRequired[index]) >= ClientInfo.versionPart(paddedInstalled[index])) {
                                index++;
                                continue;
                            }
                        }
                        isNewer = false;
                        break;
                    }
                } else {
                    isNewer = false;
                }
                // Only a strictly newer required version yields TYPE_THREE; equal or older ones
                // fall through to TYPE_TWO.
                if (isNewer) {
                    return GuideConstants.TYPE_THREE;
                }
            }
            status = GuideConstants.TYPE_TWO;
        }
        return status;
    }

    /**
     * Returns the installed versionName, or the initial value when the package is not found; that
     * exception is logged, not rethrown.
     */
    private static String getInstalledVersion(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        String version = "";
        try {
            version = packageManager.getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
}
