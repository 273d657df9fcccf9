/*
 * Builds a settings screen from sections read through a SettingsController, each shown in an
 * IosLikeListContainer, and handles taps and ringtone-picker results for them. a() creates the
 * sections in order, prepares three item groups from the charge-sound list so rows can later be
 * added or removed, sets the initial sound names and silent flag, and registers a state listener
 * and two broadcast receivers. Tapping the SMS sound or charge sound row opens the system ringtone
 * picker. onActivityResult stores the chosen URI through MessageUtils2, updates the row's foot
 * text and sends broadcasts. onResume re-applies the shielded state, and onDestroy unregisters the
 * receivers.
 */
package org.ralvoto.messages.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.SettingInfo;
import cn.belrotor.ioslikeui.SettingsController;

import java.util.ArrayList;
import java.util.List;

import org.ralvoto.messages.util.ConnectionSettings;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.util.StateListener;
import org.ralvoto.messages7.R;

/**
 * <p>
 * ClassName: GeneralOptionsSettingActivity
 * </p>
 * <p>
 * Description：通用选项设置活动类，用于控制通用选项的设置、用户选择后的相关属性的更新。
 * 此类继承了AbsSettingsActivity，实现了其定义的抽象方法。完成主界面默认UIS的构成，
 * 具体绘制交由AbsSettingsActivity类实现。也负责完成与偏好设置修改相关的逻辑；
 * </p>
 * 
 */
public class GeneralOptionsSettingActivity extends AbsSettingsActivity implements AdapterView.OnItemClickListener {

    /**
     * Created in a(); the charge-sound receiver also uses it to reload its setting list.
     */
    SettingsController settingsController;

    /**
     * 通知设置部分设置容器与设置项目集合
     */
    IosLikeListContainer notificationContainer;
    /**
     * The last entry is treated as the SMS sound row: onActivityResult writes the picked
     * ringtone's title to it as foot text.
     */
    List<SettingInfo> smsSettings;

    /**
     * 控制短信设置更新的广播接收器
     */
    private RefreshUiReceiver uiRefreshReceiver;

    /**
     * 充电提示音设置项集合
     */
    List<SettingInfo> chargeSoundSettings;

    /**
     * 充电提示音设置部分设置容器
     */
    IosLikeListContainer chargeSoundContainer;
    /**
     * 显示主题设置部分设置容器与设置项目集合
     */
    private IosLikeListContainer subjectContainer;
    private List subjectSettings;

    /**
     * 声音开关、免打扰模式设置部分设置容器与设置项目集合
     */
    private IosLikeListContainer nightSilentContainer;
    private List nightSilentSettings;

    /**
     * Emoji设置部分设置容器与设置项目集合
     */
    private IosLikeListContainer emojiAlterContainer;
    private List emojiAlterSettings;
    /**
     * Emoji设置部分设置容器与设置项目集合
     */
    private IosLikeListContainer smsEmojiContainer;
    private List smsEmojiSettings;

    /**
     * 充电提示音名称
     */
    String chargeSoundName;

    /**
     * 短信铃声名称
     */
    String ringtoneName;

    /**
     * 选择短信提示音结果码
     */
    public final static int CHOOSE_SMS_SOUND = 101;

    /**
     * 选择充电提示音结果码
     */
    public final static int CHOOSE_CHARGE_SOUND = 102;

    /**
     * 声音开关“开”状态标识
     */
    private final int flagOn = 1;

    /**
     * 声音开关“关”状态标识
     */
    private final int flagOff = 0;

    /**
     * 主动触发主界面UI重绘的广播Action
     */
    public final static String REFRES_UI_ACTION = "org.ralvoto.REFRES_UI_ACTION";

    /**
     * 提示音变化的广播Action
     */
    public final static String REFRES_RINGING_ACTION = "org.ralvoto.RINGING_ACTION";

    /**
     * 静音、免打扰模式与振动属性同步Action
     */
    public final static String REFRES_VIBRATE_ACTION = "org.ralvoto.REFRES_VIBRATE_ACTION";

    /**
     * Setting id matched in onItemClick to open the SMS sound picker; checkShieldedStatus also
     * uses it to enable or disable that row.
     */
    private final String ringingKey = "ringing";

