/*
 * Builds and drives the "Me" settings page on top of AbsSettingsActivity. a() adds a header, an
 * eMessage settings list, a personal-info layout and the me_page_setting layout, in that order,
 * then calls init() to style the static rows and attach one shared click listener to them. It also
 * registers two broadcast receivers, which onDestroy unregisters. The second entry of
 * settingInfoList is the login-status row: refreshLoginStatus, checkEmessageStatus and setFootText
 * all write its foot text or foot drawable, so that list must hold at least two entries before any
 * of them run. Actions that need the XMPP service (cloud files, coins, messaging) fetch
 * MmsApp.getXmppScript() each time. They open their screen only when it reports logged in;
 * otherwise they show a dialog, and they also send a retry broadcast when no script exists.
 */
package org.ralvoto.messages.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeConstant;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.SettingInfo;
import cn.belrotor.ioslikeui.SettingsController;
import cn.belrotor.ioslikeui.display.DisplayUtil;
import cn.belrotor.ioslikeui.display.IconDrawables;

import java.util.List;

import mobi.ralvoto.dialog.DialogUtil;

import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.contact.MessageItem;
import org.ralvoto.messages.util.ContactHelper;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.voice.Contact;
import org.ralvoto.messages.xmpp.IXMPPScript;
import org.ralvoto.messages7.R;

public class MePageSettingActivity extends AbsSettingsActivity {

    /**
     * Handler built with this activity passed twice, created when the activity instance is
     * constructed.
     */
    final WeakActivityHandler loginCallback = new MePageSettingHandler(this, this);

    /**
     * Message code for showing an error dialog; only its value is defined here.
     */
    public static final int ERROR_SHOW_DIALOG_MSG = 5;

    public static final int UNRIGEST_BROADCAST_RECIVER = 6;

    /**
     * Action for refreshReceiver, registered in a().
     */
    public final static String ME_VCARD_REFRESH = "org.ralvoto.me.REFRESH";
    /**
     * Action for uiRefreshReceiver, registered in a() after the first refresUI() call.
     */
    public final static String REFRES_UI_ACTION = "org.ralvoto.REFRES_UI_ACTION";

    /**
     * Status codes sent by refreshLoginStatus through sendRalvotoIdTipsBroadcast: 0 when logged
     * in, 1 on login failure, 3 when there is no network.
     */
    public static final int ESPREID_STATUS_LOGIN_OK = 0;
    public static final int ESPREID_STATUS_LOGIN_FAIL = 1;
    public static final int ESPREID_STATUS_LOGIN_NETWORK_ERROR = 3;
    public static final int ESPREID_STATUS_LOGIN_CONNECTING = 4;

    private TextView nameText;
    private ImageView photoImage;
    private TextView accountText;


    private final String appName = "eMessage";
    /**
     * Arrow background created once in init() and shared by every arrow ImageView; onDestroy drops
     * the reference.
     */
    private BitmapDrawable backgroundDrawable;
    /**
     * Foot drawable for the login-status row in error states; null until loadErrorDrawable runs.
     */
    Drawable errorDrawable;

    /**
     * Raw list from SettingsController; index 1 is cast to SettingInfo and used as the
     * login-status row.
     */
    List settingInfoList;
    IosLikeListContainer listContainer;

    private ImageView settingsArrow;
    private ImageView settingArrow;
    private ImageView localFilesArrow;
    private ImageView itemIcon;
    private ImageView localFilesIcon;
    private ImageView keyringIcon;
    private ImageView safeBoxIcon;
    private ImageView cloudFilesIcon;
    private ImageView notesIcon;
    private ImageView diariesIcon;
    private ImageView cashesIcon;
    private ImageView helpIcon;
    private RelativeLayout photoLayout;
    private LinearLayout headLayout;

    private ImageView cloudFilesArrow;
    private ImageView notesArrow;

    private ImageView diariesArrow;
    private ImageView cashesArrow;
    private ImageView helpArrow;
    private ImageView keyringArrow;
    private ImageView safeBoxArrow;

    private ImageView coinsIcon;
    private ImageView coinsArrow;

    private TextView settingsText;
    private TextView localFilesText;
    private TextView helpText;
    private TextView keyringText;
    private TextView safeBoxText;
    private TextView cloudFilesText;
    private TextView notesText;
    private TextView diaryText;
    private TextView cashesText;

    private TextView coinsText;
    private TextView titleText;
    private TextView descripText;

