package cn.belrotor.ioslikeui;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Builds the rows of the settings screens from string arrays (those from the first to the last
 * array id given to getInstance, settings_main_top to settings_end). Each row takes five
 * items of its array: id, type (a SettingInfo TYPE_ value), title, desc (the state of a check
 * row, or the first foot text) and the class name of its CommonSettingInfo.SettingCallback
 * (empty for none). Row lists are made once and shared until reload().
 */
public final class SettingsController {

    private static final String TAG = "SettingsController";
    private static final int FIELDS = 5;

    private static SettingsController instance;

    private final Context context;
    private final int firstId;
    private final int lastId;
    private final HashMap<Integer, List> lists = new HashMap<Integer, List>();

    private SettingsController(Context context, int firstId, int lastId) {
        this.context = context.getApplicationContext();
        this.firstId = firstId;
        this.lastId = lastId;
    }

    public static synchronized SettingsController getInstance(Context context, int firstId, int lastId) {
        if (instance == null || instance.firstId != firstId || instance.lastId != lastId) {
            instance = new SettingsController(context, firstId, lastId);
        }
        return instance;
    }

    /**
     * Drops the rows made so far, so the next getInstance reads the arrays again.
     */
    public static synchronized void reload() {
        instance = null;
    }

    /**
     * Rows of one array; the same list each time until reload().
     */
    public synchronized List getSettingInfoList(int arrayId) {
        List list = lists.get(Integer.valueOf(arrayId));
        if (list == null) {
            list = readList(arrayId);
            lists.put(Integer.valueOf(arrayId), list);
        }
        return list;
    }

    private List readList(int arrayId) {
        ArrayList list = new ArrayList();
        String[] items;
        try {
            items = context.getResources().getStringArray(arrayId);
        } catch (Resources.NotFoundException e) {
            Log.w(TAG, "no array " + Integer.toHexString(arrayId));
            return list;
        }
        for (int i = 0; i + FIELDS <= items.length; i += FIELDS) {
            int type;
            try {
                type = Integer.parseInt(items[i + 1].trim());
            } catch (NumberFormatException e) {
                Log.w(TAG, "bad type of row " + items[i]);
                continue;
            }
            String desc = TextUtils.isEmpty(items[i + 3]) ? null : items[i + 3];
            CommonSettingInfo info = new CommonSettingInfo(items[i], type, null, items[i + 2], desc,
                    newCallback(items[i + 4]));
            if (desc != null && type != SettingInfo.TYPE_CHECK) {
                info.setFoot(desc);
            }
            list.add(info);
        }
        return list;
    }

    private static CommonSettingInfo.SettingCallback newCallback(String className) {
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        try {
            return (CommonSettingInfo.SettingCallback) Class.forName(className.trim()).newInstance();
        } catch (Exception e) {
            Log.w(TAG, "no callback " + className + ": " + e);
            return null;
        }
    }
}