    /**
     * Setting id of the custom charge sound row; a tap on it opens the charge-sound picker.
     */
    private final String chargeSoundKey = "custom_charge_sound_choose_key";

    /**
     * Setting id whose tap opens EmojiManagementActivity.
     */
    private final String emojiKey = "emoji";

    final ActivityHandler2 preferenceListener = new GeneralOptionsHandler(this,
            this);

    /**
     * Description：声音开关状态监听器
     */
    private final StateListener preferenceObserver = new GeneralOptionsCallback(this);

    /**
     * <p>
     * Description：初始化配置项目与界面
     * </p>
     * 
     */
    @Override
    protected final void a() {
        // 设置界面标题
        setTitle(getResources().getString(R.string.em_general_options));

        SettingsController.reload();
        // 初始化通用选项设置控制器，读取所有配置
        settingsController = SettingsController.getInstance(
                GeneralOptionsSettingActivity.this, R.array.settings_main_top,
                R.array.settings_end);

        // create show subject part list
        subjectContainer = new IosLikeListContainer(this);
        subjectSettings = settingsController
                .getSettingInfoList(R.array.settings_show_subject);
        subjectContainer.genListView(subjectSettings);
        // Every section except the night-silent one sends taps to onItemClick, which acts only on
        // the ringing, charge sound and emoji ids.
        subjectContainer.getListView().setOnItemClickListener(this);
        addView(subjectContainer);

        // create notification part list
        notificationContainer = new IosLikeListContainer(this);
        notificationContainer.setTitle(getResources().getString(
                R.string.em_settings_notification_title));
        smsSettings = settingsController
                .getSettingInfoList(R.array.settings_sms);
        notificationContainer.genListView(smsSettings);
        notificationContainer.getListView().setOnItemClickListener(this);
        addView(notificationContainer);

        // 初始化声音开关、免打扰模式设置部分的容器并加入视图
        nightSilentContainer = new IosLikeListContainer(this);

        // No click listener is set on this section; checkShieldedStatus later hides the whole
        // section while SMS is shielded.
        nightSilentSettings = settingsController
                .getSettingInfoList(R.array.settings_night_silent);
        nightSilentContainer.genListView(nightSilentSettings);
        nightSilentContainer
                .setDescription(getResources()
                        .getString(
                                R.string.em_page_settings_switcher_do_not_disturb_desc));
        addView(nightSilentContainer);

        // create charge sound part list
        chargeSoundContainer = new IosLikeListContainer(this);
        chargeSoundSettings = settingsController
                .getSettingInfoList(R.array.chargesoundsettings);
        // Holds the charge-sounds switch from isChargeSoundsOpen; the custom-sound switch is read
        // separately further down.
        boolean isCustomChargeSoundOpen = MessageUtils2.isChargeSoundsOpen(getApplicationContext());

        // 为充电提示音设置部分初始化充电提示音列表，提供列表项的增删依据
        chargeSoundItemsFull.add(chargeSoundSettings.get(1));
        // The groups are filled from the list before the removals below. They need at least three
        // entries, because get(2) would fail on a shorter list.
        chargeSoundItemsFull.add(chargeSoundSettings.get(2));
        chargeSoundItemsBasic.add(chargeSoundSettings.get(1));
        chargeSoundItemsExtra.add(chargeSoundSettings.get(2));

        // 初始化提示音名称
        Uri resultChargeSoundUri = Uri.parse(MessageUtils2.getChargeSoundUri(getApplicationContext()));
        // A stored value of the literal text "null" means no charge sound has been chosen;
        // otherwise the ringtone title becomes the foot text of the third charge-sound row.
        if (resultChargeSoundUri != null
                && !"null".equals(resultChargeSoundUri.toString())) {
            chargeSoundName = MessageUtils.getRingtoneTitle(GeneralOptionsSettingActivity.this,
                    resultChargeSoundUri);
            ((SettingInfo) chargeSoundSettings.get(2)).setFoot(chargeSoundName);
        }
        // 如果充电提示音开关为关闭状态，只保留第一个列表项
        if (!isCustomChargeSoundOpen) {
            // Walking from the last index down to 1 keeps only the first row without any index
            // shifting; e.g. size 3 removes index 2, then index 1.
            for (int index = chargeSoundSettings.size() - 1; index > 0; index--) {
                chargeSoundSettings.remove(index);
            }
        } else {
            // 如果没有选择充电提示音，移除自选提示音选项并关闭自选提示音开关
            if (TextUtils.equals("null", MessageUtils2.getChargeSoundUri(getApplicationContext()))) {
                // If the custom switch is on but no sound is stored, the switch is turned off in
                // storage and the third row is dropped.
                MessageUtils2.setCustomChargeSoundsOpen(getApplicationContext(), false);
                chargeSoundSettings.remove(2);
            } else if (!MessageUtils2.isCustomChargeSoundsOpen(getApplicationContext())) {
                // The custom switch is off, so only the first two rows stay.
                chargeSoundSettings.remove(2);
            }
        }
        // The list view is generated only after trimming, so the first rows shown already match
        // the switches.
        chargeSoundContainer.genListView(chargeSoundSettings);
        chargeSoundContainer.getListView().setOnItemClickListener(this);
        addView(chargeSoundContainer);

        // create emoji alter part list
        emojiAlterContainer = new IosLikeListContainer(this);
        emojiAlterSettings = settingsController
                .getSettingInfoList(R.array.settings_emoji_alter);
        emojiAlterContainer.genListView(emojiAlterSettings);
        emojiAlterContainer.getListView().setOnItemClickListener(this);
        emojiAlterContainer.setDescription(getResources().getString(
                R.string.em_settings_emoji_alter_desc));
        addView(emojiAlterContainer);

        // create emoji part list
        smsEmojiContainer = new IosLikeListContainer(this);
        smsEmojiSettings = settingsController
                .getSettingInfoList(R.array.settings_sms_emoji);
        smsEmojiContainer.genListView(smsEmojiSettings);
        smsEmojiContainer.getListView().setOnItemClickListener(this);
        addView(smsEmojiContainer);

        // 如果已设置短信提示音，初始化短信提示音名称
        Uri resultUri = Uri.parse(MessageUtils2.getSmsSoundUri(getApplicationContext()));
        // Unlike the charge sound title, which is looked up inline, the SMS sound title is
        // resolved on a background thread through UriLoadRunnable.
        if (resultUri != null && !"null".equals(resultUri.toString())) {
            new Thread(new UriLoadRunnable(GeneralOptionsSettingActivity.this,
                    resultUri)).start();
        }
        // 初始化声音开关状态

        ConnectionSettings.getInstance(getApplicationContext());
        // The silent flag is written from ConnectionSettings.checkAccess(): no access sets SMS
        // silent, and access clears it.
        if (!ConnectionSettings.checkAccess()) {
            setSoundToggleOff();
        } else {
            setSoundToggleOn();
        }

        // Registers preferenceObserver so that later state changes reach GeneralOptionsCallback.
        ConnectionSettings.getInstance(getApplicationContext()).addStateListener(preferenceObserver);
        uiRefreshReceiver = new RefreshUiReceiver(this);
        IntentFilter uiRefreshReceiverFilter = new IntentFilter();
        uiRefreshReceiverFilter.addAction(REFRES_UI_ACTION);
        uiRefreshReceiverFilter.addAction(REFRES_RINGING_ACTION);
        // One receiver handles both the UI-refresh action and the ringing action.
        registerReceiver(uiRefreshReceiver, uiRefreshReceiverFilter);
        IntentFilter chargeSoundRefreshReceiverFilter = new IntentFilter();
        // This action is the one onActivityResult broadcasts when the stored charge sound reads
        // "null", so that case rebuilds the charge-sound section.
        chargeSoundRefreshReceiverFilter.addAction("mobil.ralvoto.message.CHARGE_SOUND_SETTINGS");
        chargeSoundReceiver = new GeneralOptionsSettingActivity$RefreshChargeSoundSettingsUiReceiver(this);
        registerReceiver(chargeSoundReceiver, chargeSoundRefreshReceiverFilter);
    }