    private TextView helpBottomLine;
    private TextView localFilesBottomLine;

    private TextView coinsBottomLine;

    private final int defaultStatus = ESPREID_STATUS_LOGIN_OK;
    private Typeface typeface;
    /**
     * Listens for ME_VCARD_REFRESH; non-null only between a() and onDestroy.
     */
    private MePageLoginReceiver refreshReceiver;

    private MePageStatusReceiver uiRefreshReceiver;

    /**
     * Message body used by doAction when the contact has no stored name.
     */
    private final String defaultTag = "hi";

    /**
     * Shared by openCloudFiles, doAction and doMyCoins; each of them reassigns it from MmsApp
     * before use, so it can be null.
     */
    IXMPPScript xmppManager;


    /**
     * One listener instance set on every static text row and on the head layout in init().
     */
    private final View.OnClickListener clickListener = new MePageSettingClickListener(this);

    /**
     * Static bridge that lets package-level callers reach the private setFootText.
     */
    static void updateFootText(MePageSettingActivity activity, String text) {
        activity.setFootText(text);
    }

    /**
     * Opens the cloud-file groups screen only when the XMPP script exists and reports logged in. A
     * null script sends a retry broadcast and then falls into the dialog branch. A RemoteException
     * from isLoggedIn is only printed, so nothing opens and no dialog appears.
     */
    static void openCloudFiles(MePageSettingActivity activity) {
        activity.xmppManager = MmsApp.getXmppScript();
        if (activity.xmppManager == null) {
            MessageUtils.sendXmppRetryBroadcast(activity);
        }
        try {
            if (activity.xmppManager != null && activity.xmppManager.isLoggedIn()) {
                activity.startActivity(new Intent(activity, MyCloudFileGroupActivity.class));
            } else {
                DialogUtil.showDialog(activity, activity.getString(R.string.em_item_dialog_title),
                        activity.getResources().getString(R.string.em_item_dialog_content));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs in again with the stored account when eMessage is not logged in; a null manager sends
     * a retry broadcast instead.
     */
    static void startLogin(MePageSettingActivity activity) {
        // Read once into a local, so the background thread below uses the same instance that was
        // checked.
        final IXMPPScript manager = MmsApp.getXmppScript();
        if (manager == null) {
            MessageUtils.sendXmppRetryBroadcast(activity);
            return;
        }
        try {
            if (manager.isLoggedIn()) {
                return;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Both the first and second credential entries must be non-null; otherwise nothing is
        // started.
        final String[] accounts = MessageUtils2.getAccountCredentials(activity);
        if (accounts != null && accounts[0] != null && accounts[1] != null) {
            // The thread keeps the application context rather than the activity, and the number is
            // read on the calling thread before the thread starts.
            final android.content.Context context = activity.getApplicationContext();
            final String phoneNumber = MessageUtils2.getMyNumber(activity);
            new Thread(new Runnable() {
                public void run() {
                    MmsApp.loginXmpp(context, manager, accounts[0], accounts[1], phoneNumber);
                }
            }).start();
        }
    }

    /**
     * Opens the local files screen and marks in the intent that it was started from this page.
     */
    static void openLocalFiles(MePageSettingActivity activity) {
        Intent intent = new Intent(activity, MyLocalFilesActivity.class);
        intent.putExtra("intentFromKey", MyLocalFilesActivity.INTENT_FROM_MEPAGESETTINGS_ACTIVITY);
        activity.startActivity(intent);
    }

    static void openKeyring(MePageSettingActivity activity) {
        activity.startActivity(new Intent(activity, MyKeyringActivity.class));
    }

    /**
     * Loads the error icon used by refreshLoginStatus; until this runs its error branches pass
     * null as the foot drawable.
     */
    static void loadErrorDrawable(MePageSettingActivity activity) {
        activity.errorDrawable = activity.getResources().getDrawable(R.drawable.load_emessage_err);
    }

    /**
     * Shows the eMessage login state in the foot of the second list item.
     */
    static void refreshLoginStatus(MePageSettingActivity activity) {
        // The network check comes first. With no network, the login state is never queried and the
        // row shows the network error with no foot drawable.
        if (MessageUtils.isNetworkAvailable(activity)) {
            String[] accounts = MessageUtils2.getAccountCredentials(activity);
            // A null credentials array and an empty first entry are treated alike, and the foot
            // drawable is left as it was.
            if (TextUtils.isEmpty(accounts != null ? accounts[0] : null)) {
                activity.setFootText(activity.getResources().getString(R.string.em_login_none_status));
            } else {
                IXMPPScript manager = MmsApp.getXmppScript();
                // A null script sends a retry broadcast but still reaches the else branch below,
                // so the row shows the login error and status 1 is broadcast.
                if (manager == null) {
                    MessageUtils.sendXmppRetryBroadcast(activity);
                }
                try {
                    if (manager != null && manager.isLoggedIn()) {
                        activity.setFootText(activity.getResources().getString(R.string.em_logged_in));
                        MessageUtils.sendRalvotoIdTipsBroadcast(activity, ESPREID_STATUS_LOGIN_OK);
                        ((SettingInfo) activity.settingInfoList.get(1)).setFootDrawable(null, null, null, null);
                    } else {
                        activity.setFootText(activity.getResources().getString(R.string.em_login_error_status));
                        MessageUtils.sendRalvotoIdTipsBroadcast(activity, ESPREID_STATUS_LOGIN_FAIL);
                        ((SettingInfo) activity.settingInfoList.get(1)).setFootDrawable(activity.errorDrawable, null, null, null);
                    }
                } catch (RemoteException e) {
                    ((SettingInfo) activity.settingInfoList.get(1)).setFootDrawable(activity.errorDrawable, null, null, null);
                    // A RemoteException gives the same error text and icon as a failed login, but
                    // no status broadcast is sent.
                    activity.setFootText(activity.getResources().getString(R.string.em_login_error_status));
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    ((SettingInfo) activity.settingInfoList.get(1)).setFootDrawable(activity.errorDrawable, null, null, null);
                    // A missing string resource falls back the same way; getString here can fail
                    // again for the same reason.
                    activity.setFootText(activity.getResources().getString(R.string.em_login_error_status));
                    e.printStackTrace();
                }
            }
        } else {
            ((SettingInfo) activity.settingInfoList.get(1)).setFootDrawable(null, null, null, null);
            activity.setFootText(activity.getResources().getString(R.string.em_network_error));
            // Status 3 tells listeners there is no network, as distinct from status 1, a failed
            // login.
            MessageUtils.sendRalvotoIdTipsBroadcast(activity, ESPREID_STATUS_LOGIN_NETWORK_ERROR);
        }
    }

    /**
     * Finds, styles and wires the static rows of the me_page_setting and personal-info layouts. It
     * must run after those layouts are added in a(), because findViewById only finds views already
     * attached to the activity.
     */
    public void init() {

        //整体字体类型
        typeface = DisplayUtil.getLightTypeface(this);
        // A single drawable instance is set as the background of all eleven arrow views below.
        backgroundDrawable = IconDrawables.createTitleArrowDrawable(this);

        nameText = (TextView) findViewById(R.id.setting_name);
        helpText = (TextView) findViewById(R.id.setting_item_help);
        accountText = (TextView) findViewById(R.id.setting_ralvoto);
        settingsText = (TextView) findViewById(R.id.setting_item);
        localFilesText = (TextView) findViewById(R.id.setting_item_localfiles);
        helpBottomLine = (TextView) findViewById(R.id.bottom_line_help_first);
        localFilesBottomLine = (TextView) findViewById(R.id.bottom_line_localfiles_first);

        keyringText = (TextView) findViewById(R.id.setting_item_keyring);
        safeBoxText = (TextView) findViewById(R.id.setting_item_private_safe_box);
        titleText = (TextView) findViewById(R.id.setting_item_title);
        cloudFilesText = (TextView) findViewById(R.id.setting_item_cloudfiles);
        notesText = (TextView) findViewById(R.id.setting_item_notes);
        diaryText = (TextView) findViewById(R.id.setting_item_diaries);
        cashesText = (TextView) findViewById(R.id.setting_item_cashes);
        descripText = (TextView) findViewById(R.id.setting_item_descrip);

        photoImage = (ImageView) findViewById(R.id.setting_photo_img);
        settingsArrow = (ImageView) findViewById(R.id.setting_array);
        settingArrow = (ImageView) findViewById(R.id.setting_item_array);
        localFilesArrow = (ImageView) findViewById(R.id.setting_item_localfiles_array);
        keyringArrow = (ImageView) findViewById(R.id.setting_item_keyring_array);
        safeBoxArrow = (ImageView) findViewById(R.id.setting_item_private_safe_box_array);
        notesArrow = (ImageView) findViewById(R.id.setting_item_notes_array);
        diariesArrow = (ImageView) findViewById(R.id.setting_item_diaries_array);
        cashesArrow = (ImageView) findViewById(R.id.setting_item_cashes_array);
        cloudFilesArrow = (ImageView) findViewById(R.id.setting_item_cloudfiles_array);
        helpArrow = (ImageView) findViewById(R.id.setting_item_help_array);
        itemIcon = (ImageView) findViewById(R.id.setting_item_icon);
        localFilesIcon = (ImageView) findViewById(R.id.setting_item_localfiles_icon);
        keyringIcon = (ImageView) findViewById(R.id.setting_item_keyring_icon);
        safeBoxIcon = (ImageView) findViewById(R.id.setting_item_private_safe_box_icon);
        notesIcon = (ImageView) findViewById(R.id.setting_item_notes_icon);
        diariesIcon = (ImageView) findViewById(R.id.setting_item_diaries_icon);
        cashesIcon = (ImageView) findViewById(R.id.setting_item_cashes_icon);
        cloudFilesIcon = (ImageView) findViewById(R.id.setting_item_cloudfiles_icon);
        helpIcon = (ImageView) findViewById(R.id.setting_item_help_icon);

        coinsBottomLine = (TextView) findViewById(R.id.my_coins_bottom_line);
        coinsText = (TextView) findViewById(R.id.setting_item_coins);
        coinsIcon = (ImageView) findViewById(R.id.setting_item_coins_icon);
        coinsArrow = (ImageView) findViewById(R.id.setting_item_coins_array);


        photoLayout = (RelativeLayout) findViewById(R.id.settings_photo_layout);
        headLayout = (LinearLayout) findViewById(R.id.settings_head_layout);
        // The help and local-files rows keep their icons and arrows but have no bottom-line
        // TextView of their own here; each is paired with a separate bottom-line view.
        settingsArrow.setBackgroundDrawable(backgroundDrawable);
        settingArrow.setBackgroundDrawable(backgroundDrawable);
        localFilesArrow.setBackgroundDrawable(backgroundDrawable);
        keyringArrow.setBackgroundDrawable(backgroundDrawable);
        safeBoxArrow.setBackgroundDrawable(backgroundDrawable);
        notesArrow.setBackgroundDrawable(backgroundDrawable);
        diariesArrow.setBackgroundDrawable(backgroundDrawable);
        cashesArrow.setBackgroundDrawable(backgroundDrawable);
        cloudFilesArrow.setBackgroundDrawable(backgroundDrawable);
        helpArrow.setBackgroundDrawable(backgroundDrawable);

        coinsArrow.setBackgroundDrawable(backgroundDrawable);

        // Labels come from string resources, so the rows follow the device locale.
        helpText.setText(getResources().getString(R.string.em_item_help_text));
        notesText.setText(getResources().getString(R.string.em_my_notes));
        settingsText.setText(getResources().getString(R.string.menu_settings));
        localFilesText.setText(getResources().getString(R.string.em_my_local_files));
        keyringText.setText(getResources().getString(R.string.em_mykingring));
        safeBoxText.setText(getResources().getString(R.string.em_my_private_safe_box));
        cloudFilesText.setText(getResources().getString(R.string.em_my_cloud_files));
        titleText.setText(getResources().getString(R.string.em_item_title));
        diaryText.setText(getResources().getString(R.string.em_my_diary));
        cashesText.setText(getResources().getString(R.string.em_my_cashes));
        descripText.setText(getResources().getString(R.string.em_item_descrip));
        coinsText.setText(getResources().getString(R.string.em_setting_my_coins));

        helpText.setTypeface(typeface);
        settingsText.setTypeface(typeface);
        localFilesText.setTypeface(typeface);
        keyringText.setTypeface(typeface);
        safeBoxText.setTypeface(typeface);
        titleText.setTypeface(typeface);
        cloudFilesText.setTypeface(typeface);
        notesText.setTypeface(typeface);
        diaryText.setTypeface(typeface);
        cashesText.setTypeface(typeface);
        descripText.setTypeface(typeface);
        coinsText.setTypeface(typeface);

        // Sizes are in raw pixels (COMPLEX_UNIT_PX), so IosLikeConstant values are used unscaled.
        // The title and description use the smaller title/description size.
        helpText.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TEXT_SIZE);
        settingsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TEXT_SIZE);
        localFilesText.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TEXT_SIZE);
        keyringText.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TEXT_SIZE);
        safeBoxText.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TEXT_SIZE);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TITLE_DESC_TEXT_SIZE);
        cloudFilesText.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TEXT_SIZE);
        notesText.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TEXT_SIZE);
        diaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TEXT_SIZE);
        cashesText.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TEXT_SIZE);
        descripText.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TITLE_DESC_TEXT_SIZE);
        coinsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TEXT_SIZE);

        // Every tappable row gets the title-bar height; titleText and descripText are sized by
        // padding instead.
        helpText.setHeight(IosLikeConstant.TITLE_BAR_HEIGHT);
        settingsText.setHeight(IosLikeConstant.TITLE_BAR_HEIGHT);
        localFilesText.setHeight(IosLikeConstant.TITLE_BAR_HEIGHT);
        keyringText.setHeight(IosLikeConstant.TITLE_BAR_HEIGHT);
        safeBoxText.setHeight(IosLikeConstant.TITLE_BAR_HEIGHT);
        cloudFilesText.setHeight(IosLikeConstant.TITLE_BAR_HEIGHT);
        notesText.setHeight(IosLikeConstant.TITLE_BAR_HEIGHT);
        diaryText.setHeight(IosLikeConstant.TITLE_BAR_HEIGHT);
        cashesText.setHeight(IosLikeConstant.TITLE_BAR_HEIGHT);
        coinsText.setHeight(IosLikeConstant.TITLE_BAR_HEIGHT);
        titleText.setPadding(IosLikeConstant.ITEM_LEFT_MARGIN,
                IosLikeConstant.ITEM_TOP_MARGIN, 0, IosLikeConstant.ITEM_TITLE_MARGIN);
        descripText.setPadding(IosLikeConstant.ITEM_LEFT_MARGIN,
                IosLikeConstant.ITEM_TITLE_MARGIN, IosLikeConstant.ITEM_LEFT_MARGIN, 0);
        // The LayoutParams objects are changed in place and not passed back through
        // setLayoutParams; the cast fails if the parent in the XML is not a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) photoLayout.getLayoutParams();
        layoutParams.leftMargin = IosLikeConstant.ITEM_LEFT_MARGIN;
        layoutParams.topMargin = IosLikeConstant.ITEM_TITLE_MARGIN;
        layoutParams.bottomMargin = IosLikeConstant.ITEM_TITLE_MARGIN;
        // Despite its name, this variable holds notesArrow's params; settingsArrow's params are
        // set further down.
        RelativeLayout.LayoutParams settingsArrowLayoutParams = (RelativeLayout.LayoutParams) notesArrow.getLayoutParams();
        settingsArrowLayoutParams.rightMargin = IosLikeConstant.ITEM_LEFT_MARGIN;

        RelativeLayout.LayoutParams helpArraowLayoutParams = (RelativeLayout.LayoutParams) helpArrow.getLayoutParams();
        helpArraowLayoutParams.rightMargin = IosLikeConstant.ITEM_LEFT_MARGIN;
        RelativeLayout.LayoutParams diariesLayoutParams = (RelativeLayout.LayoutParams) diariesArrow.getLayoutParams();
        diariesLayoutParams.rightMargin = IosLikeConstant.ITEM_LEFT_MARGIN;
        RelativeLayout.LayoutParams cashesLayoutParams = (RelativeLayout.LayoutParams) cashesArrow.getLayoutParams();
        cashesLayoutParams.rightMargin = IosLikeConstant.ITEM_LEFT_MARGIN;
        RelativeLayout.LayoutParams cloudLayoutParams = (RelativeLayout.LayoutParams) cloudFilesArrow.getLayoutParams();
        cloudLayoutParams.rightMargin = IosLikeConstant.ITEM_LEFT_MARGIN;
        // The bottom lines are pushed down by one row height so they sit under the help and
        // local-files rows.
        LinearLayout.LayoutParams helpLinearLayoutParams = (LinearLayout.LayoutParams) helpBottomLine.getLayoutParams();
        helpLinearLayoutParams.topMargin = IosLikeConstant.TITLE_BAR_HEIGHT;
        LinearLayout.LayoutParams localLinearLayoutParams = (LinearLayout.LayoutParams) localFilesBottomLine.getLayoutParams();
        localLinearLayoutParams.topMargin = IosLikeConstant.TITLE_BAR_HEIGHT;
        RelativeLayout.LayoutParams settingsLayoutParams = (RelativeLayout.LayoutParams) settingsArrow.getLayoutParams();
        settingsLayoutParams.rightMargin = IosLikeConstant.ITEM_LEFT_MARGIN;
        RelativeLayout.LayoutParams settingLayoutParams = (RelativeLayout.LayoutParams) settingArrow.getLayoutParams();
        settingLayoutParams.rightMargin = IosLikeConstant.ITEM_LEFT_MARGIN;
        RelativeLayout.LayoutParams loccalLayoutParams = (RelativeLayout.LayoutParams) localFilesArrow.getLayoutParams();
        loccalLayoutParams.rightMargin = IosLikeConstant.ITEM_LEFT_MARGIN;
        RelativeLayout.LayoutParams keyringLayoutParams = (RelativeLayout.LayoutParams) keyringArrow.getLayoutParams();
        keyringLayoutParams.rightMargin = IosLikeConstant.ITEM_LEFT_MARGIN;
        RelativeLayout.LayoutParams saveboxLayoutParams = (RelativeLayout.LayoutParams) safeBoxArrow.getLayoutParams();
        saveboxLayoutParams.rightMargin = IosLikeConstant.ITEM_LEFT_MARGIN;

        RelativeLayout.LayoutParams coinsLayoutParams = (RelativeLayout.LayoutParams) coinsArrow.getLayoutParams();
        coinsLayoutParams.rightMargin = IosLikeConstant.ITEM_LEFT_MARGIN;

        // Icons get the left margin and arrows the right margin, so each row's content is inset
        // equally on both sides.
        RelativeLayout.LayoutParams itemIconLayoutParams = (RelativeLayout.LayoutParams) itemIcon.getLayoutParams();
        itemIconLayoutParams.leftMargin = IosLikeConstant.ITEM_LEFT_MARGIN;
        RelativeLayout.LayoutParams localIconLayoutParams = (RelativeLayout.LayoutParams) localFilesIcon.getLayoutParams();
        localIconLayoutParams.leftMargin = IosLikeConstant.ITEM_LEFT_MARGIN;
        RelativeLayout.LayoutParams keyringIconLayoutParams = (RelativeLayout.LayoutParams) keyringIcon.getLayoutParams();
        keyringIconLayoutParams.leftMargin = IosLikeConstant.ITEM_LEFT_MARGIN;
        RelativeLayout.LayoutParams safeBoxIconLayoutParams = (RelativeLayout.LayoutParams) safeBoxIcon.getLayoutParams();
        safeBoxIconLayoutParams.leftMargin = IosLikeConstant.ITEM_LEFT_MARGIN;
        RelativeLayout.LayoutParams notesIconLayoutParams = (RelativeLayout.LayoutParams) notesIcon.getLayoutParams();
        notesIconLayoutParams.leftMargin = IosLikeConstant.ITEM_LEFT_MARGIN;
        RelativeLayout.LayoutParams diaryIconLayoutParams = (RelativeLayout.LayoutParams) diariesIcon.getLayoutParams();
        diaryIconLayoutParams.leftMargin = IosLikeConstant.ITEM_LEFT_MARGIN;
        RelativeLayout.LayoutParams cashesIconLayoutParams = (RelativeLayout.LayoutParams) cashesIcon.getLayoutParams();
        cashesIconLayoutParams.leftMargin = IosLikeConstant.ITEM_LEFT_MARGIN;
        RelativeLayout.LayoutParams cloudFilesLayoutParams = (RelativeLayout.LayoutParams) cloudFilesIcon.getLayoutParams();
        cloudFilesLayoutParams.leftMargin = IosLikeConstant.ITEM_LEFT_MARGIN;
        RelativeLayout.LayoutParams helpIconLayoutParams = (RelativeLayout.LayoutParams) helpIcon.getLayoutParams();
        helpIconLayoutParams.leftMargin = IosLikeConstant.ITEM_LEFT_MARGIN;

        RelativeLayout.LayoutParams coinsIconLayoutParams = (RelativeLayout.LayoutParams) coinsIcon.getLayoutParams();
        coinsIconLayoutParams.leftMargin = IosLikeConstant.ITEM_LEFT_MARGIN;

        // The head layout is clickable too, not only the text rows.
        helpText.setOnClickListener(clickListener);
        settingsText.setOnClickListener(clickListener);
        localFilesText.setOnClickListener(clickListener);
        keyringText.setOnClickListener(clickListener);
        safeBoxText.setOnClickListener(clickListener);
        headLayout.setOnClickListener(clickListener);
        cloudFilesText.setOnClickListener(clickListener);
        notesText.setOnClickListener(clickListener);
        cashesText.setOnClickListener(clickListener);
        diaryText.setOnClickListener(clickListener);
        coinsText.setOnClickListener(clickListener);

    }

    /**
     * Builds the whole page: title, header, settings list, personal-info block and the static
     * rows, then registers both receivers. The order of addView calls fixes the vertical order on
     * screen.
     */
    @Override
    protected final void a() {
        setTitle(getResources().getString(R.string.em_mms_me));
        setTitleSize(getResources().getDimensionPixelSize(R.dimen.ios_activity_title_size));
        // This is a top-level page, so no return button is shown.
        enableReturnButton(false);

        //addHeadLayout
        View headLayout = LayoutInflater.from(this).inflate(R.layout.settings_head_layout, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

        // The header starts below the title bar plus the standard item top margin.
        params.topMargin = IosLikeConstant.TITLE_BAR_HEIGHT + IosLikeConstant.ITEM_TOP_MARGIN;
        addView(headLayout, params);


        // The controller is built from the main-top and end arrays, but the list shown here comes
        // only from settings_eMessage.
        SettingsController controller = SettingsController.getInstance(this, R.array.settings_main_top,
                R.array.settings_end);
        listContainer = new IosLikeListContainer(this);

        // The list must hold at least two entries, because index 1 is used as the login-status row
        // elsewhere in this class.
        settingInfoList = controller.getSettingInfoList(R.array.settings_eMessage);
        listContainer.genListView(settingInfoList);
        ListView listView = listContainer.getListView();
        // List item taps go to IosListOnClickListener, not to clickListener.
        listView.setOnItemClickListener(new IosListOnClickListener(this));
        listContainer.setDescription(getResources().getString(R.string.em_item_essage_descrip));


        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params1.topMargin = 10;
        addView(listContainer, params1);

        //addPersonInfoLayout
        View personInfoSettingLayout = LayoutInflater.from(this).inflate(R.layout.personal_info_setting, null);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params2.topMargin = 10;
        addView(personInfoSettingLayout, params2);


        View meSettingLayout = LayoutInflater.from(this).inflate(R.layout.me_page_setting, null);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        params3.topMargin = 2;
        addView(meSettingLayout, params3);
        // init() runs only after the personal-info and me_page_setting layouts are attached, so
        // its findViewById calls can find their views.
        init();

        // The refresh receiver is registered before the first refresUI(), so a refresh broadcast
        // sent at that point is also handled.
        refreshReceiver = new MePageLoginReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ME_VCARD_REFRESH);
        registerReceiver(refreshReceiver, filter);

        refresUI();

        uiRefreshReceiver = new MePageStatusReceiver(this);
        IntentFilter uiFilter = new IntentFilter();
        uiFilter.addAction(REFRES_UI_ACTION);
        registerReceiver(uiRefreshReceiver, uiFilter);
    }

    /**
     * Re-reads the eMessage enabled flag each time the page becomes visible, so a change made on
     * another screen is shown here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkEmessageStatus();
    }

    /**
     * A new loader thread is started on every onStart, so returning to the page repeatedly starts
     * one thread each time.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Thread thread = new Thread(new MePageStatusLoader(this));
        thread.start();
    }

    /**
     * Starts a message to the given number when logged in, otherwise shows a login hint dialog.
     */
    public void doAction(String number) {
        // The contact is looked up before the login check, so it is fetched even when only the
        // dialog ends up shown.
        Contact contact = Contact.getContact(number, false);
        xmppManager = MmsApp.getXmppScript();
        if (xmppManager == null) {
            MessageUtils.sendXmppRetryBroadcast(this);
        }
        try {
            if (xmppManager != null && xmppManager.isLoggedIn()) {
                if (null != contact) {
                    final String name = contact.getDisplayName();
                    // A display name equal to the number means no stored name. That case sends an
                    // SMS with the body "hi", while a named contact only opens the SMS app for the
                    // number.
                    if (name.equals(contact.getNumber())) {
                        MessageUtils.sendSmsWithBody(this, number, defaultTag);
                    } else {
                        MessageUtils.openSmsApp(this, number);
                    }
                } else {
                    // An unknown contact (null) is handled the same way as an unnamed one.
                    MessageUtils.sendSmsWithBody(this, number, defaultTag);
                }
            } else {
                DialogUtil.showDialog(this, getString(R.string.em_item_dialog_title), getResources().getString(R.string.em_item_dialog_content));
            }
        } catch (RemoteException e) {
            // A RemoteException is only printed; no dialog is shown.
            e.printStackTrace();
        }
    }

    /**
     * Fills the header with the local "me" contact's circular photo, name and stored account. It
     * does nothing when no "me" id is stored, which getSmsMeId reports as -1.
     */
    public void refresUI() {
        long personId = MessageUtils2.getSmsMeId(this);
        if (personId != -1) {
            String[] accounts = MessageUtils2.getStoredAccounts(this);
            // Defaults to "", so a null accounts array clears the account text below.
            String account = "";
            if (accounts != null) {
                account = accounts[0];
            }
            MessageItem messageItem = ContactHelper.loadLocalContact(this, String.valueOf(personId));
            Bitmap oldBitmap = messageItem.thumbnail;
            String contactName = messageItem.name;
            // Without a thumbnail the current photo is left unchanged; likewise a null name leaves
            // nameText unchanged.
            if (oldBitmap != null) {
                Bitmap bitmap = MessageUtils.toCircleBitmap(oldBitmap);
                photoImage.setImageBitmap(bitmap);
            }
            if (contactName != null) {
                nameText.setText(contactName);
            }
            // An empty account still sets "" explicitly, replacing any account shown earlier.
            if (!TextUtils.isEmpty(account)) {
                accountText.setText(account);
            } else {
                accountText.setText("");
            }
            photoImage.setDrawingCacheEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers are unregistered here, and each is set to null so it cannot be
        // unregistered a second time.
        if (backgroundDrawable != null) {
            // Drops the shared arrow drawable reference; the arrow views themselves still use it
            // as their background.
            backgroundDrawable = null;
        }
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
        if (uiRefreshReceiver != null) {
            unregisterReceiver(uiRefreshReceiver);
            uiRefreshReceiver = null;
        }
    }


    @Override
    public void setTitle(CharSequence title) {
        TextView text = (TextView) findViewById(R.id.title);
        text.setText(title);
        // The dimension is read in pixels and passed through pxToSp before it is set as the text
        // size.
        text.setTextSize(MessageUtils.pxToSp(this,
                getResources().getDimension(R.dimen.ios_activity_title_size)));
        text.setTextColor(getResources().getColor(R.color.ios_navigation_bar_title_color));

        // The second title view is given the same text but no size or colour.
        TextView alphaText = (TextView) findViewById(R.id.titleAlpha);
        alphaText.setText(title);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 refreshes the header; every other result is ignored here.
        if (requestCode == 1) {
            refresUI();
        }
    }

    /**
     * check eMessage status
     */
    public void checkEmessageStatus() {
        boolean isEmessageEnabled = MessageUtils2.isEmessageEnabled(this);
        if (!isEmessageEnabled) {
            String[] accounts = MessageUtils2.getStoredAccounts(this);
            String account = null;
            if (accounts != null) {
                account = accounts[0];
            }
            // With no stored account, the foot text and drawable keep whatever they showed before.
            if (!TextUtils.isEmpty(account)) {
                setFootText(account);
                ((SettingInfo) settingInfoList.get(1)).setFootDrawable(null, null, null, null);
            }
            // Disabling by key requires that "eMessage_Settings" matches a key in the
            // settings_eMessage list.
            listContainer.setItemIsEnable("eMessage_Settings", false);
        } else {
            listContainer.setItemIsEnable("eMessage_Settings", true);
        }
    }

    /**
     * Writes the foot text of the login-status row, index 1 of settingInfoList. It throws if a()
     * has not yet filled the list.
     */
    private void setFootText(String account) {
        ((SettingInfo) settingInfoList.get(1)).setFoot(account);
    }


    /**
     * Opens the coins screen with the same login check as openCloudFiles. A null script sends a
     * retry broadcast and shows the dialog, and a RemoteException is only printed.
     */
    public void doMyCoins() {
        xmppManager = MmsApp.getXmppScript();
        if (xmppManager == null) {
            MessageUtils.sendXmppRetryBroadcast(this);
        }
        try {
            if (xmppManager != null && xmppManager.isLoggedIn()) {
                startActivity(new Intent(this, MyCoinsSettingActivity.class));
            } else {
                DialogUtil.showDialog(this, getString(R.string.em_item_dialog_title), getResources().getString(R.string.em_item_dialog_content));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

}
