/*
 * Shows the user's coin balance, split into bought, gifted and earned counts, together with a buy
 * section. a() builds two list sections from setting arrays, fills the first with zero counts and
 * then calls requestCoinsInfo. That call shows a load dialog and asks AuthController for the
 * account profile, using stored credentials and a CoinsSettingResponseListener bound to this
 * activity. updateCoins and clearLoadDialog are static helpers that take the activity explicitly:
 * the first parses the counts and rewrites the first four rows, and the second drops the dialog
 * reference. The refresh button repeats the request, and tapping the buy section opens a target
 * chosen by the channel.
 */
package org.ralvoto.messages.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeConstant;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.NewRotationLoadDialog;
import cn.belrotor.ioslikeui.SettingInfo;
import cn.belrotor.ioslikeui.SettingsController;

import java.util.List;

import mobi.ralvoto.common.account.AccountHelper;
import org.ralvoto.messages.auth.AuthController;
import org.ralvoto.messages.auth.CoinsInfo;
import org.ralvoto.messages.auth.ProfileCallback;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages7.R;

public class MyCoinsSettingActivity extends AbsSettingsActivity implements
		AdapterView.OnItemClickListener {
	IosLikeListContainer listContainer;

	/**
	 * Rows 0 to 3 hold total, bought, gifted and earned, because both a() and updateCoins write
	 * feet by index. The coin array therefore needs at least four entries.
	 */
	List settingInfos;

	NewRotationLoadDialog loadDialog;

	/**
	 * Recomputed as a plain int sum; for example, 10 bought, 5 gifted and 3 earned give 18.
	 */
	int totalCoins = 0; // =coinsBought+coinsGifted+coinsEarned;

	int coinsBought = 0;

	int coinsGifted = 0;

	int coinsEarned = 0;

	CoinsInfo coinsInfo;

	private String userName = null;
	private String password = null;
	private String channel;
	private ProfileCallback coinsCallback;
	private AuthController coinsRequester;

	/**
	 * A null profile changes nothing and leaves the dialog up. Each count must be a decimal
	 * integer string, or parseInt throws before any row is updated. The feet are set before
	 * genListView rebuilds the list from settingInfos, and the bold first row is reapplied after
	 * each rebuild.
	 */
	static void updateCoins(MyCoinsSettingActivity activity, String profile) {
		if (profile != null) {
			activity.coinsInfo = new CoinsInfo(profile);
			activity.coinsBought = Integer.parseInt(activity.coinsInfo.getBoughtCoins());
			activity.coinsGifted = Integer.parseInt(activity.coinsInfo.getGiftedCoins());
			activity.coinsEarned = Integer.parseInt(activity.coinsInfo.getEarnedCoins());
			activity.totalCoins = activity.coinsBought + activity.coinsGifted + activity.coinsEarned;
			((SettingInfo) activity.settingInfos.get(0)).setFoot(activity.totalCoins + "");
			((SettingInfo) activity.settingInfos.get(1)).setFoot(activity.coinsBought + "");
			((SettingInfo) activity.settingInfos.get(2)).setFoot(activity.coinsGifted + "");
			((SettingInfo) activity.settingInfos.get(3)).setFoot(activity.coinsEarned + "");
			activity.listContainer.genListView(activity.settingInfos);
			activity.listContainer.setItemTextBold(0);
			if (activity.loadDialog != null) {
				activity.loadDialog.dismiss();
				activity.loadDialog = null;
			}
		}
	}

	/**
	 * Only drops the reference and does not dismiss the dialog. It always returns null, so a
	 * caller can assign or return the result in one expression.
	 */
	static NewRotationLoadDialog clearLoadDialog(MyCoinsSettingActivity activity) {
		activity.loadDialog = null;
		return null;
	}

	@Override
	protected final void a() {

		// 初始化页面标题
		this.setTitle(this.getResources().getString(R.string.em_setting_my_coins));
		this.enableReturnButton(true);// 是否开启返回按钮
		// 初始化EC请求器
		this.coinsRequester = AuthController.getInstance(this);

		this.enableRightButton(true, this.getResources().getString(R.string.em_refresh),
				refreshClickListener);

		SettingsController manager = SettingsController.getInstance(this,
				R.array.settings_main_top, R.array.settings_end);

		this.settingInfos = manager.getSettingInfoList(R.array.settings_coin);

		listContainer = new IosLikeListContainer(this);

		listContainer.genListView(this.settingInfos);
		// 设置金币信息
		listContainer.setItemTextBold(0);

		((SettingInfo) this.settingInfos.get(0)).setFoot(totalCoins + "");
		((SettingInfo) this.settingInfos.get(1)).setFoot(coinsBought + "");
		((SettingInfo) this.settingInfos.get(2)).setFoot(coinsGifted + "");
		((SettingInfo) this.settingInfos.get(3)).setFoot(coinsEarned + "");

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Pushes the first section below the title bar; the second section is added without layout
		// params.
		params.topMargin = IosLikeConstant.TITLE_BAR_HEIGHT;
		this.addView(listContainer, params);

		List settingInfos2 = manager.getSettingInfoList(R.array.settings_coin_buy);

		IosLikeListContainer listContainer2 = new IosLikeListContainer(this);

		listContainer2.genListView(settingInfos2);
		// Only the buy section reacts to taps, and every row goes to checkChannel regardless of
		// position.
		listContainer2.getListView().setOnItemClickListener(this);
		this.addView(listContainer2);

		// 获取渠道信息
		this.channel = MessageUtils.getChannelName(this);
		// 获取金币数据
		requestCoinsInfo();
	}

	@Override
	public void setTitle(CharSequence title) {
		TextView tv = (TextView) this.findViewById(R.id.title);
		tv.setText(title);
		tv.setTextSize(MessageUtils.pxToSp(this, this.getResources()
				.getDimension(R.dimen.ios_activity_title_size)));
		tv.setTextColor(getResources().getColor(R.color.ios_navigation_bar_title_color));
		TextView tvalpha = (TextView) this.findViewById(R.id.titleAlpha);
		tvalpha.setText(title);
	}

	private final View.OnClickListener refreshClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 显示进度框、获取金币数据
			requestCoinsInfo();
		}
	};

	final void requestCoinsInfo() {
		// Any existing dialog is dismissed before a new one is created, so repeated refresh taps
		// leave a single dialog on screen.
		if (this.loadDialog != null) {
			this.loadDialog.dismiss();
		}
		this.loadDialog = new NewRotationLoadDialog(this);

		this.loadDialog.setIgnoreBackKey(false);
		this.loadDialog.show(getResources().getString(R.string.em_processing));

		// The callback is created once and reused across refreshes.
		if (this.coinsCallback == null) {
			this.coinsCallback = new CoinsSettingResponseListener(this);
		}
		// 获得账户信息
		String credentials[] = MessageUtils2.getAccountCredentials(this);
		// Credentials are read fresh on every request, so a changed account is picked up.
		this.userName = credentials[0];
		this.password = credentials[1];
		// 登录EC账户，返回profile信息
		this.coinsRequester.requestProfile(this.coinsCallback, this.userName, this.password);
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int pos, long id) {
		this.checkChannel();
	}

	/**
	 * On the Google channel, opens the coins app when installed or its store
	 * page otherwise; on other channels, opens the web registration page.
	 */
	public void checkChannel() {
		// The constant is the receiver of equals, so a null channel takes the else branch instead
		// of throwing.
		if ("em7-google".equals(this.channel)) {
			Intent intent = new Intent();
			if (MessageUtils.isPackageInstalled(this, "mobi.ralvoto.coins")) {
				// 打开金币页面
				String credentials[] = MessageUtils2.getAccountCredentials(this);
				intent.setAction("mobil.ralvoto.open.LOGIN");
				// Passes the credentials as "user" and "password" extras to an intent restricted
				// by setPackage to one package.
				intent.setPackage("mobi.ralvoto.coins");
				intent.putExtra("user", credentials[0]);
				intent.putExtra("password", credentials[1]);
				this.startActivity(intent);
			} else {
				// 转向金币下载页面
				String url = "https://play.google.com/store/apps/details?id=mobi.ralvoto.coins";
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				// If no activity can handle the view intent, the exception is swallowed and the
				// tap does nothing.
				try {
					this.startActivity(intent);
				} catch (Exception e) {
					// 找不到activity，忽略异常
				}
			}
		} else {
			String url = "https://www.vendor.example/index.php/tools/register.php?clientID="
					+ AccountHelper.getClientId(this);
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// Only this branch adds NEW_TASK, so the page opens in its own task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				this.startActivity(intent);
			} catch (Exception e) {
				// 找不到activity，忽略异常
			}
		}
	}
}
