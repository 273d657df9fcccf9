/*
 * Lets the user pick one local community from the list passed in the "xmpp_arraylist" extra. a()
 * inflates the list below the title bar and gives it CommunityChooseAdapter with a light typeface.
 * A tap returns that entry's HashMap under "data" with RESULT_OK, or RESULT_CANCELED when the
 * entry is null. Either way the screen finishes.
 */
package org.ralvoto.messages.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeConstant;
import cn.belrotor.ioslikeui.display.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages7.R;

public class LocalCommunityChooseActivity extends AbsSettingsActivity implements AdapterView.OnItemClickListener{
	private ListView listView;
	private TextView descView;
	private CommunityChooseAdapter adapter;
	private Typeface typeface;
	private ArrayList communityList = null;

	@Override
	protected final void a() {  
		setTitle(getResources().getString(R.string.em_acc_title_choose_local_community));
		// Set the list view
		View topView = LayoutInflater.from(this).inflate(R.layout.local_community_choose_acitivity, null);
		android.widget.LinearLayout.LayoutParams linearParams = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, 
		android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
		// The margin leaves room for the title bar plus the standard item gap.
		linearParams.topMargin = IosLikeConstant.ITEM_TOP_MARGIN + IosLikeConstant.TITLE_BAR_HEIGHT;
		addLinearView(topView, linearParams);
		// The same list is given to the adapter and indexed by click position, so the list
		// position and the entry line up.
		communityList = (ArrayList)getIntent().getSerializableExtra("xmpp_arraylist");
		listView = (ListView)findViewById(R.id.local_community_list);
		listView.setOnItemClickListener(this);
		
		descView = (TextView)findViewById(R.id.local_des_tv);
		descView.setText(getResources().getString(R.string.em_acc_desc_choose_local_community));
		
		typeface = DisplayUtil.getLightTypeface(this.getApplicationContext());
		adapter = new CommunityChooseAdapter(this, communityList, typeface);
		listView.setAdapter(adapter);
	}
		
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row is marked as selected before the result is set and the screen closes.
		adapter.selectItem(position);
		HashMap community = (HashMap)communityList.get(position);
		if(community != null){
			Intent data = new Intent();
			data.putExtra("data", community);
			setResult(RESULT_OK, data);
			finish();
		}else{
			// A null entry yields RESULT_CANCELED with no data Intent.
			setResult  (RESULT_CANCELED, null);
			finish();
		}
	}
	
    @Override
    public void setTitle(CharSequence title) {
        // title and titleAlpha both come from the base settings layout; a() calls this before its
        // own views are added.
        TextView tv = (TextView)findViewById(R.id.title);
        tv.setText(title);
        tv.setTextSize(MessageUtils.pxToSp(this, getResources().getDimension(R.dimen.ios_activity_title_size)));
        tv.setTextColor(getResources().getColor(R.color.ios_navigation_bar_title_color));
        TextView titleAlpha = (TextView)findViewById(R.id.titleAlpha);
        titleAlpha.setText(title);
    }
}
