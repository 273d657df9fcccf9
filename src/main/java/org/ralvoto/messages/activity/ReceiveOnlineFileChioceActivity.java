/*
 * Lets the user pick one of three modes for receiving online files: always, never or only over
 * Wi-Fi. a() reads the stored index and builds one CommonSettingInfo row per option, with mDesc
 * set to "true" on the stored row. onItemClick writes the tapped position, moves the "true" flag,
 * returns result code 101 and closes the screen.
 */
package org.ralvoto.messages.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.CommonSettingInfo;
import cn.belrotor.ioslikeui.IosLikeListContainer;

import java.util.ArrayList;
import java.util.List;

import app.log.LogUtil;
import org.ralvoto.messages.util.HomeSettings;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages7.R;

/**
 * Three-choice picker for when online files are received. The choice is persisted under
 * "ralvoto_receive_online_files_key".
 */
public class ReceiveOnlineFileChioceActivity extends AbsSettingsActivity implements AdapterView.OnItemClickListener{
	
	/**
	 * The values equal their positions, so the stored value, the array index and the list position
	 * all coincide; onItemClick stores the position directly and relies on this.
	 */
	public static final int[] DOMAIN_INDEX = {0, 1, 2};
    public static final int[] DOMAIN_NAME = new int[]{R.string.em_receive_online_files_always,
                                                      R.string.em_receive_online_files_never,
                                                      R.string.em_receive_online_files_wifi};
    private List settingInfoList;
    /**
     * Defaults to 0, the "always" choice, when nothing has been stored yet.
     */
    private int domainIndex;
    private IosLikeListContainer settingsContainer;
    /**
     * Tracks which row currently carries "true"; stays 0 when the stored value matches no option.
     */
    private int selectedIndex;


	@Override
	protected final void a() {
		setTitle(getResources().getString(R.string.em_receive_online_files));
		domainIndex = HomeSettings.getInt2(this, "ralvoto_receive_online_files_key", 0);
		 LogUtil.logInfo("ReceiveOnlineFileChioceActivity","domainIndex  "+domainIndex);
		settingsContainer = new IosLikeListContainer(this);
		settingInfoList = new ArrayList();
        for (int i = 0; i < DOMAIN_NAME.length; i++) {
            // The row id is the string resource id plus the index, and mDesc starts as the text
            // "false".
            CommonSettingInfo info = new CommonSettingInfo("" + (DOMAIN_NAME[i]+i), 4, null, getString(DOMAIN_NAME[i]), "false", null);
            // A stored value outside 0–2, such as 5, marks no row.
            if (domainIndex == DOMAIN_INDEX[i]) {
            	selectedIndex = i;
                info.mDesc = "true";
            }
            settingInfoList.add(info);
        }
        // 生成视图
		settingsContainer.genListView(settingInfoList);
		settingsContainer.getListView().setOnItemClickListener(this);
        addView(settingsContainer);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		HomeSettings.putInt2(ReceiveOnlineFileChioceActivity.this, "ralvoto_receive_online_files_key",position);
        // Result code 101 is a custom value rather than RESULT_OK.
        setResult(101);
        CommonSettingInfo old = (CommonSettingInfo) settingInfoList.get(selectedIndex);
        CommonSettingInfo info = (CommonSettingInfo) settingInfoList.get(position);
        // When the already-selected row is tapped, old and info are the same object, so it ends up
        // "true" again.
        old.mDesc = "false";
        info.mDesc = "true";
        settingsContainer.updateListView();
        selectedIndex = position;
		finish();
	}

	@Override
	public void setTitle(CharSequence title) {
		TextView titleTextView = (TextView) findViewById(R.id.title);
		titleTextView.setText(title);
		titleTextView.setTextSize(MessageUtils
				.pxToSp(this, getResources().getDimension(
						R.dimen.ios_activity_title_size)));
		titleTextView.setTextColor(getResources().getColor(
				R.color.ios_navigation_bar_title_color));
		TextView titleAlphaTextView = (TextView) findViewById(R.id.titleAlpha);
		titleAlphaTextView.setText(title);
	}

}
