/*
 * Shows the app hub list. onCreate gives AppHubAdapter a MorePageCallback and a click listener,
 * and sizes the list so every row fits. It registers MorePageAppReceiver for package-added
 * broadcasts on the application context. onDestroy unregisters the receiver, releases the adapter
 * and pauses its downloads.
 */
package org.ralvoto.messages.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.belrotor.ioslikeui.multilangsupport.MultiLanguageBaseActivity;
import cn.belrotor.ioslikeui.display.DisplayUtil;

import org.ralvoto.messages7.R;

public class MorePage extends MultiLanguageBaseActivity{
	Context context;
	ListView listView = null;
	AppHubAdapter adapter = null;	
	
	private TextView titleView;

	private MorePageAppReceiver receiver = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_page_layout);
		
		// The receiver is registered on this context, and onDestroy unregisters it on the same
		// one.
		context = getApplicationContext();
		
		titleView = (TextView)findViewById(R.id.title_textview);
        titleView.setText(R.string.ed_more);
		titleView.setTypeface(DisplayUtil.getRegularTypeface(context));
	
		listView = (ListView)findViewById(R.id.listview);
		
		adapter = new AppHubAdapter(this);
		adapter.setListener(new MorePageCallback(this));
		listView.setAdapter(adapter);		
		listView.setOnItemClickListener(new MorePageItemClickListener(this));
	    // Height is computed once here; rows the adapter gains later do not resize the list.
	    fitListHeight(listView);
	    listView.setVisibility(View.VISIBLE);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		// Package broadcasts carry a package: URI, so the filter needs this scheme to match them.
		intentFilter.addDataScheme("package");
		receiver = new MorePageAppReceiver(this);
		context.registerReceiver(receiver, intentFilter);
	}
	
	protected void onDestroy(){
		super.onDestroy();
		if(receiver != null){
			context.unregisterReceiver(receiver);				
		}
		// Clearing the field means a second destroy path would skip the unregister.
		receiver = null;
		adapter.release();
		adapter.pauseDownloads();
	    adapter.notifyDataSetChanged();
	}
	
	final void fitListHeight(ListView listView) {
		// Returns with no change when no adapter exists yet.
		if(adapter == null){
			return;
		}
		
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Example: three rows of 100 px and a 2 px divider give 300 + 2 × 2 = 304 px.
		params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
		
		listView.setLayoutParams(params);
	}

}
