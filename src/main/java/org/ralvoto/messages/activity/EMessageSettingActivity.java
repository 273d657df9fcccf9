/*
 * Builds the message-settings screen as five list sections: account id, own phone number, read
 * receipts, SMS sending and online-file receiving. Taps on the id, number and online-file rows
 * start child screens with request codes 100, 101 and 103. onActivityResult then refreshes the
 * foot text of the matching row when the child returns. The id row's foot reflects stored
 * credentials, network availability and the XMPP login state, and refreshLoginStatus also sends
 * tips broadcasts with a status code. onStart refreshes the number foot on every return to the
 * screen.
 */
package org.ralvoto.messages.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.SettingInfo;
import cn.belrotor.ioslikeui.SettingsController;

import java.util.List;

import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.util.HomeSettings;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.xmpp.IXMPPScript;
import org.ralvoto.messages7.R;

/**
 * 功能：e信系设置界面
 */
public class EMessageSettingActivity extends AbsSettingsActivity implements
        AdapterView.OnItemClickListener {
    private SettingsController settingsController;
    private IosLikeListContainer ralvotoIdContainer;
    private IosLikeListContainer phoneNumberContainer;
    private IosLikeListContainer readReceiptsContainer;
    private IosLikeListContainer osSmsContainer;
    private IosLikeListContainer onlineFilesContainer;

    /**
     * Each list holds the SettingInfo rows of one section; only element 0 of the id, number and
     * online-file lists is updated, so each section is expected to have at least one row.
     */
    private List ralvotoIdInfoList;
    private List phoneNumberInfoList;
    private List readReceiptsInfoList;
    private List osSmsInfoList;
    private List onlineFilesInfoList;
    /**
     * Loaded once in a() and shown beside the id row's foot only while the XMPP login is reported
     * as failed.
     */
    private Drawable errorIcon;

    private final String ralvotoIdKey = "ralvoto_id";
    private final String myNumberKey = "my_number";

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Rows from every section share this handler, so keys not matched below, such as the
        // read-receipt and SMS rows, do nothing here.
        String key = ((SettingInfo) parent.getItemAtPosition(position)).getId();

        if (ralvotoIdKey.equals(key)) {
            Intent intent = new Intent(EMessageSettingActivity.this,
                    GuideRalvotoIdActivity.class);
            intent.putExtra("type", "setting");

            // Request code 100 makes onActivityResult refresh the login status when the id screen
            // closes.
            this.startActivityForResult(intent, 100);

        } else if(myNumberKey.equals(key)) {
            this.startActivityForResult(new Intent(this, MyNumberActivity.class), 101);

        } else if ("receive_online_files_id".equals(key)) {//接收在线文件设置
            this.startActivityForResult(new Intent(this, ReceiveOnlineFileChioceActivity.class), 103);
        }
    }

    private void updateNumberFoot() {
        // An empty number shows the "none" login status text; any other value is shown as is.
        String number = MessageUtils2.getMyNumber(this);
        if ("".equals(number)) {
            ((SettingInfo) phoneNumberInfoList.get(0)).setFoot(getResources().getString(R.string.em_login_none_status));
        } else {
            ((SettingInfo) phoneNumberInfoList.get(0)).setFoot(number);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every request code other than 100 and 101, including 103 from the online-file screen,
        // refreshes the online-file foot. The result code is ignored, so a cancelled child screen
        // refreshes too.
        if (requestCode == 100) {
            this.refreshLoginStatus();
        } else if(requestCode == 101) {
            this.updateNumberFoot();
        } else {
            this.updateReceiveOnlineFoot();
        }
    }

    private void setRalvotoIdFoot(String str) {
        ((SettingInfo) this.ralvotoIdInfoList.get(0)).setFoot(str);
    }

    private void refreshLoginStatus() {
        // Without a network the id row shows the network-error text and broadcast code 3, and
        // stored credentials are not read.
        if (MessageUtils.isNetworkAvailable(this)) {
            String[] credentials = MessageUtils2.getAccountCredentials(this);
            String id = "";
            // An account counts as present only when the credentials array exists and both its
            // first and second entries are non-empty; the first entry is then the id shown.
            if (credentials != null && !TextUtils.isEmpty(credentials[0])
                    && !TextUtils.isEmpty(credentials[1])) {
                id = credentials[0];
            }
            if (("").equals(id)) {
                setRalvotoIdFoot(this.getResources().getString(
                        R.string.em_login_none_status));
                MessageUtils.sendRalvotoIdTipsBroadcast(this, 0);
            } else {
                IXMPPScript xmppScript = MmsApp.getXmppScript();
                // A missing XMPP script triggers a retry broadcast, and this pass still falls
                // through to the error state below.
                if (xmppScript == null) {
                    MessageUtils.sendXmppRetryBroadcast(this);
                }
                try{
                    // isLoggedIn is a remote call that may throw RemoteException. In that case,
                    // and for a missing resource, the foot shows the error text but no broadcast
                    // is sent and the error icon is left unchanged.
                    if (xmppScript == null || !xmppScript.isLoggedIn()) {
                        setRalvotoIdFoot(this.getResources().getString(
                                R.string.em_login_error_status));
                        MessageUtils.sendRalvotoIdTipsBroadcast(this, 1);
                        ((SettingInfo) this.ralvotoIdInfoList.get(0))
                                .setFootDrawable(errorIcon, null, null, null);
                    } else {
                        setRalvotoIdFoot(id);
                        MessageUtils.sendRalvotoIdTipsBroadcast(this, 0);
                        ((SettingInfo) this.ralvotoIdInfoList.get(0))
                                .setFootDrawable(null, null, null, null);
                    }
                }catch (RemoteException e) {
                    setRalvotoIdFoot(this.getResources().getString(
                            R.string.em_login_error_status));
                    e.printStackTrace();
                }catch (Resources.NotFoundException e) {
                    setRalvotoIdFoot(this.getResources().getString(
                            R.string.em_login_error_status));
                    e.printStackTrace();
                }
            }
        } else {
            setRalvotoIdFoot(this.getResources().getString(
                    R.string.em_network_error));
            MessageUtils.sendRalvotoIdTipsBroadcast(this, 3);
        }
    }

    @Override
    protected final void a() {
        this.setTitle(this.getResources().getString(R.string.em_eMessage_settings));

        this.errorIcon = getResources().getDrawable(R.drawable.load_emessage_err);

        settingsController = SettingsController.getInstance(this,
                R.array.settings_main_top, R.array.settings_end);

        // Sections appear in the order they are added. All five share this activity as click
        // listener, and the online-file section below gets no description.
        ralvotoIdContainer = new IosLikeListContainer(this);
        this.ralvotoIdInfoList = settingsController
                .getSettingInfoList(R.array.settings_ralvoto_id);
        ralvotoIdContainer.genListView(ralvotoIdInfoList);
        ralvotoIdContainer.getListView().setOnItemClickListener(this);

        ralvotoIdContainer.setDescription(getResources().getString(R.string.em_item_ralvoto_id_descrip));
        this.addView(ralvotoIdContainer);


        phoneNumberContainer = new IosLikeListContainer(this);
        this.phoneNumberInfoList = settingsController
                .getSettingInfoList(R.array.settings_my_number);
        phoneNumberContainer.genListView(phoneNumberInfoList);
        phoneNumberContainer.getListView().setOnItemClickListener(this);
        phoneNumberContainer.setDescription(getResources().getString(R.string.em_settings_phone_description));
        this.addView(phoneNumberContainer);

        readReceiptsContainer = new IosLikeListContainer(this);
        this.readReceiptsInfoList = settingsController
                .getSettingInfoList(R.array.settings_send_read_receipts);
        readReceiptsContainer.genListView(readReceiptsInfoList);
        readReceiptsContainer.getListView().setOnItemClickListener(this);

        readReceiptsContainer.setDescription(getResources().getString(R.string.em_item_send_read_receipts_descrip));
        this.addView(readReceiptsContainer);

        osSmsContainer = new IosLikeListContainer(this);
        this.osSmsInfoList = settingsController
                .getSettingInfoList(R.array.settings_send_os_sms);
        osSmsContainer.genListView(osSmsInfoList);
        osSmsContainer.getListView().setOnItemClickListener(this);

        osSmsContainer.setDescription(getResources().getString(R.string.em_item_send_os_sms_descrip));
        this.addView(osSmsContainer);
        //接收在线文件修改
        onlineFilesContainer = new IosLikeListContainer(this);
        this.onlineFilesInfoList = settingsController
                .getSettingInfoList(R.array.settings_receive_online_files);
        onlineFilesContainer.genListView(onlineFilesInfoList);
        onlineFilesContainer.getListView().setOnItemClickListener(this);
        this.addView(onlineFilesContainer);

        // 检查登录情况
        String[] credentials = MessageUtils2.getAccountCredentials(this);
        // The same two-entry credential rule as refreshLoginStatus. With no account the foot is
        // set directly, without a network check or broadcast.
        String id = credentials != null && !TextUtils.isEmpty(credentials[0])
                && !TextUtils.isEmpty(credentials[1]) ? credentials[0] : "";

        if (("").equals(id)) {
            setRalvotoIdFoot(this.getResources().getString(
                    R.string.em_login_none_status));
        } else {
        	refreshLoginStatus();
        }
        updateReceiveOnlineFoot();
    }

	@Override
	protected void onStart() {
		super.onStart();
		updateNumberFoot();
	}
	/**
	 * 接收在线文件的修改。
	 */
	private void updateReceiveOnlineFoot(){
        // Stored values 0, 1 and 2 select the always, never and Wi-Fi texts; any other value
        // leaves the current foot unchanged.
        int online = HomeSettings.getInt2(this, "ralvoto_receive_online_files_key", 0);
        switch (online) {
	        case 0:
	            ((SettingInfo) this.onlineFilesInfoList.get(0)).setFoot(getResources().getString(R.string.em_receive_online_files_always));
	            break;
	        case 1:
	            ((SettingInfo) this.onlineFilesInfoList.get(0)).setFoot(getResources().getString(R.string.em_receive_online_files_never));
	            break;
	        case 2:
	            ((SettingInfo) this.onlineFilesInfoList.get(0)).setFoot(getResources().getString(R.string.em_receive_online_files_wifi));
	            break;
        }
	}

    @Override
    public void setTitle(CharSequence title) {
        TextView tv = (TextView) findViewById(R.id.title);
        tv.setText(title);
        // The dimension is in pixels, and is converted to the sp that setTextSize takes.
        tv.setTextSize(MessageUtils.pxToSp(this, getResources().getDimension(R.dimen.ios_activity_title_size)));
        tv.setTextColor(getResources().getColor(R.color.ios_navigation_bar_title_color));

        // The title is also written into a second view, so both always carry the same text.
        TextView titleAlpha = (TextView) findViewById(R.id.titleAlpha);
        titleAlpha.setText(title);
    }

}