    /**
     * Full holds charge-sound entries 1 and 2, Basic holds entry 1 and Extra holds entry 2; the
     * charge-sound receiver passes them to addToListView and removeFromListView.
     */
    final List chargeSoundItemsFull = new ArrayList();
    final List chargeSoundItemsBasic = new ArrayList();
    final List chargeSoundItemsExtra = new ArrayList();

    /**
     * <p>
     * Description：设置提示音，启动单击项目相关操作
     * </p>
     * 
     * @param view
     *            触发点击事件的View实例
     * @param position
     *            触发点击事件的View实例在parent中的位置
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long rowId) {
        // The clicked row's SettingInfo id picks the action; any id other than the three keys does
        // nothing.
        SettingInfo info = (SettingInfo) parent.getItemAtPosition(position);
        String id = info.getId();
        if (ringingKey.equals(id)) {
            // 如果是更改短信铃声
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            try {
                // 设置铃声选择服务铃声选择框，未设置铃声时的帮助信息及已设置的铃声
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT,
                        false);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT,
                        true);
                String existingUri = MessageUtils2.getSmsSoundUri(getApplicationContext());
                // A stored "null" means no sound has been chosen yet, so the picker opens with no
                // ringtone preselected.
                if (!TextUtils.equals("null", existingUri)) {
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
                            Uri.parse(existingUri));
                }
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
                        getResources().getString(R.string.em_sms_sound));
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
                        RingtoneManager.TYPE_NOTIFICATION);
                // 启动系统铃声选择服务
                startActivityForResult(intent, CHOOSE_SMS_SOUND);
            } catch (ActivityNotFoundException e) {
                // 如果未找到铃声服务，使用系统默认选择服务
                try {
                    // The fallback wraps the same intent in a chooser; if that also finds no
                    // activity, a short error toast is shown.
                    startActivityForResult(Intent.createChooser(intent,
                            getResources().getString(R.string.em_sms_sound)),
                            CHOOSE_SMS_SOUND);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(
                            GeneralOptionsSettingActivity.this,
                            getResources().getString(
                                    R.string.em_setting_toast_error),
                            Toast.LENGTH_SHORT).show();
                }
            }

        } else if (this.chargeSoundKey.equals(id)) {
            // 如果是更改充电提示音
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            // Unlike the SMS branch, this catches any Exception from the first attempt before
            // falling back to a chooser.
            try {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT,
                        false);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT,
                        true);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
                        getResources().getString(R.string.em_setting_choose_ring));
                String existingUri = MessageUtils2.getChargeSoundUri(getApplicationContext());
                if (!TextUtils.equals("null", existingUri)) {
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
                            Uri.parse(existingUri));
                }
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
                        RingtoneManager.TYPE_NOTIFICATION);
                startActivityForResult(intent, CHOOSE_CHARGE_SOUND);
            } catch (Exception e) {
                try {
                    startActivityForResult(Intent.createChooser(intent,
                            getResources().getString(R.string.em_setting_choose_ring)),
                            CHOOSE_CHARGE_SOUND);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(
                            GeneralOptionsSettingActivity.this,
                            getResources().getString(
                                    R.string.em_setting_toast_error),
                            Toast.LENGTH_SHORT).show();
                }
            }
        } else if (emojiKey.equals(id)) {
            // Emoji屏蔽修改
            Intent intent = new Intent(this, EmojiManagementActivity.class);
            this.startActivity(intent);
        }
    }

    /**
     * <p>
     * Description：接收选择铃声的结果，并更新相应UI与属性
     * </p>
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled picker, changes nothing, and data
        // is read only after this check.
        if (resultCode == RESULT_OK) {
            // 用户选择了某项铃声
            Uri resultUri = (Uri) data
                    .getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // A null picked URI also leaves the settings unchanged.
            if (resultUri != null) {
                // Both request codes share ringtoneName, so it keeps the title of the last pick.
                ringtoneName = MessageUtils.getRingtoneTitle(this, resultUri);
                // 保存提示音，更新提示音名称
                if (requestCode == CHOOSE_SMS_SOUND) {
                    // 如果是更改短信铃声
                    MessageUtils2.setSmsSoundUri(getApplicationContext(), resultUri.toString());

                    ((SettingInfo) smsSettings.get(smsSettings.size() - 1))
                            .setFoot(ringtoneName);

                } else if (requestCode == CHOOSE_CHARGE_SOUND) {
                    if (requestCode == CHOOSE_CHARGE_SOUND) {
                        // 如果是更改充电提示音
                        MessageUtils2.setChargeSoundPath(this, resultUri.toString());

                        // The picked URI is stored both as the charge sound path and as the charge
                        // sound URI.
                        MessageUtils2.setChargeSoundUri(getApplicationContext(), resultUri.toString());

                        // The foot text is written only while the third row is in the list; get(2)
                        // would fail on a trimmed list.
                        if (chargeSoundSettings.size() > 2)
                            ((SettingInfo) chargeSoundSettings.get(2))
                                    .setFoot(ringtoneName);
                    }
                    // Fires only when the stored value reads back as the text "null". The custom
                    // switch is then turned off, and the section-rebuild broadcast is sent to this
                    // package only.
                    if (TextUtils.equals("null", MessageUtils2.getChargeSoundUri(getApplicationContext()))) {
                        MessageUtils2.setCustomChargeSoundsOpen(getApplicationContext(), false);
                        Intent receiverIntent = new Intent(
                                "mobil.ralvoto.message.CHARGE_SOUND_SETTINGS");
                        receiverIntent.setPackage(getPackageName());
                        getApplicationContext().sendBroadcast(receiverIntent);
                    }

                    // Sent after every successful charge-sound pick, with setPackage limiting
                    // delivery to this app.
                    Intent receiverIntent = new Intent(
                            "mobil.ralvoto.message.REFRESH_CHARGE_SOUND");
                    receiverIntent.setPackage(getPackageName());
                    sendBroadcast(receiverIntent);

                }
            }
        }
    }

    /**
     * 充电提示音UI更新广播接收器
     */
    private GeneralOptionsSettingActivity$RefreshChargeSoundSettingsUiReceiver chargeSoundReceiver;

