package cn.belrotor.ioslikeui;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * A settings row with an optional callback that gives its value and hears its changes.
 */
public class CommonSettingInfo extends SettingInfo {

    public interface SettingCallback {
        /** Value shown by the row: the state of a switch, the foot text of the others. */
        Object getValue(Context context, CommonSettingInfo info);

        /** The user changed the row; value is the new state of a switch. */
        void onClick(Context context, CommonSettingInfo info, Object value);

        /** Asks the callback to bring the row up to date before it is drawn again. */
        void updateStatus(Context context, CommonSettingInfo info, Object actionObj);
    }

    final SettingCallback mCallback;
    /** State of a switch row. */
    boolean mToggle;

    public CommonSettingInfo(String id, int type, Drawable icon, String title, String desc, SettingCallback callback) {
        super(id, type, icon, title, desc);
        mCallback = callback;
    }

    /**
     * Sets the state a switch row shows, e.g. to undo a change that failed.
     */
    public void setToggle(boolean on) {
        mToggle = on;
    }
}
