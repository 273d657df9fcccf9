/*
 * Builds the secret-message settings screen and runs its password and cache-time flows. The method
 * `a()` stacks a password row, a list of cache durations and, when secret contacts are enabled, a
 * contacts list with a footer. `onItemClick` serves both settings lists: the password row starts a
 * child activity, while a duration row stores the new time and closes the screen. Results come
 * back to `onActivityResult` by request code. Code 101 sets a first password, 102 checks the
 * current one, 103 replaces it, and 104 reloads the contacts list. The password is stored only as
 * its `hashCode()` under "secret_message_key", with -1 meaning none is set.
 */
package org.ralvoto.messages.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.CommonSettingInfo;
import cn.belrotor.ioslikeui.IosLikeConstant;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.IosLikeListView;
import cn.belrotor.ioslikeui.SettingInfo;
import cn.belrotor.ioslikeui.SettingsController;

import java.util.ArrayList;
import java.util.List;

import org.ralvoto.messages.adapter.SilentSecretAdapter;
import org.ralvoto.messages.util.HomeSettings;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.voice.Conversation;
import org.ralvoto.messages7.R;

public class SettingScretMessageActivity extends AbsSettingsActivity implements AdapterView.OnItemClickListener {

    private SettingsController settingsController;
    private IosLikeListContainer cacheContainer;
    private ListView silentList;
    View footerView;
    private TextView footerCountText;
    private TextView footerTopLine;
    private SilentSecretAdapter contactsAdapter;
    private TextView silentTitle;
    // password cache durations in milliseconds, matched by position with DOMAIN_NAME
    public static final int [] DOMAIN_INDEX = new int[] {180*1000,600*1000,30*60*1000,60 * 60*1000};
    /**
     * String resources that label each duration. They must keep the same length and order as
     * `DOMAIN_INDEX`, because one list position indexes both arrays.
     */
    public static final int [] DOMAIN_NAME = new int [] {R.string.em_setting_emessage_password_three_cache_time,
            R.string.em_setting_emessage_password_then_cache_time,R.string.em_setting_emessage_password_half_hour_cache_time,
            R.string.em_setting_emessage_password_hour_cache_time};

    /**
     * One `CommonSettingInfo` per duration, in `DOMAIN_INDEX` order, so a click position on the
     * cache list maps straight to an entry here.
     */
    private List cacheOptions;
    /**
     * Row now marked "true". It stays 0 if the stored time matches no entry, in which case no row
     * is marked at all.
     */
    private int selectedCacheIndex;
    /**
     * Read once when the screen is built. Later changes go to the stored setting and this field is
     * not updated.
     */
    private int sessionTime;