    /**
     * <p>
     * Description：按当前状态使设置项目可用性、更新开关与UI
     * </p>
     * 
     */
    public void checkShieldedStatus() {
        // When SMS is shielded, the SMS sound row is disabled and the night-silent section hidden;
        // otherwise both are restored, so each call can undo an earlier hide.
        if (MessageUtils2.isSmsShielded(GeneralOptionsSettingActivity.this)) {
            notificationContainer.setItemIsEnable(ringingKey, false);
            nightSilentContainer.setVisibility(View.GONE);
        } else {
            notificationContainer.setItemIsEnable(ringingKey, true);
            nightSilentContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sound off means silent on, so true is written to the SMS silent flag.
     */
    final void setSoundToggleOff() {

        MessageUtils2.setSmsSilent(getApplicationContext(), true);
    }

    /**
     * Sound on clears the SMS silent flag.
     */
    final void setSoundToggleOn() {

        MessageUtils2.setSmsSilent(getApplicationContext(), false);
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume, so the rows reflect the current shielded state each time the
        // screen comes back.
        checkShieldedStatus();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks allow for a destroy before a() registered the receivers; the charge
        // receiver is also cleared so it is not unregistered a second time.
        if (uiRefreshReceiver != null) {
            unregisterReceiver(uiRefreshReceiver);
        }
        if (chargeSoundReceiver != null) {
            unregisterReceiver(chargeSoundReceiver);
            chargeSoundReceiver = null;
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // getDimension returns pixels while setTextSize(float) takes sp, so the size is converted
        // with pxToSp first.
        final TextView textView = (TextView) findViewById(R.id.title);
        textView.setText(title);
        textView.setTextSize(MessageUtils.pxToSp(
                GeneralOptionsSettingActivity.this,
                getResources().getDimension(R.dimen.ios_activity_title_size)));
        textView.setTextColor(getResources().getColor(
                R.color.ios_navigation_bar_title_color));
        
        // The second title view gets the same text but keeps its own size and color.
        TextView alphaTitle  =  (TextView) findViewById(R.id.titleAlpha);
        alphaTitle.setText(title);

    }
}
