package cn.belrotor.ioslikeui.multilangsupport;

import android.content.res.Resources;

/**
 * The app's resources with the texts of a language package: a string or text found under the
 * same name in the package comes from there, everything else from the app.
 */
public class MultiLanguageResources extends Resources {

    private final Resources base;
    private final Resources language;
    private final String languagePackage;

    public MultiLanguageResources(Resources base, Resources language, String languagePackage) {
        super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
        this.base = base;
        this.language = language;
        this.languagePackage = languagePackage;
    }

    /**
     * Id of the same named string in the language package, or 0.
     */
    private int languageId(int id) {
        try {
            if (!"string".equals(base.getResourceTypeName(id))) {
                return 0;
            }
            return language.getIdentifier(base.getResourceEntryName(id), "string", languagePackage);
        } catch (NotFoundException e) {
            return 0;
        }
    }

    @Override
    public CharSequence getText(int id) throws NotFoundException {
        int languageId = languageId(id);
        return languageId != 0 ? language.getText(languageId) : base.getText(id);
    }

    @Override
    public String getString(int id) throws NotFoundException {
        int languageId = languageId(id);
        return languageId != 0 ? language.getString(languageId) : base.getString(id);
    }

    @Override
    public String getString(int id, Object... formatArgs) throws NotFoundException {
        int languageId = languageId(id);
        return languageId != 0 ? language.getString(languageId, formatArgs) : base.getString(id, formatArgs);
    }
}
