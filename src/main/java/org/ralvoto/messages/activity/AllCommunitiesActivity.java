package org.ralvoto.messages.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import mobi.ralvoto.common.account.AccountHelper;
import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeConstant;
import cn.belrotor.ioslikeui.NewRotationLoadDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.acc.adapter.GlobalVillageAdapter;
import org.ralvoto.messages.acc.model.ChatMessage;
import org.ralvoto.messages.acc.util.AccDeleteManager;
import org.ralvoto.messages.acc.util.AccHelper;
import org.ralvoto.messages.acc.util.AvatarLoader;
import org.ralvoto.messages.acc.util.DeleteCallback;
import org.ralvoto.messages.ui.BottomDialog;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages7.R;

public class AllCommunitiesActivity extends AbsSettingsActivity implements RadioGroup.OnCheckedChangeListener {

	private ViewPager viewPager;
	private String categoryName;
	private String[] categoryNames, categoryCodes;
	private float indicatorOffset;
	private HorizontalScrollView categoryScrollView;

	ImageView indicatorImage;
	final ArrayList<ListView> listViews = new ArrayList<ListView>();
	ArrayList<View> pageViews;
	ArrayList currentCommunities;
	final ArrayList<GlobalVillageAdapter> listAdapters = new ArrayList<GlobalVillageAdapter>();
	AllCommunitiesPagerAdapter pagerAdapter;
	int selectedIndex = 0;
	View currentPageView;
	TextView emptyHintText;
	final List radioButtons = new ArrayList();
	String language;
	Context context;
	final Handler handler = new CommunitiesHandler(this);
	final Map<String, ArrayList<ChatMessage>> categoryMap = new HashMap<String, ArrayList<ChatMessage>>();
	RadioGroup categoryGroup;
	BottomDialog bottomDialog = null;
	public NewRotationLoadDialog mDialogDelete;
	AccDeleteManager deleteManager;
	DeleteCallback deleteCallback;
	boolean dataLoaded = false;
	final AdapterView.OnItemClickListener itemClickListener = new CommunityItemClickListener(this);
	int longClickIndex = 0;
	final AdapterView.OnItemLongClickListener itemLongClickListener = new AllCommunitiesLongClickListener(this);

