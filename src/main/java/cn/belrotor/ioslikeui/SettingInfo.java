package cn.belrotor.ioslikeui;

import android.graphics.drawable.Drawable;

/**
 * One row of an IosLikeListContainer. Types: TYPE_SWITCH (a toggle), TYPE_ARROW (opens
 * something, with an optional foot text), TYPE_TEXT (a value shown in the foot), TYPE_BUTTON
 * (centred text) and TYPE_CHECK (a check mark while mDesc is "true").
 */
public abstract class SettingInfo {

    public static final int TYPE_SWITCH = 0;
    public static final int TYPE_ARROW = 1;
    public static final int TYPE_TEXT = 2;
    public static final int TYPE_BUTTON = 3;
    public static final int TYPE_CHECK = 4;

    final String mId;
    final int mType;
    final Drawable mIcon;
    final String mTitle;
    /** Row state: "true"/"false" for check rows. */
    public String mDesc;
    String mFoot;
    Drawable[] mFootDrawables;
    boolean mEnabled = true;
    boolean mBold;

    SettingInfo(String id, int type, Drawable icon, String title, String desc) {
        mId = id;
        mType = type;
        mIcon = icon;
        mTitle = title;
        mDesc = desc;
    }

    public String getId() {
        return mId;
    }

    /**
     * Text at the right end of the row; the container shows it on its next refresh.
     */
    public void setFoot(String foot) {
        mFoot = foot;
    }

    /**
     * Drawables around the foot text (left, top, right, bottom); all null removes them.
     */
    public void setFootDrawable(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        if (left == null && top == null && right == null && bottom == null) {
            mFootDrawables = null;
        } else {
            mFootDrawables = new Drawable[] { left, top, right, bottom };
        }
    }
}