    /**
     * Builds the whole view in order: password row, cache durations, then the optional contacts
     * panel, each added below the previous one.
     */
    @Override
    protected final void a() {
        setTitle(getResources().getString(R.string.em_setting_emessage_secret_message));
        settingsController = SettingsController.getInstance(this, R.array.settings_main_top, R.array.settings_end);

        IosLikeListContainer container = new IosLikeListContainer(this);
        container.genListView(settingsController
                .getSettingInfoList(R.array.settings_secret_message_password_option));
        container.getListView().setOnItemClickListener(this);
        addView(container);

        // Falls back to `DOMAIN_INDEX[0]` (180000 ms) when nothing is stored, so a fresh install
        // marks the first row.
        sessionTime = HomeSettings.getInt2(this, "secret_message_session_time", DOMAIN_INDEX[0]);
        cacheContainer = new IosLikeListContainer(this);
        cacheOptions = new ArrayList();
        for(int i=0;i<DOMAIN_NAME.length;i++){
            CommonSettingInfo settingInfo = new CommonSettingInfo(""+(DOMAIN_NAME[i]+i),
                    4, null, getString(DOMAIN_NAME[i]), Boolean.FALSE.toString(), null);
            // For example, a stored 600000 equals `DOMAIN_INDEX[1]`, so row 1 gets `mDesc` "true"
            // and `selectedCacheIndex` becomes 1. Every other row keeps "false".
            if(sessionTime == DOMAIN_INDEX[i]){
                selectedCacheIndex = i;
                settingInfo.mDesc = "" + Boolean.TRUE.toString();
            }
            cacheOptions.add(settingInfo);
        }
        cacheContainer.genListView(cacheOptions);
        cacheContainer.setTitle(getResources().getString(R.string.em_setting_emessage_secret_message_password_cache));
        cacheContainer.getListView().setOnItemClickListener(this);

        addView(cacheContainer);

        // If this is false, the contacts views, the adapter and the footer fields all stay null.
        if(Conversation.isSecretContactsEnabled()){
            View contactsPanel = LayoutInflater.from(this).inflate(R.layout.setting_silent_message_layout, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = IosLikeConstant.ITEM_TOP_MARGIN;

            addView(contactsPanel, params);

            // Type 1 selects the secret-contact messages. The silent screen uses type 0.
            List list = MessageUtils.getMessagesByType(this, 1);
            footerView = LayoutInflater.from(this).inflate(R.layout.contacts_choose_footer_layout, null);
            footerView.setBackgroundResource(R.drawable.ioslike_listview_item_white);
            footerCountText = (TextView) footerView.findViewById(R.id.count_text);
            footerCountText.setHeight(IosLikeConstant.TITLE_BAR_HEIGHT);
            footerTopLine = (TextView) footerView.findViewById(R.id.footer_top_line);
            // An empty list shows the "new" label with the top divider. A non-empty list, or a
            // null one, shows "edit" and hides the divider.
            if(list != null && list.size() == 0){
                footerCountText.setText(getResources().getString(R.string.em_general_new));
                footerTopLine.setVisibility(View.VISIBLE);
            }
            else{
                footerCountText.setText(getResources().getString(R.string.em_general_edit));
                footerTopLine.setVisibility(View.GONE);
            }
            footerCountText.setTextColor(Color.parseColor("#ff007aff"));
            footerCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TEXT_SIZE);
            footerCountText.setGravity(Gravity.CENTER_VERTICAL);
            footerCountText.setPadding(IosLikeConstant.ITEM_LEFT_MARGIN, 0, 0, 0);


            // These are looked up through the activity rather than through `contactsPanel`, so
            // they are found only because the panel was added just above.
            silentTitle = (TextView) findViewById(R.id.silent_title);
            silentTitle.setVisibility(View.VISIBLE);
            silentTitle.setText(getResources().getString(R.string.em_desc_secret_from_contacts));
            silentTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TITLE_DESC_TEXT_SIZE);
            ((LinearLayout.LayoutParams)silentTitle.getLayoutParams()).setMargins(IosLikeConstant.ITEM_LEFT_MARGIN, 0, 0, IosLikeConstant.ITEM_TITLE_MARGIN);
            silentList = (ListView) findViewById(R.id.silent_list);
            // Contact rows get their own listener, so this activity's `onItemClick` only sees the
            // password row and the duration rows.
            silentList.setOnItemClickListener(new ContactChoseItemClickListener(this));
            silentList.setSelector(getResources().getDrawable(R.drawable.ioslike_listview_item));

            contactsAdapter = new SilentSecretAdapter(this, list, false, true);
            contactsAdapter.setLeftMargin(IosLikeConstant.ITEM_LEFT_MARGIN);
            silentList.addFooterView(footerView);
            silentList.setAdapter(contactsAdapter);
            // Sizes the list to fit its rows, then adds one `TITLE_BAR_HEIGHT`, the height given
            // to the footer text.
            IosLikeListView.setListViewHeightBasedOnChildren(silentList);
            silentList.getLayoutParams().height += IosLikeConstant.TITLE_BAR_HEIGHT;
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus){
            scrollToTop(0,0);
        }
    }

    /**
     * Tells the two lists apart by the id of the clicked item. Anything other than
     * "secret_message_password" is taken to be a duration row.
     */
    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long l) {
        SettingInfo settingInfo = (SettingInfo) adapterView.getItemAtPosition(position);
        if ("secret_message_password".equals(settingInfo.getId())) {
            // -1 means no password has been set. That leads to the create flow (101); otherwise
            // the current password is checked first (102).
            int key = HomeSettings.getInt2(this, "secret_message_key", -1);
            if (key == -1) {
                Intent enhancedPasswordCipherActivity = new Intent(this,EnhancedPasswordCipherActivity.class);
                enhancedPasswordCipherActivity.putExtra("usage", 1);
                startActivityForResult(enhancedPasswordCipherActivity, 101);
            } else {
                Intent intent = new Intent(this, EnhancedPasswordInputActivity.class);
                intent.putExtra("correct_password", key);
                startActivityForResult(intent, 102);
            }
        }
        else {
            // Position is used directly as an index into `DOMAIN_INDEX`. This holds only because
            // the cache list rows were built in that array's order.
            HomeSettings.putInt2(this, "secret_message_session_time", DOMAIN_INDEX[position]);
            setResult(101);
            // Moves the "true" mark from the old row to the clicked one before refreshing the
            // list. If the same row is clicked, the second assignment leaves it marked.
            CommonSettingInfo oldInfo = (CommonSettingInfo) cacheOptions.get(selectedCacheIndex);
            CommonSettingInfo newInfo = (CommonSettingInfo) cacheOptions.get(position);
            oldInfo.mDesc = ""+Boolean.FALSE.toString();
            newInfo.mDesc = ""+Boolean.TRUE.toString();
            cacheContainer.updateListView();
            selectedCacheIndex = position;
            // The screen closes after any duration choice, so the caller sees result 101 straight
            // away.
            finish();
        }
    }

    /**
     * Request 104 is handled before the null check on `data`, so the contacts list is reloaded
     * even when no intent comes back.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(104 == requestCode){
            List list = MessageUtils.getMessagesByType(this, 1);
            contactsAdapter.setItems(list);
            contactsAdapter.notifyDataSetChanged();
            IosLikeListView.setListViewHeightBasedOnChildren(silentList);
            silentList.getLayoutParams().height += IosLikeConstant.TITLE_BAR_HEIGHT;
            if(list != null && list.size() == 0){
                footerCountText.setText(getResources().getString(R.string.em_general_new));
                footerTopLine.setVisibility(View.VISIBLE);
            }
            else{
                footerCountText.setText(getResources().getString(R.string.em_general_edit));
                footerTopLine.setVisibility(View.GONE);
            }
            return;
        }

        // The password requests need extras from the returned intent. A cancelled child activity
        // that sent nothing is ignored.
        if (data == null) {
            return;
        }
        
        // Read fresh on each result, because the password flow may have stored a new hash since
        // the screen opened.
        int key = HomeSettings.getInt2(SettingScretMessageActivity.this, "secret_message_key", -1);
        if (101 == requestCode) {
            String password = data.getStringExtra("password");
            savePassword(password, key);
        } else if (102 == requestCode) {
            // Only a successful check opens the cipher screen in mode 0 to enter a new password
            // (103).
            if (data.getBooleanExtra("verify_result", false)) {
                Intent intent = new Intent(this, EnhancedPasswordCipherActivity.class);
                intent.putExtra("usage", 0);
                startActivityForResult(intent, 103);
            }
        } else if (103 == requestCode) {
            String password = data.getStringExtra("password");
            // A cancelled result or an empty password keeps the old hash and shows the failure
            // toast.
            if(resultCode!=Activity.RESULT_CANCELED && !TextUtils.isEmpty(password)){
                HomeSettings.putInt2(SettingScretMessageActivity.this, "secret_message_key", password.hashCode());
                Toast.makeText(this, this.getResources().getString(R.string.em_change_password_ok),
                        Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(this, this.getResources().getString(R.string.em_change_password_fail),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Compares the entered password's hash with the stored key. A match starts the change flow
     * (103). No stored key (-1) stores this hash as the first password. Any other value shows the
     * wrong-password toast. An empty or null password does nothing.
     */
    public void savePassword(String password, int key){
        if (!TextUtils.isEmpty(password)) {
            int hashCode = password.hashCode();
            if (key == hashCode) {
                Intent intent = new Intent(this, EnhancedPasswordCipherActivity.class);
                intent.putExtra("usage", 0);
                startActivityForResult(intent, 103);
            } else if(key == -1){
                HomeSettings.putInt2(this, "secret_message_key", hashCode);
            }else {
                Toast.makeText(SettingScretMessageActivity.this,
                        this.getResources().getString(R.string.elp_screenlocker_error_password), Toast.LENGTH_SHORT)
                        .show();
            }

        }
    }

    @Override
    public void setTitle(CharSequence title) {
        TextView t = (TextView) findViewById(R.id.title);
        t.setText(title);
        // `setTextSize(float)` takes sp, so the pixel dimension is converted first.
        t.setTextSize(MessageUtils.pxToSp(this, getResources().getDimension(R.dimen.ios_activity_title_size)));
        t.setTextColor(getResources().getColor(R.color.ios_navigation_bar_title_color));

        // The second title view gets the same text but keeps its own size and colour.
        TextView t2 = (TextView) findViewById(R.id.titleAlpha);
        t2.setText(title);
    }
}