	// Builds one tab and one list page per category.
	static void showCategories(AllCommunitiesActivity activity, HashMap map) {
		if (map != null && map.size() > 0) {
			activity.findViewById(R.id.community_category_line).setVisibility(View.VISIBLE);
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams((int) activity.getResources()
					.getDimension(R.dimen.all_community_radiobutton_width), -1);
			params.gravity = Gravity.CENTER;
			int index = 0;
			for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
				RadioButton button = (RadioButton) activity.getLayoutInflater()
						.inflate(R.layout.community_group_radiobutton, null);
				button.setLayoutParams(params);
				button.setText((CharSequence) entry.getValue());
				button.setTag(entry.getKey());
				button.setId(index);
				activity.categoryGroup.addView(button);
				activity.radioButtons.add(button);
				View pageView = activity.getLayoutInflater().inflate(R.layout.community_group_list_layout, null);
				ListView listView = (ListView) pageView.findViewById(R.id.community_categry_listView);
				activity.listViews.add(listView);
				GlobalVillageAdapter adapter = new GlobalVillageAdapter(activity);
				activity.listAdapters.add(adapter);
				listView.setAdapter(adapter);
				pageView.setTag(entry.getKey());
				activity.pageViews.add(pageView);
				activity.pagerAdapter.notifyDataSetChanged();
				index++;
			}
			activity.currentPageView = (View) activity.pageViews.get(0);
		} else {
			DebugLog.logError("abc", "---------get category error");
			activity.finish();
		}
		if (activity.mDialogDelete != null) {
			activity.mDialogDelete.dismiss();
		}
	}

	static void startAccountTask(AllCommunitiesActivity activity) {
		String accountName = AccountHelper.getUserName(activity);
		String accountToken = AccountHelper.getAccountToken(activity);
		new Thread(new CommunityAccountTask(activity, accountName, accountToken)).start();
	}

	static boolean markDataLoaded(AllCommunitiesActivity activity) {
		activity.dataLoaded = true;
		return true;
	}

	@Override
	protected final void a() {
		context = this;
		setTitle(R.string.em_all_communities);
		this.mDialogDelete = new NewRotationLoadDialog(this);
		this.mDialogDelete.setCancelable(true);
		this.mDialogDelete.show(this.getApplicationContext().getString(R.string.appdownload_loading));
		
		// get current language
		this.language = MessageUtils2.getLanguage(this);
		this.categoryNames = AccHelper.getLanguageNames(this);
		this.categoryCodes = AccHelper.getLanguageCodes(this);

		for (int i = 0; i < this.categoryCodes.length; i++) {
			if (this.categoryCodes[i].equals(this.language)) {
				this.categoryName = this.categoryNames[i];
				break;
			}
		}

		setSubTitle("(" + this.categoryName + ")");
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.all_communities_activity, null);
		LinearLayout.LayoutParams listView_params = new LinearLayout.LayoutParams(
				-1, -1);
		listView_params.topMargin = (IosLikeConstant.TITLE_BAR_HEIGHT
				+ IosLikeConstant.ITEM_TOP_MARGIN);
		this.addLinearView(contentView);

		this.indicatorImage = ((ImageView) findViewById(R.id.iv_slider));
		this.indicatorImage.setVisibility(View.GONE);

		this.categoryScrollView = ((HorizontalScrollView) findViewById(R.id.horizontalScrollView));

		this.viewPager = ((ViewPager) findViewById(R.id.all_communities_pager));
		this.categoryGroup = ((RadioGroup) findViewById(R.id.radioGroup));
		this.pageViews = new ArrayList();
		this.currentCommunities = new ArrayList();

		this.pagerAdapter = new AllCommunitiesPagerAdapter(this);
		this.viewPager.setAdapter(this.pagerAdapter);

		this.categoryGroup.setOnCheckedChangeListener(this);
		this.viewPager
				.setOnPageChangeListener(new CommunityPageChangeListener(this));

		this.indicatorOffset = computeTabOffset(0);

		// Add community button
		enableRightDrawableButton(true, getApplication().getResources().getDrawable(R.drawable.contact_title_add), this);

		// Delete community button
		if (TextUtils.equals("admin@server.example", MessageUtils2.getEmail(this.context))) {
			this.bottomDialog = new BottomDialog(this.context, this.context
					.getResources().getString(R.string.em_delete),
					new DeleteAccountClickListener2(this));
		}

		handler.post(new AllCommunitiesRunnable(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		dismissLoading();
	}

	public void dismissLoading(){
		 if(mDialogDelete!=null && mDialogDelete.isShowing()){
			 mDialogDelete.dismiss();
         }
	}
	
	private float computeTabOffset(int position) {
		return position
				* getResources()
						.getDimension(R.dimen.all_community_radiobutton_width);
	}

	private void highlightTab(int position) {
		for (int i = 0; i < this.radioButtons.size(); i++) {
			if (position == i) {
				((RadioButton) this.radioButtons.get(i))
						.setTextColor(-16745729);
			} else {
				((RadioButton) this.radioButtons.get(i))
						.setTextColor(-16777216);
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		this.selectedIndex = checkedId;
		float offset = computeTabOffset(checkedId);
		TranslateAnimation animation = new TranslateAnimation(
				this.indicatorOffset, offset, 0.0F, 0.0F);
		animation.setFillBefore(true);
		animation.setFillAfter(true);
		animation.setDuration(100L);
		this.indicatorImage.startAnimation(animation);
		this.viewPager.setCurrentItem(checkedId);
		this.indicatorOffset = offset;

		this.categoryScrollView.smoothScrollTo((int) offset
				- (int) getResources().getDimension(R.dimen.all_community_radiobutton_width) * 2, 0);
		highlightTab(checkedId);

		this.currentPageView = ((View) this.pageViews.get(checkedId));
		this.emptyHintText = ((TextView) this.currentPageView
				.findViewById(R.id.tv_have_no_community));

		this.currentCommunities = ((ArrayList) this.categoryMap.get(this.currentPageView.getTag()));
		if (((this.currentCommunities != null) && (this.currentCommunities.size() > 0))
				|| !this.dataLoaded) {
			this.emptyHintText.setVisibility(View.GONE);
			((GlobalVillageAdapter) this.listAdapters.get(checkedId)).setItems(this.currentCommunities);
			((GlobalVillageAdapter) this.listAdapters.get(checkedId)).notifyDataSetChanged();
		} else {
			this.emptyHintText.setVisibility(View.VISIBLE);
			this.emptyHintText.setText(R.string.em_have_no_community_this_category);
		}

		((ListView) this.listViews.get(checkedId)).setOnItemClickListener(itemClickListener);
		if (TextUtils.equals("admin@server.example", MessageUtils2.getEmail(this.context))) {
			((ListView) this.listViews.get(checkedId)).setOnItemLongClickListener(itemLongClickListener);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (MmsApp.getXmppScript() != null) {
			new Thread(new CommunitiesLoader(this)).start();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.buttonLeft:
			finish();
			break;
		case R.id.buttonRight:
			if (this.currentPageView == null) {
				break;
			}
			Intent intent = new Intent(this, CreateAccActivity.class);
			intent.putExtra("language", this.language);
			intent.putExtra("category", (String) this.currentPageView.getTag());
			startActivity(intent);
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (GlobalVillageAdapter globalVillageAdapter : (ArrayList<GlobalVillageAdapter>)listAdapters) {
			globalVillageAdapter.notifyDataSetInvalidated();
		}
		
		AvatarLoader.getInstance(getApplicationContext()).clear();
	}
}
