/*
 * Builds the PGP settings screen and saves the choices made on it. The screen holds three
 * single-choice lists (password cache time, file size, how long decrypted files are kept), a
 * delete-file option list, a keyring entry and a keyserver text field. a() builds the views in
 * display order and marks the row that matches each saved value by setting its mDesc to "true".
 * onItemClick saves a tapped value and moves the mark, using the selected*Index fields that a()
 * fills in. The back key calls saveValue, which stores the keyserver and closes the screen.
 */
package org.ralvoto.messages.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.CommonSettingInfo;
import cn.belrotor.ioslikeui.IosLikeConstant;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.SettingInfo;
import cn.belrotor.ioslikeui.SettingsController;

import java.util.ArrayList;
import java.util.List;

import org.ralvoto.messages.util.HomeSettings;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages7.R;

public class SettingPGPMessageActivity extends AbsSettingsActivity
        implements AdapterView.OnItemClickListener {

    /**
     * Supplies the setting info lists for the resource arrays passed to getSettingInfoList.
     */
    private SettingsController settingsController;

    /**
     * The three choice containers are kept as fields so onItemClick can refresh the list it has
     * just changed.
     */
    private IosLikeListContainer passwordCacheContainer;
    private IosLikeListContainer fileSizeContainer;
    private IosLikeListContainer deleteFileContainer;

    /**
     * Values read from storage in a(), then compared exactly against the option arrays to find the
     * marked row.
     */
    private long selectedTimeValue;
    private long selectedFileSize;
    private long selectedDeleteFileTime;
    /**
     * Position of the marked row in each list, which onItemClick uses to unmark it. If no option
     * matches the saved value, it stays at its default 0 and no row starts marked.
     */
    private int selectedTimeIndex;
    private int selectedFileIndex;
    private int selectedDeleteFileIndex;
    /**
     * Raw lists of CommonSettingInfo, one per option, in the same order as the matching value
     * array, so a list position is also an array index.
     */
    private List timeInfos;
    private List fileInfos;
    private List deleteFileInfos;

    private final long minuteMillis = 60L * 1000L;
    private final long megabyteSize = 1024L * 1024L;

    /**
     * Ids set on the three choice ListViews so onItemClick can tell, through parent.getId(), which
     * list was tapped.
     */
    private final int timeListId = 1001;
    private final int deleteFileListId = 1002;
    private final int fileListId = 1003;

    /**
     * Labels parallel to DOMAIN_TIME_INDEX. Both arrays are indexed by the same i and position, so
     * they must keep the same length and order.
     */
    public static final int[] DOMAIN_TIME_NAME = new int[]{
            R.string.em_setting_emessage_password_three_cache_time,
            R.string.em_setting_emessage_password_then_cache_time,
            R.string.em_setting_emessage_password_hour_cache_time,
            R.string.em_emessage_pgp_eight_time,
            R.string.em_emessage_pgp_always_time
    };

    /**
     * Cache times in milliseconds: 180000 (3 min), 600000, 3600000, 28800000, and -1, which is
     * paired with the last label.
     */
    public final long[] DOMAIN_TIME_INDEX = new long[]{3 * 60L * 1000L, 10 * 60L * 1000L,
            60L * 60L * 1000L, 8 * 60L * 60L * 1000L, -1};

    public static final int[] DOMAIN_DEL_FILE_TIME_NAME = new int[]{
            R.string.em_general_time_one_minute,
            R.string.em_setting_emessage_password_then_cache_time,
            R.string.em_setting_emessage_password_half_hour_cache_time,
            R.string.em_general_time_four_hours,
            R.string.em_emessage_pgp_eight_time,
            R.string.em_emessage_pgp_always_time
    };
    /**
     * Keep times in milliseconds, parallel to DOMAIN_DEL_FILE_TIME_NAME: 60000, 600000, 1800000,
     * 14400000, 28800000, and -1 for the last label.
     */
    public final long[] DOMAIN_DEL_FILE_INDEX = new long[]{1 * minuteMillis,
            10 * minuteMillis, 30 * minuteMillis, 4 * 60 * minuteMillis,
            8 * 60 * minuteMillis, -1};

    public static final int[] DOMAIN_FILE_NAME = new int[]{
            R.string.em_receive_online_files_never,
            R.string.em_emessage_pgp_file_two_mb,
            R.string.em_emessage_pgp_file_five_mb,
            R.string.em_emessage_pgp_file_ten_mb,
            R.string.em_receive_online_files_always
    };
    /**
     * Byte sizes parallel to DOMAIN_FILE_NAME: -1, 2097152 (2 MB), 5242880, 10485760, and 0 for
     * the last label.
     */
    public final long[] DOMAIN_FILE_INDEX = new long[]{-1, 2 * megabyteSize,
            5 * megabyteSize, 10 * megabyteSize, 0};
    /**
     * Keyserver views. They are looked up in a() only after their inflated layout has been added
     * to the screen.
     */
    private EditText keyserverInput = null;
    private TextView keyserverTitle = null;

    // Shows the soft keyboard for the given view
    static void showSoftInput(SettingPGPMessageActivity activity, View view) {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, 0);
    }

    /**
     * Builds the whole screen. Views appear in the order they are added: the delete-file option
     * list, the keyring list, the cache-time list, the file-size list, the keep-time list, then
     * the keyserver block. setTitle runs first and needs the title views to exist.
     */
    @Override
    protected final void a() {
        setTitle(getResources().getString(R.string.em_setting_emessage_PGPEncryptedMessage));
        enableLeftButton(true, getResources().getString(R.string.return_button), new PgpClickListener(this));
        settingsController = SettingsController
                .getInstance(this, R.array.settings_main_top, R.array.settings_end);

        // This ListView gets no id, so a tap on it matches none of the three list ids. Only the
        // "mykeyrings" branch in onItemClick can react to it.
        IosLikeListContainer delFileDelIosLikeListContainer = new IosLikeListContainer(this);
        delFileDelIosLikeListContainer.genListView(settingsController
                .getSettingInfoList(R.array.pgp_delete_file_option));
        delFileDelIosLikeListContainer.getListView().setOnItemClickListener(this);
        addView(delFileDelIosLikeListContainer);

        // A row whose id is "mykeyrings" opens MyKeyringActivity through onItemClick.
        IosLikeListContainer mykeyringIosLikeListContainer = new IosLikeListContainer(this);
        mykeyringIosLikeListContainer.genListView(settingsController
                .getSettingInfoList(R.array.mykeyrings));
        mykeyringIosLikeListContainer.getListView().setOnItemClickListener(this);
        addView(mykeyringIosLikeListContainer);

        // Defaults are DOMAIN_TIME_INDEX[0] = 180000 ms and DOMAIN_FILE_INDEX[1] = 2097152 bytes,
        // so a first run marks the 3-minute row and the 2 MB row.
        selectedTimeValue = HomeSettings.getLong2(this, "pgp_time_key", DOMAIN_TIME_INDEX[0]);
        selectedFileSize = HomeSettings.getLong2(this, "pgp_file_key", DOMAIN_FILE_INDEX[1]);
        passwordCacheContainer = new IosLikeListContainer(this);
        timeInfos = new ArrayList();
        for (int i = 0; i < DOMAIN_TIME_NAME.length; i++) {
            // The row id is the decimal text of the option value, e.g. "600000". onItemClick
            // compares against this text. mDesc works as the checked flag, "true" or "false".
            CommonSettingInfo timeInfo = new CommonSettingInfo(
                    "" + DOMAIN_TIME_INDEX[i],
                    4,
                    null, getString(DOMAIN_TIME_NAME[i]), "false",
                    null);
            // An exact long match; a stored value that is not one of the options leaves every row
            // unmarked.
            if (selectedTimeValue == DOMAIN_TIME_INDEX[i]) {
                selectedTimeIndex = i;
                timeInfo.mDesc = "true";
            }
            timeInfos.add(timeInfo);
        }
        passwordCacheContainer.genListView(timeInfos);
        passwordCacheContainer.setTitle(getResources().getString(R.string.em_setting_emessage_secret_message_password_cache));
        passwordCacheContainer.getListView().setOnItemClickListener(this);
        // Tags this ListView with timeListId so onItemClick can pick the cache-time branch.
        passwordCacheContainer.getListView().setId(timeListId);
        addView(passwordCacheContainer);

        fileSizeContainer = new IosLikeListContainer(this);
        fileInfos = new ArrayList();
        for (int i = 0; i < DOMAIN_FILE_NAME.length; i++) {
            CommonSettingInfo fileInfo = new CommonSettingInfo(
                    "" + DOMAIN_FILE_INDEX[i],
                    4,
                    null, getString(DOMAIN_FILE_NAME[i]), "false",
                    null);
            if (selectedFileSize == DOMAIN_FILE_INDEX[i]) {
                selectedFileIndex = i;
                fileInfo.mDesc = "true";
            }
            fileInfos.add(fileInfo);
        }
        fileSizeContainer.genListView(fileInfos);
        fileSizeContainer.setTitle(getResources().getString(R.string.em_emessage_pgp_file_encryption));
        fileSizeContainer.getListView().setOnItemClickListener(this);
        fileSizeContainer.getListView().setId(fileListId);
        addView(fileSizeContainer);

        // Unlike the other two lists, the keep time is read through MessageUtils2 rather than
        // HomeSettings.
        selectedDeleteFileTime = MessageUtils2.getPgpDeleteFileTime(this);
        deleteFileContainer = new IosLikeListContainer(this);
        deleteFileInfos = new ArrayList();
        for (int i = 0; i < DOMAIN_DEL_FILE_TIME_NAME.length; i++) {
            CommonSettingInfo delFileInfo = new CommonSettingInfo(
                    "" + DOMAIN_DEL_FILE_INDEX[i],
                    4,
                    null, getString(DOMAIN_DEL_FILE_TIME_NAME[i]), "false",
                    null);
            if (selectedDeleteFileTime == DOMAIN_DEL_FILE_INDEX[i]) {
                selectedDeleteFileIndex = i;
                delFileInfo.mDesc = "true";
            }
            deleteFileInfos.add(delFileInfo);
        }
        deleteFileContainer.genListView(deleteFileInfos);
        deleteFileContainer.setTitle(getResources().getString(R.string.em_pgp_Keep_decrypted_file));
        deleteFileContainer.getListView().setOnItemClickListener(this);
        deleteFileContainer.getListView().setId(deleteFileListId);
        addView(deleteFileContainer);
        // Inflated without a parent, so it only gets layout params when addView attaches it with a
        // fill-width, wrap-height layout and a top margin.
        View keyserverLayout = LayoutInflater.from(this).
                inflate(R.layout.keyserver_layout, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = IosLikeConstant.ITEM_TOP_MARGIN;
        addView(keyserverLayout, layoutParams);
        // findViewById finds these children only because the keyserver layout was added just
        // above.
        keyserverTitle = (TextView) findViewById(R.id.keyserver_title);
        keyserverTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TITLE_DESC_TEXT_SIZE);
        keyserverTitle.setPadding(IosLikeConstant.ITEM_LEFT_MARGIN, 0, 0, IosLikeConstant.ITEM_TITLE_MARGIN);
        keyserverInput = (EditText) findViewById(R.id.keyserver);
        // Changes the EditText's existing layout params in place to indent it like the list items.
        LinearLayout.LayoutParams linearLayout = (LinearLayout.LayoutParams) keyserverInput.getLayoutParams();
        linearLayout.leftMargin = IosLikeConstant.ITEM_LEFT_MARGIN;
        // Pre-fills the field with the stored key server.
        keyserverInput.setText(MessageUtils2.getKeyServer(this));
        keyserverInput.setOnClickListener(new PgpFocusClickListener(this));
        keyserverInput.setHeight(IosLikeConstant.TITLE_BAR_HEIGHT);
    }


    /**
     * Returns true for every key, so all key presses are consumed. Back saves and closes through
     * saveValue; other keys get no default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                saveValue();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Trims the input first. Whitespace-only text such as "  " becomes empty, and the default key
     * server is stored instead. finish() then closes the screen whatever was saved.
     */
    public void saveValue() {
        String keyServer = keyserverInput.getText().toString().trim();
        if (!TextUtils.isEmpty(keyServer)) {
            MessageUtils2.setKeyServer(this, keyServer);
        } else {
            MessageUtils2.setKeyServer(this, MessageUtils2.getDefaultKeyServer(this));
        }
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows come from different containers, so the list is found through parent.getId() and the
        // option through the row's id.
        SettingInfo itemInfo = (SettingInfo) parent.getItemAtPosition(position);
        String curId = itemInfo.getId();
        int listIndex = parent.getId();

        // Checked before the list id, so a keyring row works from any container.
        if ("mykeyrings".equals(curId)) {
            Intent intent = new Intent(this, MyKeyringActivity.class);
            startActivity(intent);
        } else if (timeListId == listIndex && curId.equals(String.valueOf(DOMAIN_TIME_INDEX[position]))) {
            HomeSettings.putLong2(SettingPGPMessageActivity.this, "pgp_time_key", DOMAIN_TIME_INDEX[position]);
            // Unmarks the old row before marking the new one. If the same row is tapped again,
            // both are the same object and it ends up "true". The index is updated after the
            // refresh.
            CommonSettingInfo checkedInfo = (CommonSettingInfo) timeInfos.get(selectedTimeIndex);
            CommonSettingInfo curInfo = (CommonSettingInfo) timeInfos.get(position);
            checkedInfo.mDesc = "false";
            curInfo.mDesc = "true";
            passwordCacheContainer.updateListView();
            selectedTimeIndex = position;
        } else if (fileListId == listIndex && curId.equals(String.valueOf(DOMAIN_FILE_INDEX[position]))) {
            // Stores the byte value under "pgp_file_key", the same key a() reads.
            HomeSettings.putLong2(SettingPGPMessageActivity.this, "pgp_file_key", DOMAIN_FILE_INDEX[position]);
            CommonSettingInfo checkedInfo = (CommonSettingInfo) fileInfos.get(selectedFileIndex);
            CommonSettingInfo curInfo = (CommonSettingInfo) fileInfos.get(position);
            checkedInfo.mDesc = "false";
            curInfo.mDesc = "true";
            fileSizeContainer.updateListView();
            selectedFileIndex = position;
        } else if (deleteFileListId == listIndex && curId.equals(String.valueOf(DOMAIN_DEL_FILE_INDEX[position]))) {
            // Saved through MessageUtils2, the same helper a() reads the keep time from.
            MessageUtils2.setPgpDeleteFileTime(SettingPGPMessageActivity.this, DOMAIN_DEL_FILE_INDEX[position]);
            CommonSettingInfo checkedInfo = (CommonSettingInfo) deleteFileInfos.get(selectedDeleteFileIndex);
            CommonSettingInfo curInfo = (CommonSettingInfo) deleteFileInfos.get(position);
            checkedInfo.mDesc = "false";
            curInfo.mDesc = "true";
            deleteFileContainer.updateListView();
            selectedDeleteFileIndex = position;
        }
    }

    /**
     * Only passes the result on to the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Request codes 101, 102 and 103. Only PASSWORD_RESET_RESULT is used in the shown code.
     */
    public final int PASSWORD_INPUT_RESULT = 101;
    public final int PADDWORD_CHECK_RESULT = PASSWORD_INPUT_RESULT + 1;
    public final int PASSWORD_RESET_RESULT = PADDWORD_CHECK_RESULT + 1;

    /**
     * Compares String.hashCode of the input with the stored hash. A match opens
     * EnhancedPasswordCipherActivity with usage 0 and request code 103. A stored hash of -1 saves
     * the new hash under "secret_message_key". Any other stored hash shows an error toast. An
     * empty password does nothing.
     */
    public void savePassword(String password, int savedPasswordHash) {
        if (!TextUtils.isEmpty(password)) {
            int pwHash = password.hashCode();
            if (savedPasswordHash == pwHash) {
                Intent intent = new Intent(this, EnhancedPasswordCipherActivity.class);
                intent.putExtra("usage", 0);
                startActivityForResult(intent, PASSWORD_RESET_RESULT);
            } else if (savedPasswordHash == -1) {
                HomeSettings.putInt2(SettingPGPMessageActivity.this,
                        "secret_message_key", pwHash);
            } else {
                Toast.makeText(this, getResources().getString(R.string.elp_screenlocker_error_password),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sets both title views to the same text. The size is converted from the pixel dimension to sp
     * through MessageUtils.pxToSp before it is passed to setTextSize.
     */
    @Override
    public void setTitle(CharSequence title) {
        TextView titleBarTextView = (TextView) findViewById(R.id.title);
        titleBarTextView.setText(title);
        titleBarTextView.setTextSize(MessageUtils.pxToSp(this,
                getResources().getDimension(R.dimen.ios_activity_title_size)));
        titleBarTextView.setTextColor(getResources().getColor(R.color.ios_navigation_bar_title_color));
        // The titleAlpha view gets the same text but keeps its own size and color.
        TextView alphaTitle = (TextView) findViewById(R.id.titleAlpha);
        alphaTitle.setText(title);
    }
}
